/*
 * Base screen that registers itself with ActivityStackManager for its lifetime and binds the
 * layout's toolbar again after every setContentView. It owns one loading dialog that error paths
 * hide, and a new-version dialog opened from error(code, msg, url). setRightText is static so
 * BaseFragment can put the same right-hand text on whichever toolbar it uses.
 */
package com.biz.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.biz.http.R;
import com.biz.http.ResponseJson;
import com.biz.util.ActivityStackManager;
import com.biz.util.DialogUtil;
import com.biz.util.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * Base of every screen: binds the layout's toolbar (id "toolbar") to mToolbar, shows a loading
 * indicator, toasts and the error messages of requests.
 * <p>
 * The toolbar is not installed as the support action bar, so subclasses work on
 * mToolbar.getMenu() and its listeners directly.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Marker compared by identity to find the right-hand TextView among the toolbar's children; a
     * fresh Object cannot match any other tag.
     */
    private static final Object RIGHT_TEXT_TAG = new Object();

    protected Toolbar mToolbar;

    /**
     * Created on first show and reused afterwards.
     */
    private Dialog mProgressDialog;

    /**
     * Kept so a second new-version error does not open another dialog while one is showing.
     */
    private AlertDialog mNewVersionDialog;

    private RxPermissions mRxPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so ActivityStackManager sees every live
        // screen.
        ActivityStackManager.add(this);
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog before the window goes away, so no dialog stays showing on a
        // destroyed screen.
        setProgressVisible(false);
        ActivityStackManager.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant binds again, so mToolbar always belongs to the current
        // layout and is null when it has no toolbar.
        bindToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindToolbar();
    }

    /**
     * Finds the toolbar and gives it a back arrow that calls onBackPressed().
     */
    private void bindToolbar() {
        // Null when the layout has no view with id toolbar; fragments then fall back to this field
        // too.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The toolbar is not the action bar, so the title must also be set on it by hand.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    public RxPermissions getRxPermission() {
        // Created lazily and then kept, so every caller on this screen shares one RxPermissions.
        if (mRxPermissions == null) {
            mRxPermissions = new RxPermissions(this);
        }
        return mRxPermissions;
    }

    /**
     * Shows or hides the one loading indicator. It blocks touches while shown (back hides it);
     * repeated calls change nothing, and a finishing screen shows none.
     */
    public void setProgressVisible(boolean visible) {
        if (visible) {
            // Skipped while finishing or destroyed, because showing a dialog then is not possible.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new Dialog(this);
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setContentView(new ProgressBar(this));
                mProgressDialog.setCanceledOnTouchOutside(false);
                if (mProgressDialog.getWindow() != null) {
                    // Transparent window background, so only the spinner shows.
                    mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            // Guarded so repeated calls never show the dialog twice.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastUtils.showShort(this, msg);
    }

    public void showToast(@StringRes int resId) {
        ToastUtils.showShort(this, getString(resId));
    }

    public void setToolbarRightText(CharSequence text) {
        setRightText(mToolbar, text, v -> onToolbarRightClicked());
    }

    public void setToolbarRightText(@StringRes int resId) {
        setToolbarRightText(getText(resId));
    }

    /**
     * Called when the text set with setToolbarRightText is clicked.
     */
    protected void onToolbarRightClicked() {
    }

    /**
     * Shows text at the right end of the toolbar, reusing the view a previous call added.
     */
    static void setRightText(Toolbar toolbar, CharSequence text, View.OnClickListener listener) {
        // No toolbar, nothing to do; the fragment path may pass null.
        if (toolbar == null) {
            return;
        }
        TextView textView = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Checks every child; if several carried the tag the last one would be used.
            if (toolbar.getChildAt(i).getTag() == RIGHT_TEXT_TAG) {
                textView = (TextView) toolbar.getChildAt(i);
            }
        }
        // Created only on the first call, with end gravity and 12dp side padding; later calls just
        // update it.
        if (textView == null) {
            textView = new TextView(toolbar.getContext());
            textView.setTag(RIGHT_TEXT_TAG);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (12 * toolbar.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, padding, 0);
            toolbar.addView(textView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        textView.setText(text);
        // Empty or null text hides the view instead of removing it, so a later call can show it
        // again.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Replaces the listener each time, so the latest caller's action is the one run.
        textView.setOnClickListener(listener);
    }

    /**
     * A new version (code "0012") asks to download it from url; other codes go to
     * error(code, msg).
     */
    public void error(String code, String msg, String url) {
        // TextUtils.equals is null-safe, so a null code takes the ordinary error path.
        if (!TextUtils.equals(code, ResponseJson.NEW_VERSION)) {
            error(code, msg);
            return;
        }
        // The loading dialog is hidden even when no update dialog can be shown.
        setProgressVisible(false);
        // No dialog on a finishing screen, and none while one is already up.
        if (isFinishing() || isDestroyed() || (mNewVersionDialog != null && mNewVersionDialog.isShowing())) {
            return;
        }
        // The custom message is used when present, otherwise a default text; the positive button
        // opens url.
        mNewVersionDialog = DialogUtil.createDialogView(this,
                TextUtils.isEmpty(msg) ? "发现新版本，请更新后使用" : msg,
                null, "取消",
                (dialog, which) -> openUrl(url), "立即更新");
    }

    public void error(String code, String msg) {
        // The code is ignored; only the message reaches the user.
        error(msg);
    }

    /**
     * Hides the loading indicator and shows msg, if any, as a toast.
     */
    public void error(String msg) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLong(this, msg);
        }
    }

    private void openUrl(String url) {
        // An empty url makes the update button do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLong(this, url);
        }
    }
}
