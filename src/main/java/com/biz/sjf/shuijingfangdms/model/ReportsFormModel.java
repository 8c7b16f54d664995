/*
 * Requests report data: stock in, out and sales statements, their trial-sample variant, one
 * customer's statement, and current inventory for regular and sample stock. The statement calls
 * take a caller-built map that is sent alongside the token. The inventory calls take named strings
 * and replace each null with an empty string before adding it. Endpoints are either R.string
 * resources or fixed paths, every call is a POST, and each reply passes through a map that returns
 * it unchanged.
 */
package com.biz.sjf.shuijingfangdms.model;

import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.EnterOutFormsEntity;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * Stateless holder of static request builders; every call reads the token again from UserModel.
 */
public class ReportsFormModel {

    /**
     * 报表
     * 进销存列表
     */
    public static Observable<ResponseJson<EnterOutFormsEntity>> getEnterOutFormsEntityListInfo(HashMap<String,Object> map){
        // The caller's map is added before the token and sent to R.string.enter_out_forms_list;
        // the sample variant below differs only in its endpoint.
        return RestRequest.builder()
                .addPublicParaMap(map)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.enter_out_forms_list)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<EnterOutFormsEntity>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<EnterOutFormsEntity>, ResponseJson<EnterOutFormsEntity>>() {
                    @Override
                    public ResponseJson<EnterOutFormsEntity> call(ResponseJson<EnterOutFormsEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }
    /**
     * 报表
     * 试用品
     */
    public static Observable<ResponseJson<EnterOutFormsEntity>> getEnterOutFormsGiftListInfo(HashMap<String,Object> map){
        // Posts to the fixed path storemonthstatement/index/sample and parses into the same
        // EnterOutFormsEntity as the full statement list.
        return RestRequest.builder()
                .addPublicParaMap(map)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url("storemonthstatement/index/sample")
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<EnterOutFormsEntity>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<EnterOutFormsEntity>, ResponseJson<EnterOutFormsEntity>>() {
                    @Override
                    public ResponseJson<EnterOutFormsEntity> call(ResponseJson<EnterOutFormsEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 报表
     * 获取客户进销存列表
     */
    public static Observable<ResponseJson<EnterOutFormsEntity.ListBean>> getEnterOutFormsEntityInfo(HashMap<String,Object> map){
        // Parses the reply as a single EnterOutFormsEntity.ListBean, the nested type of
        // EnterOutFormsEntity, rather than the whole EnterOutFormsEntity, and posts to
        // R.string.enter_out_forms_entity.
        return RestRequest.builder()
                .addPublicParaMap(map)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.enter_out_forms_entity)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<EnterOutFormsEntity.ListBean>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<EnterOutFormsEntity.ListBean>, ResponseJson<EnterOutFormsEntity.ListBean>>() {
                    @Override
                    public ResponseJson<EnterOutFormsEntity.ListBean> call(ResponseJson<EnterOutFormsEntity.ListBean> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }


    /**
     * 报表
     * 当前库存列表
     */
    public static Observable<ResponseJson<ThisInventoryEntity>> getThisInventoryEntityListInfo(String agentCode,String stockType,String productName,String availStorageNumberOffset,String quarterInventory,String suggestInventory){
        // Every filter is always sent: a null argument becomes an empty string, so the request
        // carries all six keys plus the token. Example: getThisInventoryEntityListInfo(code, null,
        // "abc", null, null, null) sends stockType, availStorageNumberOffset, quarterInventory and
        // suggestInventory as empty strings, and productName as abc.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode",agentCode == null ? "" : agentCode)
                .addPublicPara("stockType",stockType == null ? "" : stockType)
                .addPublicPara("productName",productName == null ? "" : productName)
                .addPublicPara("availStorageNumberOffset",availStorageNumberOffset == null ? "" : availStorageNumberOffset)
                .addPublicPara("quarterInventory",quarterInventory == null ? "" : quarterInventory)
                .addPublicPara("suggestInventory",suggestInventory == null ? "" : suggestInventory)
                .url(R.string.this_inventory_list)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<ThisInventoryEntity>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<ThisInventoryEntity>, ResponseJson<ThisInventoryEntity>>() {
                    @Override
                    public ResponseJson<ThisInventoryEntity> call(ResponseJson<ThisInventoryEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 报表
     * 试用品当前库存列表
     */
    public static Observable<ResponseJson<ThisInventoryEntity>> getThisInventoryGiftListInfo(String agentCode,String searchCondition){
        // Sample inventory takes one free-text searchCondition instead of the separate filters
        // above. It applies the same null-to-empty rule to both arguments and posts to
        // tbstoreflowsheet/nowTimeStore/sample.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode",agentCode == null ? "" : agentCode)
                .addPublicPara("searchCondition",searchCondition == null ? "" : searchCondition)
                .url("tbstoreflowsheet/nowTimeStore/sample")
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<ThisInventoryEntity>>() {

                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<ThisInventoryEntity>, ResponseJson<ThisInventoryEntity>>() {
                    @Override
                    public ResponseJson<ThisInventoryEntity> call(ResponseJson<ThisInventoryEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }
}
