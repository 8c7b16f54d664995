/*
 * Wraps the push-message endpoints: daily reminders, alert messages, the message box, deleting a
 * message and marking one read. Every call is a GET that sends the login token, the device number
 * from ParaConfig.getInstance().deviceId and the call's own arguments, and returns the parsed
 * ResponseJson as an Observable. The two daily-reminder calls send the same parameters and expect
 * the same MessageNowEntity; they differ only in path, dailyReminder/auto versus
 * dailyReminder/click. No state is held, and each call builds its own request.
 */
package com.biz.sjf.shuijingfangdms.model;

import com.biz.http.ParaConfig;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.entity.MessageAlertEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageNowEntity;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.functions.Func1;

/**
 * Only static methods; nothing is shared between calls apart from the token and device id read
 * from their singletons.
 */
public class MessageModel {

    /**
     * 今日提醒 -第一条
     */
    public static Observable<ResponseJson<MessageNowEntity>> messageNowFistOne(String currentDay,String nextOrLast){

        // Uses a builder typed with the response type, so requestJson's stream is returned
        // directly. messageNowClick below sends the same four parameters to the click path and
        // adds a pass-through map instead.
        return RestRequest.<ResponseJson<MessageNowEntity>>builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .addPublicPara("currentDay",currentDay)
                .addPublicPara("nextOrLast",nextOrLast)
                .url("message/push/dailyReminder/auto")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson<MessageNowEntity>>() {
                }.getType())
                .requestJson();
    }

    /**
     * 今日提醒 -点击查看更多
     */
    public static Observable<ResponseJson<MessageNowEntity>>messageNowClick(String currentDay,String nextOrLast){

        // currentDay and nextOrLast are sent as given; their format is left to the caller and is
        // not checked here.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .addPublicPara("currentDay",currentDay)
                .addPublicPara("nextOrLast",nextOrLast)
                .url("message/push/dailyReminder/click")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson<MessageNowEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<MessageNowEntity>, ResponseJson<MessageNowEntity>>() {
                    @Override
                    public ResponseJson<MessageNowEntity> call(ResponseJson<MessageNowEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 消息提醒 -消息提醒
     */
    public static Observable<ResponseJson<MessageAlertEntity>>messageAlert(){

        // Takes no arguments; only the token and device number identify which alerts the server
        // returns.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .url("/message/push/alertMessage")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson<MessageAlertEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<MessageAlertEntity>, ResponseJson<MessageAlertEntity>>() {
                    @Override
                    public ResponseJson<MessageAlertEntity> call(ResponseJson<MessageAlertEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 系统消息 -系统消息
     */
    public static Observable<ResponseJson<MessageBoxEntity>>messageBox(String type){

        // type selects which messages the box returns and is sent as given, with no null check.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .addPublicPara("type",type)
                .url("message/push/messageBox")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson<MessageBoxEntity>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<MessageBoxEntity>, ResponseJson<MessageBoxEntity>>() {
                    @Override
                    public ResponseJson<MessageBoxEntity> call(ResponseJson<MessageBoxEntity> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 消息删除
     */
    public static Observable<ResponseJson>messageBoxDelete(String id){

        // The TypeToken has no type argument, so the reply is parsed as a raw ResponseJson whose
        // payload has no declared type.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .addPublicPara("id",id)
                .url("message/push/delete")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson, ResponseJson>() {
                    @Override
                    public ResponseJson call(ResponseJson listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 消息已读
     */
    public static Observable<ResponseJson>read(String messageId){

        // Marks one message read by messageId; like the delete call, it uses a raw ResponseJson
        // and a pass-through map.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("deviceNo",ParaConfig.getInstance().deviceId)
                .addPublicPara("messageId",messageId)
                .url("message/push/changeAlreadyRead")
                .restMethod(RestMethodEnum.GET)
                .setToJsonType(new TypeToken<ResponseJson>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson, ResponseJson>() {
                    @Override
                    public ResponseJson call(ResponseJson listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

}
