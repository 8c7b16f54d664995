/*
 * Backs the scanning screen. Each method forwards a barcode scan, an incomplete-task lookup, a
 * deletion or a lock cancel to TaskModel through submitRequest and posts the reply into a LiveData
 * that its getter exposes. The scan methods post every reply without calling sendError, so their
 * observers handle failures alone. The delete and lock-cancel methods post the reply and also call
 * sendError on isNewVersion, and only getIncompleteTaskEntityInfo filters down to successful data.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeCheckEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

public class ScanViewModl extends BaseViewModel {
    /**
     * Receives replies from both putScanCode and putGroupBuyScanCode, so one observer handles
     * ordinary and group-buy scans alike.
     */
    private MutableLiveData<ResponseJson<Object>> scanCode = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<ScanCodeCheckEntity>> scanCodeObj = new MutableLiveData<>();
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> deleteIncompleteTask = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Boolean>> cancelCheckLock = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Object>> getScanCode() {
        return scanCode;
    }

    public MutableLiveData<ResponseJson<ScanCodeCheckEntity>> getScanCodeObj() {
        return scanCodeObj;
    }

    public void putScanCode(String repositoryCode, int type, String barcode, int urlResId,
                            String address, String lng, String lat, String phoneNum,
                            String mac) {
        // No sendError here: a failed scan reaches the screen only through the posted
        // ResponseJson.
        submitRequest(TaskModel.putScanCode(repositoryCode, type, barcode, urlResId, address, lng, lat, phoneNum, mac),
                params -> scanCode.postValue(params));
    }

    public void putGroupBuyScanCode(String repositoryCode, int type, String barcode, int urlResId,
                                    String address, String lng, String lat,
                                    String phoneNum, String mac, String orderCode) {
        submitRequest(TaskModel.putGroupBuyScanCode(repositoryCode, type, barcode, urlResId,
                address, lng, lat, phoneNum, mac, orderCode),
                params -> scanCode.postValue(params));
    }

    /**
     * Takes the same request parameters as putScanCode but expects a typed ScanCodeCheckEntity
     * reply, posted to scanCodeObj instead of scanCode.
     */
    public void putScanCodeObj(String repositoryCode, int type, String barcode, int urlResId, String address,
                               String lng, String lat, String phoneNum, String mac) {
        submitRequest(TaskModel.putScanCodeObj(repositoryCode, type, barcode, urlResId, address, lng,
                lat, phoneNum, mac),
                params -> scanCodeObj.postValue(params));
    }

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    public void getIncompleteTaskEntityInfo(int urlResId, String isFromOrder) {
        // Calls the three-argument model overload with a fixed 0 as the middle argument, and
        // isFromOrder is passed through unchanged. Only successful data is posted.
        submitRequest(TaskModel.getIncompleteTaskEntity(urlResId, 0, isFromOrder), params -> {
            if (params.isOk()) {
                incompleteTaskEntity.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }


    public MutableLiveData<ResponseJson<Object>> getDeleteIncompleteTask() {
        return deleteIncompleteTask;
    }

    public void deleteIncompleteTask(int urlResId) {
        // Passes an empty barcode, unlike the detail screen's overload, which receives one.
        submitRequest(TaskModel.deleteIncompleteTask("", urlResId), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public void deleteGroupBuyTask(String orderCode, int urlResId) {
        // Passes an empty barcode. The result shares deleteIncompleteTask with
        // deleteIncompleteTask(int).
        submitRequest(TaskModel.deleteGroupBuyTask(orderCode, "", urlResId), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<Boolean>> getCancelCheckLock() {
        return cancelCheckLock;
    }

    public void getCancelCheckLockInfo() {
        // The Boolean reply is posted even when the request failed, so observers should check its
        // status before reading data.
        submitRequest(TaskModel.getCancelCheckLockInfo(), params -> {
            cancelCheckLock.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }
}
