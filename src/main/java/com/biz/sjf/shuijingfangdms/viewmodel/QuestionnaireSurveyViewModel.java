/*
 * Fetches a questionnaire and submits answers through DocumentsModel, exposing each result as its
 * own LiveData. Two of the three requests are marked deprecated. The remaining one,
 * getQuestionnaireSurvey, posts to the public questionnaireSurvey field, which has no getter and
 * is read directly. Each request posts on success and calls sendError otherwise.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.QuestionnaireSurveyAnswerEntity;
import com.biz.sjf.shuijingfangdms.entity.QuestionnaireSurveyEntity;
import com.biz.sjf.shuijingfangdms.model.DocumentsModel;

import java.util.List;

public class QuestionnaireSurveyViewModel extends BaseViewModel {
    private MutableLiveData<List<QuestionnaireSurveyAnswerEntity>> questionnaireSurveyAnswerEntity = new MutableLiveData<>();
    public MutableLiveData<QuestionnaireSurveyEntity> questionnaireSurvey = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> commitAnswer = new MutableLiveData<>();

    public MutableLiveData<List<QuestionnaireSurveyAnswerEntity>> getQuestionnaireSurveyAnswerEntity() {
        return questionnaireSurveyAnswerEntity;
    }

    @Deprecated
    public void getQuestionnaireSurveyAnswerEntityInfo() {
        submitRequest(DocumentsModel.getQuestionnaireSurveyAnswerEntityInfo(), json -> {
            if (json.isOk()) {
                // Posts only the data list; the response status is dropped once isOk has passed.
                questionnaireSurveyAnswerEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public void getQuestionnaireSurvey() {
        submitRequest(DocumentsModel.getQuestionnaireSurvey(), json -> {
            if (json.isOk()) {
                questionnaireSurvey.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<ResponseJson<Object>> getCommitAnswer() {
        return commitAnswer;
    }

    @Deprecated
    public void getCommitAnswerInfo(String jsonString) {
        submitRequest(DocumentsModel.getCommitAnswerInfo(jsonString), json -> {
            if (json.isOk()) {
                // Posts the whole response rather than its data, and only when isOk is true, so
                // observers see only successful submissions.
                commitAnswer.postValue(json);
            } else {
                sendError(json);
            }
        });
    }
}
