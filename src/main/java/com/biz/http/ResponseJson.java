/*
 * Envelope for server responses: a string status code, a typed data payload and timing metadata.
 * The status helpers compare code against fixed values. The token check also clears the push
 * alias.
 */
package com.biz.http;

import android.text.TextUtils;

import com.biz.application.BaseApplication;
import com.biz.util.GsonUtil;
import com.biz.util.JPushUtils;
import com.google.gson.annotations.Expose;

public final class ResponseJson<T> {

    /**
     * success
     */
    public static final String SUCCESS_CODE = "0";
    /**
     * token lost efficacy
     */
    public static final String TOKEN_LOSE_EFFICACY = "5003";
    public static final String TOKEN_LOSE_EFFICACY_1 = "1001";
    /**
     * new version
     */
    public static final String NEW_VERSION = "0012";

    /**
     * response code
     */
    @Expose
    public String code = "";

    /**
     * response object
     */
    @Expose
    public T data;

    @Expose
    public long ts;

    public String msg;

    public long execTime;

    public String url;

    /**
     * server code == 0
     */
    public boolean isOk() {
        // A null code counts as not OK, because TextUtils.equals returns false when it is compared
        // with "0".
        return TextUtils.equals(code, SUCCESS_CODE);
    }

    /**
     * token is lose
     */
    public boolean isTokenLose() {
        // Either expiry code counts. This check also clears the push alias, so calling it changes
        // state.
        if (TextUtils.equals(code, TOKEN_LOSE_EFFICACY)
                || TextUtils.equals(code, TOKEN_LOSE_EFFICACY_1)) {
            JPushUtils.clearAlias(BaseApplication.getAppContext(), 1);
            return true;
        }
        return false;
    }

    /**
     * code == 0012 new version
     */
    public boolean isNewVersion() {
        return TextUtils.equals(NEW_VERSION, code);
    }

    public String toJsonString() {
        // Serializes the entire envelope, including its data payload.
        return GsonUtil.toJson(this);
    }
}
