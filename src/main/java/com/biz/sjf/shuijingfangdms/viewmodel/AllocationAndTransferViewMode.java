/*
 * Fetches store tasks for the transfer screens through TaskModel and publishes them in LiveData
 * fields that views observe through the paired getters. Each load method wraps a TaskModel
 * observable in submitRequest. The query methods post only successful data and hand failures to
 * sendError, while deletion posts the raw response so the observer sees both outcomes.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.AllocationAndTransferEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class AllocationAndTransferViewMode extends BaseViewModel {

    /**
     * Holds the latest successful task detail. postValue delivers it on the main thread, and if
     * several posts happen before observers run, only the last reaches them.
     */
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();//查询门店未完成任务明细
    private MutableLiveData<ResponseJson<Object>> deleteIncompleteTask = new MutableLiveData<>();//删除任务
    private MutableLiveData<List<AllocationAndTransferEntity>> allocationAndTransferEntityList = new MutableLiveData<>();//查询调拨

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    public void getIncompleteTaskEntityInfo(int urlResId) {
        Observable<ResponseJson<IncompleteTaskEntity>> observable = TaskModel.getIncompleteTaskEntity(urlResId);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                incompleteTaskEntity.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }

    public MutableLiveData<ResponseJson<Object>> getDeleteIncompleteTask() {
        return deleteIncompleteTask;
    }

    /**
     * Unlike the queries, the whole response is posted even when isOk is false, and sendError is
     * never called, so observers of getDeleteIncompleteTask must check isOk themselves.
     */
    public void deleteIncompleteTask(int urlResId) {
        Observable<ResponseJson<Object>> observable = TaskModel.deleteIncompleteTask("", urlResId);
        submitRequest(observable, (result) -> {
            deleteIncompleteTask.postValue(result);
        });
    }

    public MutableLiveData<List<AllocationAndTransferEntity>> getAllocationAndTransferEntityList() {
        return allocationAndTransferEntityList;
    }

    /**
     * filter is passed through to TaskModel unchanged, and only a successful list replaces the
     * current value.
     */
    public void getAllocationAndTransferEntityListInfo(HashMap<String, Object> filter, int urlResId) {
        Observable<ResponseJson<List<AllocationAndTransferEntity>>> observable = TaskModel.getAllocationAndTransferEntityListInfo(filter, urlResId);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                allocationAndTransferEntityList.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }


}
