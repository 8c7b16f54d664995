/*
 * Runs the password reset screen. The user requests an SMS code for a phone number, then submits
 * that code with a new password typed twice. Clicks pass through RxUtil streams to LoginViewModel
 * requests. The answers come back on LiveData observers that hide the progress indicator, start
 * the resend countdown, or show success and close the screen. The view model has to exist before
 * onViewCreated, since initView subscribes to its LiveData.
 */
package com.biz.sjf.shuijingfangdms.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.viewmodel.LoginViewModel;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.widget.CustomCountDownTimer;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;

public class RetrievePasswordFragment extends BaseLiveDataFragment<LoginViewModel> {

    private EditText mPhoneNum;
    private EditText mVerificationNum;
    private EditText mInstallPwd;
    private EditText mRepeatPwd;

    private TextView mGetVerificationNum;

    private Button mNextStep;
    private CustomCountDownTimer mDownTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creates mViewModel at attach time, so it is ready when initView registers observers on
        // it.
        initViewModel(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_retrieve_password_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Counts down 2 * 60 * 1000 = 120000 ms in 1000 ms ticks, 120 in all, and updates the
        // get-code text view with the two string resources. It is created after initView, but the
        // getCode observer that starts it only fires on a later response.
        mDownTimer = new CustomCountDownTimer(getBaseActivity(), mGetVerificationNum,
                R.string.login_verification_num_again_get, R.string.login_verification_num_resend_count, 2 * 60 * 1000, 1000);


    }

    private void initView(View view) {
        setTitle(R.string.login_retrieve_password_title);
        mPhoneNum = view.findViewById(R.id.etPhoneNum);
        mVerificationNum = view.findViewById(R.id.etVerificationNum);
        mInstallPwd = view.findViewById(R.id.etInstallPWD);
        mRepeatPwd = view.findViewById(R.id.etRepeatPWD);
        mGetVerificationNum = view.findViewById(R.id.tvGetVerificationNum);
        mNextStep = view.findViewById(R.id.btnNextStep);

        // Pre-fills the phone field with the account stored under "ACCOUNT".
        mPhoneNum.setText(SPUtils.getInstance().getString("ACCOUNT"));

        RxUtil.click(mGetVerificationNum).subscribe(o -> {
            // A code is requested only for a non-empty number that passes
            // RegexUtils.isMobileSimple; anything else shows the phone error toast.
            if (TextUtils.isEmpty(mPhoneNum.getText().toString()) || !RegexUtils.isMobileSimple(mPhoneNum.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_phone_one_error);
                return;
            }
            getBaseActivity().setProgressVisible(true);
            mViewModel.getCodeInfo(mPhoneNum.getText().toString());

        });

        // When a code response arrives, the resend countdown starts and the progress indicator is
        // hidden.
        mViewModel.getCode().observe(this, json -> {
            mDownTimer.start();
            getBaseActivity().setProgressVisible(false);

        });

        // Checks run in order and stop at the first failure, each with its own toast: phone, code,
        // new password, its length, confirmation, then whether the two passwords match.
        RxUtil.click(mNextStep).subscribe(o -> {
            if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_phone_one_error);
                return;
            }

            if (TextUtils.isEmpty(mVerificationNum.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_verification_num_et_hint);
                return;
            }

            if (TextUtils.isEmpty(mInstallPwd.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_user_pwd_et_hint);
                return;
            }
            // Measures the trimmed text and allows 6 to 16 characters inclusive. For example "
            // abc12 " counts as 5 and is rejected, while a 16-character password passes.
            if (mInstallPwd.getText().toString().trim().length() < 6 || mInstallPwd.getText().toString().trim().length() > 16) {

                ToastUtils.showLong(getBaseActivity(), R.string.login_user_pwd_et_hint2);
                return;
            }

            if (TextUtils.isEmpty(mRepeatPwd.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_user_pwd_confirm_et_hint);
                return;
            }
            // Compares the untrimmed texts of both password fields.
            if (!TextUtils.equals(mInstallPwd.getText().toString(), mRepeatPwd.getText().toString())) {
                ToastUtils.showLong(getBaseActivity(), R.string.login_user_pwd_difference);
                return;
            }

            setProgressVisible(true);

            // Arguments go in the order phone, new password, verification code.
            mViewModel.updatePassword(mPhoneNum.getText().toString(), mInstallPwd.getText().toString(), mVerificationNum.getText().toString());

        });
        mViewModel.getUpdatePassword().observe(this, json -> {
            setProgressVisible(false);
            ToastUtils.showLong(getBaseActivity(), R.string.login_updata_pwd_success);
            // Clears the stored "PASSWORD" value once the change succeeds, before closing the
            // screen.
            SPUtils.getInstance().put("PASSWORD", "");
            finish();
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so its ticks no longer update the destroyed view.
        mDownTimer.cancel();
    }

}
