/*
 * Holds the logged-in user's session and builds the account-related requests: version check,
 * verification code, password change, login, account lookup by device, user info, home data, Power
 * BI report list, report modules and logout. A lazily created singleton keeps the UserEntity in
 * memory, while SPUtils keeps a JSON copy plus the token and object type. getLoginInfo reads both
 * sources on every call and prefers memory. Every request except getUserAccount takes its token
 * from getInstance().getLoginInfo(), so calling setLoginInfo after a successful login is what
 * makes later calls carry that user's token. The customer code is a separate static value held
 * only in memory.
 */
package com.biz.sjf.shuijingfangdms.model;

import cn.jpush.android.api.JPushInterface;

import com.biz.application.BaseApplication;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.HomeDataEntity;
import com.biz.sjf.shuijingfangdms.entity.PowerBiListEntity;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.util.GsonUtil;
import com.biz.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class UserModel {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile UserModel userModel;
    /**
     * Static and not written to SPUtils by any code here, so it is null after a process restart
     * until setCustomerCode runs again; DocumentsModel sends it as agentCode.
     */
    private static String customerCode;
    /**
     * In-memory copy, set only by setLoginInfo; it takes precedence over the stored JSON in
     * getLoginInfo.
     */
    private UserEntity loginInfo;


    public static String getCustomerCode() {
        return customerCode;
    }

    public static void setCustomerCode(String customerCode) {
        UserModel.customerCode = customerCode;
    }

    public static UserModel getInstance() {
        // The first null check avoids locking once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (userModel == null) {
            synchronized (UserModel.class) {
                if (userModel == null) {
                    userModel = new UserModel();
                }
            }
        }
        return userModel;
    }


    public UserEntity getLoginInfo() {
        UserEntity storedInfo = null;
        // The stored JSON is parsed on every call, even when loginInfo is already set. Exceptions
        // and AssertionError are swallowed, so a missing or unparsable USER_ENTITY just leaves
        // storedInfo null.
        try {
            storedInfo = GsonUtil.fromJson(SPUtils.getInstance().getString("USER_ENTITY"),
                    new TypeToken<UserEntity>() {
                    }.getType());
        } catch (Exception e) {
        } catch (AssertionError e) {
        }

        // Order of preference: the in-memory entity, then the stored one, then a new empty
        // UserEntity, so callers never get null. Example: right after a restart loginInfo is null,
        // so the entity saved by the last setLoginInfo is returned.
        if (loginInfo != null) {
            return loginInfo;
        } else if (storedInfo != null) {
            return storedInfo;
        } else {
            return new UserEntity();
        }

    }


    public String getToken() {
        // getLoginInfo runs here for the check and again for the token, and each run parses the
        // stored JSON again.
        if (getLoginInfo() == null)
            return SPUtils.getInstance().getString("USER_TOKEN");
        else
            return getLoginInfo().getToken();
    }

    public boolean setLoginInfo(UserEntity info) {
        // A null argument returns false and changes nothing. Otherwise the method writes the whole
        // entity as JSON, then the token and object type under their own keys, and finally the
        // in-memory copy, so both sources read by getLoginInfo hold the same user.
        if (info == null)
            return false;
        SPUtils.getInstance().put("USER_ENTITY", GsonUtil.toJson(info));
        SPUtils.getInstance().put("USER_TOKEN", info.getToken());
        SPUtils.getInstance().put("USER_OBJ_TYPE", info.getObjType());
        loginInfo = info;

        return true;
    }




    /**
     *版本信息
     */
    public static Observable<ResponseJson<String>> getUpdataAPPInfo(String version,String sys){
        // Sends the app version and the sys string with the token to R.string.updata_app; the
        // reply payload is a String.
        return RestRequest.builder()
                .addPublicPara("version",version)
                .addPublicPara("sys",sys)
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url(R.string.updata_app)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<String>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<String>, ResponseJson<String>>() {
                    @Override
                    public ResponseJson<String> call(ResponseJson<String> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     *获取验证码
     */
    public static Observable<ResponseJson<Object>> getCodeInfo(String phone){

        // Requests a verification code for phone. The token is still added; if no user has been
        // stored, it comes from the empty UserEntity that getLoginInfo falls back to.
        return RestRequest.builder()
                .addPublicPara("phone",phone)
                .url(R.string.user_get_code)
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<Object>, ResponseJson<Object>>() {
                    @Override
                    public ResponseJson<Object> call(ResponseJson<Object> objectResponseJson) {

                        return objectResponseJson;
                    }
                });

    }

    /**
     * 修改密码
     */
    public static Observable<ResponseJson<Object>> updatePassword(String phone,String password,String code){
        // phone, password and code go out together as public parameters with the token to
        // R.string.user_update_password.
        return RestRequest.builder()
                .addPublicPara("phone",phone)
                .addPublicPara("password",password)
                .addPublicPara("code",code)
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url(R.string.user_update_password)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<Object>, ResponseJson<Object>>() {
                    @Override
                    public ResponseJson<Object> call(ResponseJson<Object> objectResponseJson) {
                        return objectResponseJson;
                    }
                });

    }


    /**
     *登录
     */
    public static Observable<ResponseJson<UserEntity>> login(String account, String password,String mobile,String longitude,String latitude) {
        // Login posts as POST_FORM: account and password go through addBody, everything else
        // through addPublicPara. The IMEI is sent twice, as equipmentNo and memi. longitude and
        // latitude pass through Utils.getDouble. uniquemark is whatever SPUtils holds under the
        // account string itself as its key, and registrationID is the JPush id for the app
        // context. The token is whichever one is already current. The parsed UserEntity is
        // returned but not saved, so callers must pass it to setLoginInfo.
        return RestRequest.builder()
                .addPublicPara("equipmentNo",PhoneUtils.getIMEI())
                .addPublicPara("memi",PhoneUtils.getIMEI())
                .addPublicPara("mobile",mobile)
                .addPublicPara("longitude",Utils.getDouble(longitude))
                .addPublicPara("latitude",Utils.getDouble(latitude))
                .addBody("account",account)
                .addBody("password",password)
                .addPublicPara("registrationID", JPushInterface.getRegistrationID(BaseApplication.getAppContext()))
                .addPublicPara("uniquemark",SPUtils.getInstance().getString(account))
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url(R.string.user_login_url)
                .restMethod(RestMethodEnum.POST_FORM)
                .setToJsonType(new TypeToken<ResponseJson<UserEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<UserEntity>, ResponseJson<UserEntity>>() {
                    @Override
                    public ResponseJson<UserEntity> call(ResponseJson<UserEntity> userLoginInfoResponseJson) {
                        return userLoginInfoResponseJson;
                    }
                });

    }

    /**
     * 根据设备号获取用户账号
     */
    public static Observable<ResponseJson<String>> getUserAccount(){
        // The only request in this class without a token: it posts just the IMEI as memi through
        // addBody and expects a String payload.
        return RestRequest.builder()
                .addBody("memi",PhoneUtils.getIMEI())
                .url(R.string.user_imei)
                .restMethod(RestMethodEnum.POST_FORM)
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<String>, ResponseJson<String>>() {
                    @Override
                    public ResponseJson<String> call(ResponseJson<String> loginResponseJson) {
                        return loginResponseJson;
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public static Observable<ResponseJson<UserEntity>> getUserEntityInfo(){
        // Fetches the current user's UserEntity with the token alone; this method does not store
        // the result.
        return RestRequest.builder()
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url(R.string.user_info_url)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<UserEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<UserEntity>, ResponseJson<UserEntity>>() {
                    @Override
                    public ResponseJson<UserEntity> call(ResponseJson<UserEntity> loginResponseJson) {
                        return loginResponseJson;
                    }
                });
    }


    /**
     * 获取首页数据
     */
    public static Observable<ResponseJson<HomeDataEntity>> getHomeDataInfo(){
        // account comes from getAdAccount and objType from the same entity. getLoginInfo is called
        // once per parameter, and each call re-reads the stored JSON.
        return RestRequest.builder()
                .addPublicPara("account",getInstance().getLoginInfo().getAdAccount())
                .addPublicPara("objType",getInstance().getLoginInfo().getObjType())
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url(R.string.user_home_data)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<HomeDataEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<HomeDataEntity>, ResponseJson<HomeDataEntity>>() {
                    @Override
                    public ResponseJson<HomeDataEntity> call(ResponseJson<HomeDataEntity> homeDataEntityResponseJson) {
                        return homeDataEntityResponseJson;
                    }
                });
    }

    /**
     * powerbi 报表
     */
    public static Observable<ResponseJson<List<PowerBiListEntity>>> powerBiList(String typeId){

        // typeId is joined into the path as a query string without encoding, so "3" gives
        // powerBi/list?typeId=3, and a null typeId becomes the text null.
        return RestRequest.<ResponseJson<List<PowerBiListEntity>>>builder()
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url("powerBi/list?typeId=" + typeId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<PowerBiListEntity>>>() {
                }.getType())
                .requestJson();
    }


    /**
     * 报表模块
     */
    public static Observable<ResponseJson<List<String>>> reportModel(){

        // Sends only the token to user/reportmodel and parses the reply as a list of strings; the
        // typed builder makes a map step unnecessary.
        return RestRequest.<ResponseJson<List<String>>>builder()
                .addPublicPara("token",getInstance().getLoginInfo().getToken())
                .url("user/reportmodel")
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<String>>>() {
                }.getType())
                .requestJson();
    }

    /**
     * 退出
     */
    public static Observable<ResponseJson<Boolean>> logout() {
        // Sends the account and token only; this method leaves loginInfo and the SPUtils keys as
        // they were.
        return RestRequest.builder()
                .addPublicPara("account", getInstance().getLoginInfo().getAdAccount())
                .addPublicPara("token", getInstance().getLoginInfo().getToken())
                .url(R.string.user_logout_url)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Boolean>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<Boolean>, ResponseJson<Boolean>>() {
                    @Override
                    public ResponseJson<Boolean> call(ResponseJson<Boolean> objectResponseJson) {

                        return objectResponseJson;
                    }
                });
    }

}
