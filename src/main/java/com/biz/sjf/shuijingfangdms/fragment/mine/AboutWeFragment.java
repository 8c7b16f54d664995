/*
 * Fills two text views from the installed package: the app label read through the package manager,
 * and the version name after a prefix string. No view model is created and nothing is requested
 * from the server.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.blankj.utilcode.util.AppUtils;

/**
 * The "about" page from Settings: the app's icon, name and version.
 */
public class AboutWeFragment extends BaseLiveDataFragment<BaseViewModel> {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_we, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Below, the name is the manifest's application label, resolved for the current locale.
        // The version is AppUtils' versionName, appended right after the prefix text with no
        // separator added.
        setTitle(R.string.mine_settings_about);
        ((TextView) view.findViewById(R.id.tvAppName)).setText(getBaseActivity().getApplicationInfo().loadLabel(getBaseActivity().getPackageManager()));
        ((TextView) view.findViewById(R.id.tvVersion)).setText(getString(R.string.common_versions_num) + AppUtils.getAppInfo().getVersionName());
    }
}
