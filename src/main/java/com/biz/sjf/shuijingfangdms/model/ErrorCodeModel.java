/*
 * Fetches the abnormal-barcode list from the fixed path admin/tbabnormalbarcode/getAll as an
 * Observable, sending the token and every entry of the caller's map as public parameters.
 */
package com.biz.sjf.shuijingfangdms.model;

import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.entity.ErrorCodeEntity;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class ErrorCodeModel {


    public static Observable<ResponseJson<List<ErrorCodeEntity>>> getAbnormalbarCode(HashMap<String, Object> map) {
        // The token is read through UserModel.getToken(), which goes through getLoginInfo, and it
        // is added before the map entries.
        return RestRequest.<ResponseJson<List<ErrorCodeEntity>>>builder()
                .addPublicPara("token", UserModel.getInstance().getToken())
                .addPublicParaMap(map)
                .url("admin/tbabnormalbarcode/getAll")
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<ErrorCodeEntity>>>() {
                }.getType())
                .requestJson();
    }

}
