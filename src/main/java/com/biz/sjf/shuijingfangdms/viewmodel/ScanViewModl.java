package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeCheckEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

/**
 * LiveData holders for the scan screen. The scan uploads post the raw response and never call
 * sendError, so observers must handle failure codes themselves.
 */
public class ScanViewModl extends BaseViewModel {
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

    /**
     * putScanCode and putGroupBuyScanCode both post into scanCode, so one observer serves single
     * and group scans.
     */
    public void putScanCode(String codeId, int orderType, String codeVal, int number,
                            String typebook, String serialno, String customName, String promotion,
                            String addPromotion) {
        submitRequest(TaskModel.putScanCode(codeId, orderType, codeVal, number, typebook, serialno, customName, promotion, addPromotion),
                params -> scanCode.postValue(params));
    }

    public void putGroupBuyScanCode(String groupId, int orderType, String codeVal, int number,
                                    String typebook, String serialno, String customType,
                                    String customName, String promotion, String addPromotion) {
        submitRequest(TaskModel.putGroupBuyScanCode(groupId, orderType, codeVal, number,
                typebook, serialno, customType, customName, promotion, addPromotion),
                params -> scanCode.postValue(params));
    }

    /**
     * Posts into scanCodeObj, which carries a typed ScanCodeCheckEntity instead of Object.
     */
    public void putScanCodeObj(String codeId, int orderType, String codeVal, int number, String typebook,
                               String serialno, String customName, String promotion, String addPromotion) {
        submitRequest(TaskModel.putScanCodeObj(codeId, orderType, codeVal, number, typebook, serialno,
                customName, promotion, addPromotion),
                params -> scanCodeObj.postValue(params));
    }

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    public void getIncompleteTaskEntityInfo(int orderType, String groupType) {
        // The middle argument is always 0 from this class. Only successful data is posted.
        submitRequest(TaskModel.getIncompleteTaskEntity(orderType, 0, groupType), params -> {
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

    public void deleteIncompleteTask(int orderType) {
        // Passes an empty staffInCode, unlike the detail screen's overload, which receives one.
        submitRequest(TaskModel.deleteIncompleteTask("", orderType), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public void deleteGroupBuyTask(String groupId, int orderType) {
        // Passes an empty typebook. The result shares deleteIncompleteTask with
        // deleteIncompleteTask(int).
        submitRequest(TaskModel.deleteGroupBuyTask(groupId, "", orderType), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<Boolean>> getCancelCheckLock() {
        return cancelCheckLock;
    }

    /**
     * Posts the response whatever its status. sendError is called as well only when isNewVersion()
     * is true.
     */
    public void getCancelCheckLockInfo() {
        submitRequest(TaskModel.getCancelCheckLockInfo(), params -> {
            cancelCheckLock.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }
}
