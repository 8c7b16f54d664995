/*
 * Drives the login screen: credential login, account lookup, app update check, verification code
 * request, password reset, and a tap counter that reveals the device IMEI. Requests go through
 * BaseViewModel.submitRequest and their results are posted into MutableLiveData fields. Local
 * validation failures and server failures both go to sendError. showInputTime and clickTimes are
 * public state, and LoginInputClickListener also writes showInputTime.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.util.DialogUtil;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import rx.functions.Action1;

public class LoginViewModel extends BaseViewModel {
    private MutableLiveData<ResponseJson<UserEntity>> loginInfo = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<UserEntity>> getLoginInfo() {
        return loginInfo;
    }

    public void login(String userPhone, String pwd, String mobile, String longitude, String latitude) {
        // The phone is checked before the password, so an empty form reports only the phone hint
        // and sends no request.
        if (TextUtils.isEmpty(userPhone)) {
            sendError(R.string.login_user_phone_et_hint);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            sendError(R.string.login_user_pwd_et_hint);
            return;
        }
        submitRequest(UserModel.login(userPhone, pwd, mobile, longitude, latitude), json -> {
            if(json.isOk()){
                // Stores the phone under the ACCOUNT key and the server's unique mark under a key
                // equal to the phone number, so each account keeps its own mark.
                SPUtils.getInstance().put("ACCOUNT", userPhone);
                SPUtils.getInstance().put(userPhone, json.data.getUniqueMark());
                loginInfo.postValue(json);
            }else{
                sendError(json);
            }
        });
    }

    public LiveData<String> getUserAccount() {
        // A new LiveData is created and returned on each call, so each caller observes only its
        // own request. A failed request posts nothing.
        MutableLiveData<String> account = new MutableLiveData<>();
        submitRequest(UserModel.getUserAccount(), json -> {
            if(json.isOk()){
                SPUtils.getInstance().put("ACCOUNT", json.data);
                account.postValue(json.data);
            }
        });
        return account;
    }


    //获取最新版本信息
    private MutableLiveData<ResponseJson<String>> upVersion = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<String>> getUpVersion() {
        return upVersion;
    }


    public void getUpdataAPPInfo(String version, String sys) {
        submitRequest(UserModel.getUpdataAPPInfo(version, sys), json -> {
            // The raw response is posted whatever its status, which leaves the update decision to
            // the observer.
            upVersion.postValue(json);
        });
    }


    //获取验证码
    private MutableLiveData<ResponseJson<Object>> code = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Object>> getCode() {
        return code;
    }


    public void getCodeInfo(String phone) {
        submitRequest(UserModel.getCodeInfo(phone), json -> {
            if (json.isOk()) {
                code.postValue(json);
            } else {
                sendError(json);
            }
        });
    }

    //获取修改密码返回
    private MutableLiveData<ResponseJson<Object>> updatePassword = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Object>> getUpdatePassword() {
        return updatePassword;
    }


    public void updatePassword(String phone, String password, String code) {
        submitRequest(UserModel.updatePassword(phone, password, code), json -> {
            if (json.isOk()) {
                updatePassword.postValue(json);
            } else {
                sendError(json);
            }
        });
    }

    /**
     * Starts at 0, so the first tap always falls into the reset branch.
     */
    public long showInputTime = 0;
    public int clickTimes = 0;

    /**
     * 显示点击提示
     */
    public void showClickMessage(Context context) {
        // Taps more than two seconds apart restart the count, and each tap refreshes
        // showInputTime, so the window slides. From a fresh start, tap one sets clickTimes to 1
        // and shows 4 remaining. Taps two to four show 3, 2 and 1, and the fifth quick tap opens
        // the IMEI dialog.
        if (System.currentTimeMillis() - showInputTime < 2 * 1000) {
            if(clickTimes >= 5){
                // Once clickTimes reaches 5, every further quick tap shows the dialog again, and
                // its button callback does nothing.
                DialogUtil.showMessageDialog(context, "提示", PhoneUtils.getIMEI()
                        , getString(R.string.btn_confirm), new Action1<String>(){

                            @Override
                            public void call(String buttonName){

                            }
                        });
            }else{
                ToastUtils.showLong("再点击" + (5 - clickTimes) + "次显示设备号");
            }
        } else {
            clickTimes = 1;
            ToastUtils.showLong("再点击" + (5 - clickTimes) + "次显示设备号");
        }
        clickTimes++;
        showInputTime = System.currentTimeMillis();
    }

}
