/*
 * Builds the network calls for document history, resubmitting a history document, scan-code result
 * details, notices, questionnaires and customer-service contacts, each returned as an RxJava
 * Observable from RestRequest.builder(). Every method adds the login token read through
 * UserModel.getInstance().getLoginInfo() and sends a POST. The endpoint comes either from the
 * caller's urlResId or from a fixed R.string id. A Gson TypeToken tells requestJson the shape to
 * parse the reply into. The scan-code calls also read the static customer code from UserModel, so
 * UserModel.setCustomerCode must have run for agentCode to carry a value; no state is kept in this
 * class.
 */
package com.biz.sjf.shuijingfangdms.model;

import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.ContactCustomerServiceEntity;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.NoticeListEntity;
import com.biz.sjf.shuijingfangdms.entity.QuestionnaireSurveyAnswerEntity;
import com.biz.sjf.shuijingfangdms.entity.QuestionnaireSurveyEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeBarDetailsEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeResultDetailsEntity;
import com.biz.sjf.shuijingfangdms.net.RestRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * All members are static, so callers use the class name and no instance is ever created.
 */
public class DocumentsModel {

    /**
     * 历史单据
     */
    public static Observable<ResponseJson<List<HistoricRecordsDocumentsEntity>>>getHistoricRecordsDocumentsListInfo(HashMap<String,Object> map,int urlResId){
        // map entries become public parameters next to the token; urlResId picks the endpoint, as
        // the R.string ids do in the other methods.
        return RestRequest.builder()
                .addPublicParaMap(map)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<HistoricRecordsDocumentsEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<HistoricRecordsDocumentsEntity>>, ResponseJson<List<HistoricRecordsDocumentsEntity>>>() {
                    // The map step returns its argument unchanged, so subscribers receive exactly
                    // the ResponseJson that requestJson emitted; any post-processing of the
                    // history list would go here.
                    @Override
                    public ResponseJson<List<HistoricRecordsDocumentsEntity>> call(ResponseJson<List<HistoricRecordsDocumentsEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 历史单据进行编辑
     */
    public static Observable<ResponseJson<Object>>getAgainSubmitInfo(String temporaryNumber,int urlResId){
        // Only temporaryNumber and the token are sent. The endpoint again comes from urlResId, as
        // in the history list.
        return RestRequest.builder()
                .addPublicPara("temporaryNumber", temporaryNumber)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<Object>, ResponseJson<Object>>() {
                    // The edit reply is passed on untouched, and its payload is typed only as
                    // Object, so callers can rely only on what ResponseJson itself declares.
                    @Override
                    public ResponseJson<Object> call(ResponseJson<Object> objectResponseJson) {

                        return objectResponseJson;
                    }
                });
    }

    /**
     * 扫码结果明细
     */
    public static Observable<ResponseJson<List<ScanCodeResultDetailsEntity>>>getScanCodeResultDetailsListInfo(String orderNum,int urlResId){
        // Sends orderNum, token and agentCode. agentCode comes from the static
        // UserModel.getCustomerCode(), which holds whatever setCustomerCode last stored and is
        // null before any such call; orderNum is passed as given with no null guard.
        return RestRequest.builder()
                .addPublicPara("orderNum", orderNum)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<ScanCodeResultDetailsEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<ScanCodeResultDetailsEntity>>, ResponseJson<List<ScanCodeResultDetailsEntity>>>() {
                    @Override
                    public ResponseJson<List<ScanCodeResultDetailsEntity>> call(ResponseJson<List<ScanCodeResultDetailsEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }


    /**
     * 扫码结果明细
     */
    public static Observable<ResponseJson<List<ScanCodeResultDetailsEntity>>>getScanCodeResultDetailsListInfo(String orderNum,String orderCode,int urlResId){
        // Same result type and endpoint choice as the shorter overload, plus orderCode. Java picks
        // between the two by argument list: getScanCodeResultDetailsListInfo(num, resId) resolves
        // to the one above, and (num, code, resId) resolves to this one.
        return RestRequest.builder()
                .addPublicPara("orderNum", orderNum)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("orderCode", orderCode)
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<ScanCodeResultDetailsEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<ScanCodeResultDetailsEntity>>, ResponseJson<List<ScanCodeResultDetailsEntity>>>() {
                    @Override
                    public ResponseJson<List<ScanCodeResultDetailsEntity>> call(ResponseJson<List<ScanCodeResultDetailsEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     * 扫码结果明细列表
     */
    public static Observable<ResponseJson<List<ScanCodeBarDetailsEntity>>>getScanCodeBarDetailsListInfo(String orderNum, String productCode,String barcodeStatus,int urlResId){
        // Narrows the details to one product's barcodes. barcodeStatus, orderNum and productCode
        // are sent as given, then token and agentCode as in the other scan calls.
        return RestRequest.builder()
                .addPublicPara("barcodeStatus", barcodeStatus)
                .addPublicPara("orderNum", orderNum)
                .addPublicPara("productCode", productCode)
                .addPublicPara("token", UserModel.getInstance().getLoginInfo().getToken())
                .addPublicPara("agentCode", UserModel.getCustomerCode())
                .url(urlResId)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<ScanCodeBarDetailsEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<ScanCodeBarDetailsEntity>>, ResponseJson<List<ScanCodeBarDetailsEntity>>>() {
                    @Override
                    public ResponseJson<List<ScanCodeBarDetailsEntity>> call(ResponseJson<List<ScanCodeBarDetailsEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }


    /**
     * 通知列表
     */
    public static Observable<ResponseJson<List<NoticeListEntity>>>getNoticeListInfo(HashMap<String,Object> map){
        // Unlike the history list, the endpoint is fixed to R.string.user_notice_list, and the
        // caller's map supplies every other parameter.
        return RestRequest.builder()
                .addPublicParaMap(map)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.user_notice_list)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<NoticeListEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<NoticeListEntity>>, ResponseJson<List<NoticeListEntity>>>() {
                    @Override
                    public ResponseJson<List<NoticeListEntity>> call(ResponseJson<List<NoticeListEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }
    /**
     *问卷调查 题目
     */
    public static Observable<ResponseJson<List<QuestionnaireSurveyAnswerEntity>>>getQuestionnaireSurveyAnswerEntityInfo(){
        // Sends only the token and expects a list of QuestionnaireSurveyAnswerEntity from
        // R.string.questionnaire_survey_answer.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.questionnaire_survey_answer)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<QuestionnaireSurveyAnswerEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<QuestionnaireSurveyAnswerEntity>>, ResponseJson<List<QuestionnaireSurveyAnswerEntity>>>() {
                    @Override
                    public ResponseJson<List<QuestionnaireSurveyAnswerEntity>> call(ResponseJson<List<QuestionnaireSurveyAnswerEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     *问卷调查 题目
     */
    public static Observable<ResponseJson<QuestionnaireSurveyEntity>>getQuestionnaireSurvey(){
        // Gets its Observable type from the explicit type argument on builder() and returns
        // requestJson's stream with no map step. It targets
        // R.string.questionnaire_survey_answer_new and yields one QuestionnaireSurveyEntity rather
        // than a list.
        return RestRequest.<ResponseJson<QuestionnaireSurveyEntity>>builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.questionnaire_survey_answer_new)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<QuestionnaireSurveyEntity>>() {
                }.getType())
                .requestJson();
    }

    /**
     *问卷调查 提交
     */
    public static Observable<ResponseJson<Object>>getCommitAnswerInfo(String answer){
        // All answers travel in the single answer string, next to the token; this method does no
        // encoding or checking of its contents.
        return RestRequest.builder()
                .addPublicPara("answer",answer)
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.questionnaire_survey_commit)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<Object>, ResponseJson<Object>>() {
                    @Override
                    public ResponseJson<Object> call(ResponseJson<Object> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

    /**
     *联系客服
     */
    public static Observable<ResponseJson<List<ContactCustomerServiceEntity>>>getContactCustomerServiceEntityListInfo(){
        // Takes no arguments; the token alone identifies the request to
        // R.string.contact_customer_service.
        return RestRequest.builder()
                .addPublicPara("token",UserModel.getInstance().getLoginInfo().getToken())
                .url(R.string.contact_customer_service)
                .restMethod(RestMethodEnum.POST)
                .setToJsonType(new TypeToken<ResponseJson<List<ContactCustomerServiceEntity>>>() {
                }.getType())
                .requestJson()
                .map(new Func1<ResponseJson<List<ContactCustomerServiceEntity>>, ResponseJson<List<ContactCustomerServiceEntity>>>() {
                    @Override
                    public ResponseJson<List<ContactCustomerServiceEntity>> call(ResponseJson<List<ContactCustomerServiceEntity>> listResponseJson) {

                        return listResponseJson;
                    }
                });
    }

}
