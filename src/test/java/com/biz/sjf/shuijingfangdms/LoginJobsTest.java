/*
 * Covers login, updates and account recovery on the login screen, plus the logout and
 * session-expiry paths that lead back to it. Session state is read from SPUtils' default store
 * (USER_TOKEN, remembered account and password) and from a separate preferences file whose "alias"
 * key is set on login and removed on logout. Most tests start with loginScreen, which waits until
 * the version check has answered. The forced-update test uses launch directly, because there the
 * version label stays empty.
 */
package com.biz.sjf.shuijingfangdms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.activity.MainActivity;
import com.biz.sjf.shuijingfangdms.fragment.login.RetrievePasswordFragment;
import com.biz.sjf.shuijingfangdms.fragment.login.WebViewFragment;
import com.biz.sjf.shuijingfangdms.fragment.mine.MyDeviceIdFragment;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AppTestBase {

    /**
     * A fixed device id is installed on the TelephonyManager shadow in one test; it is then
     * compared verbatim in the logo dialog and on the device id page.
     */
    private static final String IMEI = "860000000000001";

    @Test
    public void startWithASavedTokenSkipsTheLoginScreen() {
        login("sd01", "123456");
        // The alias is cleared after login, so the check below proves that starting with the saved
        // token writes it again.
        pushPrefs().edit().clear().commit();

        // With a token already saved, the login screen finishes by itself and opens the home
        // screen.
        LoginActivity start = launch();
        waitFor(start::isFinishing);
        MainActivity main = next(MainActivity.class);

        assertTrue(main.findViewById(R.id.homeFrame).isShown());
        // sd01's alias is "1"; t101 gets "2" in the remember-password test.
        assertEquals("1", pushPrefs().getString("alias", null));
    }

    @Test
    public void anOlderVersionGetsAnUpdateDialogThatCannotBeClosed() {
        // The server reports a version that the app treats as newer than its own, which triggers
        // the update dialog.
        server.setAppVersion("9.0.0");
        LoginActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.login_updata_app_content)));
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming opens a view intent for the APK download from the server.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("files/dms-app.apk"));
        // The dialog is still showing after the confirm, so the user cannot get past it.
        waitFor(dialog::isShowing);
        // The version label stays empty, which is why loginScreen's wait would never end here.
        assertEquals("", ((TextView) activity.findViewById(R.id.tvVersionsNum)).getText().toString());
    }

    @Test
    public void logInRemembersAccountAndPassword() {
        LoginActivity activity = loginScreen();
        ((EditText) activity.findViewById(R.id.etLoginAccount)).setText("t101");
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("123456");
        ((CheckBox) activity.findViewById(R.id.cbRememberPwd)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(activity::isFinishing);
        next(MainActivity.class);

        assertEquals("t101", SPUtils.getInstance().getString(LoginActivity.ACCOUNT));
        String kept = SPUtils.getInstance().getString(LoginActivity.PASSWORD);
        // The password is remembered, but the stored value is neither empty nor contains the typed
        // text.
        assertFalse(kept, kept.isEmpty() || kept.contains("123456"));
        assertEquals("2", pushPrefs().getString("alias", null));

        // Next time, with the session over, the device's account comes with the remembered password.
        SPUtils.getInstance().put("USER_TOKEN", "");
        LoginActivity again = loginScreen();
        EditText password = again.findViewById(R.id.etLoginPassword);
        // The password field is filled from the remembered value, and pressing login with it
        // succeeds.
        waitFor(() -> "123456".equals(password.getText().toString()));
        again.findViewById(R.id.btnLogin).performClick();
        waitFor(again::isFinishing);
        next(MainActivity.class);
    }

    @Test
    public void loginChecksTermsAccountAndPasswordBeforeAsking() {
        LoginActivity activity = loginScreen();
        CheckBox agree = activity.findViewById(R.id.cbAgreeAgreement);
        EditText account = activity.findViewById(R.id.etLoginAccount);
        EditText password = activity.findViewById(R.id.etLoginPassword);
        View button = activity.findViewById(R.id.btnLogin);

        account.setText("sd01");
        password.setText("123456");
        // The agreement is checked first: with it unticked, the agreement hint appears even though
        // account and password are filled.
        button.performClick();
        waitFor(() -> activity.getString(R.string.login_agree_agreement_hint).equals(ShadowToast.getTextOfLatestToast()));

        // With the agreement ticked, an empty account is reported next.
        account.setText("");
        agree.setChecked(true);
        button.performClick();
        waitFor(() -> activity.getString(R.string.login_user_phone_et_hint).equals(ShadowToast.getTextOfLatestToast()));

        account.setText("sd01");
        agree.setChecked(true);
        // With the account filled again, an empty password is reported last.
        password.setText("");
        button.performClick();
        waitFor(() -> activity.getString(R.string.login_user_pwd_et_hint).equals(ShadowToast.getTextOfLatestToast()));
        // None of the refused attempts closed the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = loginScreen();
        ((EditText) activity.findViewById(R.id.etLoginAccount)).setText("sd01");
        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("654321");
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        activity.findViewById(R.id.btnLogin).performClick();

        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused login leaves the token empty rather than storing one.
        assertEquals("", SPUtils.getInstance().getString("USER_TOKEN"));
    }

    @Test
    public void theUserAgreementOpensInAWebPage() {
        LoginActivity activity = loginScreen();
        // cbAgreement is the agreement link, unlike the cbAgreeAgreement tick box.
        activity.findViewById(R.id.cbAgreement).performClick();
        FragmentParentActivity page = next(FragmentParentActivity.class);

        assertTrue(fragment(page) instanceof WebViewFragment);
        assertTrue(texts(page.getWindow().getDecorView()).contains(activity.getString(R.string.login_agreement_content)));
        WebView webView = page.findViewById(R.id.webView);
        // The page loads agreement.html from the fake server's base URL.
        assertEquals(server.baseUrl() + "agreement.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aNewPasswordIsSetWithTheSmsCode() {
        LoginActivity activity = loginScreen();
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        activity.findViewById(R.id.tvForgetPwd).performClick();
        FragmentParentActivity reset = next(FragmentParentActivity.class);
        assertTrue(fragment(reset) instanceof RetrievePasswordFragment);

        ((EditText) reset.findViewById(R.id.etPhoneNum)).setText("13800000003");
        TextView getCode = reset.findViewById(R.id.tvGetVerificationNum);
        getCode.performClick();
        // Waits both for the server to record the code and for the button to start its countdown.
        waitFor(() -> server.lastSmsCode("13800000003") != null && getCode.getText().toString().contains("秒后重新获取"));

        ((EditText) reset.findViewById(R.id.etVerificationNum)).setText(server.lastSmsCode("13800000003"));
        ((EditText) reset.findViewById(R.id.etInstallPWD)).setText("abc12345");
        ((EditText) reset.findViewById(R.id.etRepeatPWD)).setText("abc12345");
        reset.findViewById(R.id.btnNextStep).performClick();
        waitFor(reset::isFinishing);
        assertEquals(activity.getString(R.string.login_updata_pwd_success), ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves that the reset took effect.
        login("t201", "abc12345");
    }

    @Test
    public void passwordResetChecksMobileCodeLengthAndConfirmation() {
        LoginActivity activity = loginScreen();
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        activity.findViewById(R.id.tvForgetPwd).performClick();
        FragmentParentActivity reset = next(FragmentParentActivity.class);
        EditText phone = reset.findViewById(R.id.etPhoneNum);
        EditText code = reset.findViewById(R.id.etVerificationNum);
        EditText password = reset.findViewById(R.id.etInstallPWD);
        EditText repeat = reset.findViewById(R.id.etRepeatPWD);
        View submit = reset.findViewById(R.id.btnNextStep);

        // A five-digit number fails the mobile check, so no code is requested at all.
        phone.setText("12345");
        reset.findViewById(R.id.tvGetVerificationNum).performClick();
        assertEquals(reset.getString(R.string.login_phone_one_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345"));

        // Each following step fixes one field, so the next validation in order is the one that
        // fires.
        phone.setText("13800000003");
        waitOutDoubleTap();
        tap(submit);
        assertEquals(reset.getString(R.string.login_verification_num_et_hint), ShadowToast.getTextOfLatestToast());

        code.setText("000000");
        // Five characters fail the length check; the seven characters used next pass it.
        password.setText("12345");
        waitOutDoubleTap();
        tap(submit);
        assertEquals(reset.getString(R.string.login_user_pwd_et_hint2), ShadowToast.getTextOfLatestToast());

        password.setText("1234567");
        // The two passwords differ, so the mismatch check fires.
        repeat.setText("7654321");
        waitOutDoubleTap();
        tap(submit);
        assertEquals(reset.getString(R.string.login_user_pwd_difference), ShadowToast.getTextOfLatestToast());

        repeat.setText("1234567");
        waitOutDoubleTap();
        tap(submit);
        // With every field valid, the request is sent and the server refuses the wrong code.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void theDeviceNumberShowsOnTheLogoAndInMine() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        LoginActivity activity = loginScreen();
        EditText account = activity.findViewById(R.id.etLoginAccount);
        // With a device id present, the account is filled in from it and cannot be edited.
        waitFor(() -> "sd01".equals(account.getText().toString()));
        assertFalse(account.isFocusable());

        // Five taps on the logo, each waiting out the double-tap interval, open the dialog that
        // shows the device id.
        for (int i = 0; i < 5; i++) {
            waitOutDoubleTap();
            tap(activity.findViewById(R.id.imgLogo));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(IMEI));
        dialog.dismiss();

        ((EditText) activity.findViewById(R.id.etLoginPassword)).setText("123456");
        ((CheckBox) activity.findViewById(R.id.cbAgreeAgreement)).setChecked(true);
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(activity::isFinishing);
        MainActivity main = next(MainActivity.class);
        // Tab index 3 is the one that holds the device id entry, the settings icon and the logout
        // path.
        selectTab(main, 3);
        clickText(main.findViewById(R.id.homeFrame), main.getString(R.string.mine_settings_device_id));
        FragmentParentActivity page = next(FragmentParentActivity.class);
        assertTrue(fragment(page) instanceof MyDeviceIdFragment);
        assertEquals(IMEI, ((TextView) page.findViewById(R.id.tv_device_id)).getText().toString());
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() {
        MainActivity main = login("sd01", "123456");
        selectTab(main, 3);
        // The tab's content is built asynchronously, so the settings icon may not exist yet.
        waitFor(() -> main.findViewById(R.id.ivSettings) != null);
        main.findViewById(R.id.ivSettings).performClick();
        FragmentParentActivity settings = next(FragmentParentActivity.class);
        settings.findViewById(R.id.btnLogout).performClick();
        waitFor(settings::isFinishing);

        LoginActivity activity = next(LoginActivity.class);
        // Lets the home screen handle its pending finish before that is asserted.
        idleMain();
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("USER_TOKEN"));
        // Logging out removes the push alias as well as the token.
        assertNull(pushPrefs().getString("alias", null));
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        waitFor(() -> version.getText().length() > 0);
        // The account is still filled in after logout.
        assertEquals("sd01", ((EditText) activity.findViewById(R.id.etLoginAccount)).getText().toString());
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        MainActivity main = login("sd01", "123456");
        server.expireTokens("sd01");
        // A pull to refresh sends a request that the server rejects for the expired token.
        pull(main.findViewById(R.id.refreshLayout));
        waitFor(main::isFinishing);

        // The intent is peeked rather than taken, so that next below still receives it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The expiry message travels in the KEY_PARAMS5 extra and is shown as a toast by the login
        // screen.
        assertEquals("登录已失效，请重新登录", intent.getStringExtra("KEY_PARAMS5"));
        LoginActivity activity = next(LoginActivity.class);
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        waitFor(() -> version.getText().length() > 0);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.getInstance().getString("USER_TOKEN"));
    }

    /** The login screen once the version check has been answered. */
    private static LoginActivity loginScreen() {
        // The version label is empty until the check answers; a non-empty label means the screen
        // is ready to use.
        LoginActivity activity = launch();
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        waitFor(() -> version.getText().length() > 0);
        return activity;
    }

    private static SharedPreferences pushPrefs() {
        // This file is separate from SPUtils' default store and holds the alias set on login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }
}
