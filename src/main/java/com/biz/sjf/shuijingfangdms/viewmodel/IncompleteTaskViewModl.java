/*
 * Manages the user's unfinished task: fetching it, deleting it and confirming a resume. Each
 * action goes through BaseViewModel.submitRequest and posts into its own MutableLiveData. Fetching
 * and resuming report failures through sendError, while deletion posts every response for the
 * caller to inspect.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

public class IncompleteTaskViewModl extends BaseViewModel {


    //未完成任务
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    public void getIncompleteTaskEntityInfo(int urlResId) {
        int type = 1;
        // Type 1 and a null third argument are fixed, so only the endpoint resource varies.
        submitRequest(TaskModel.getIncompleteTaskEntity(urlResId, type, null), json -> {
            if (json.isOk()) {
                incompleteTaskEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }


    //删除任务信息
    private MutableLiveData<ResponseJson<Object>> deleteIncompleteTask = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Object>> getDeleteIncompleteTask() {
        return deleteIncompleteTask;
    }

    public void deleteIncompleteTask(int urlResId) {
        // An empty string is passed as the first argument and the response is posted without
        // checking isOk, so observers must test for success themselves.
        submitRequest(TaskModel.deleteIncompleteTask("", urlResId), json -> {
            deleteIncompleteTask.postValue(json);
        });
    }


    //继续上次任务
    private MutableLiveData<IncompleteTaskEntity> continueLastSuccess = new MutableLiveData<>();

    public MutableLiveData<IncompleteTaskEntity> getContinueLastSuccess() {
        return continueLastSuccess;
    }

    public void continueLast(IncompleteTaskEntity incompleteTaskEntity) {
        submitRequest(TaskModel.continueLast(), json -> {
            if (json.isOk()) {
                // Posts the entity the caller passed in, not anything from the response, so the
                // screen can reopen that same task once the server accepts.
                continueLastSuccess.postValue(incompleteTaskEntity);
            } else {
                sendError(json);
            }
        });
    }
}
