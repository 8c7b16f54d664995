/*
 * Handles the confirm button of the login screen's input dialog. It refreshes the view model's
 * showInputTime and, when the entered text is non-empty, stores that text as the default base URL
 * in UrlConfig; cancel does nothing.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.text.TextUtils;
import android.view.View;

import com.biz.sjf.shuijingfangdms.config.UrlConfig;
import com.biz.view.dialog.InputDialog;

class LoginInputClickListener implements InputDialog.OnInputClickListener {
    final LoginViewModel viewModel;

    LoginInputClickListener(LoginViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onYesClick(View view, String text) {
        viewModel.showInputTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(text)) {
            UrlConfig.getInstance().setBaseDefaultUrl(text);
        }
    }

    @Override
    public void onNoClick(View view) {

    }
}
