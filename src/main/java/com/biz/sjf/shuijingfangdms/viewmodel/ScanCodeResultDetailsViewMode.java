/*
 * Wraps the scan-result detail requests of DocumentsModel and TaskModel in LiveData for a screen
 * to observe. Each public method submits one request through the inherited submitRequest and
 * handles the reply in a callback, and a paired getter exposes the LiveData that the callback
 * fills. Two reply styles recur. Some methods post only the data of a successful reply and hand
 * failures to sendError. Others post the whole ResponseJson and call sendError only when
 * isNewVersion is true, so their observers must check the status themselves. getAgainSubmitInfo
 * chains two requests: after a successful resubmit it fires getSaveInSalesInfo before posting its
 * own result.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeBarDetailsEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeResultDetailsEntity;
import com.biz.sjf.shuijingfangdms.model.DocumentsModel;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.List;

public class ScanCodeResultDetailsViewMode extends BaseViewModel {
    /**
     * Receives only the data of successful replies from both getScanCodeResultDetailsListInfo
     * overloads, so an observer cannot tell which overload produced the latest list.
     */
    private MutableLiveData<List<ScanCodeResultDetailsEntity>> scanCodeResultDetailsList = new MutableLiveData<>();
    /**
     * Holds the whole reply, success or not, so observers check its status before reading data.
     */
    private MutableLiveData<ResponseJson<List<ScanCodeBarDetailsEntity>>> scanCodeBarDetailsList = new MutableLiveData<>();
    /**
     * Shared by deleteGroupBuyTask and deleteIncompleteTask: one observer receives the replies of
     * both delete methods and cannot tell them apart by source.
     */
    private MutableLiveData<ResponseJson<Object>> deleteIncompleteTask = new MutableLiveData<>();
    /**
     * Filled by both commit methods. Besides successful replies it also carries replies whose code
     * is IS_CHECK or IS_CHECK_DELETED, so observers must branch on the code.
     */
    private MutableLiveData<ResponseJson<HistoricRecordsDocumentsEntity>> historicRecordsDocumentsEntity = new MutableLiveData<>();
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> againSubmit = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<HistoricRecordsDocumentsEntity>> update = new MutableLiveData<>();
    /**
     * Reply codes that the commit methods forward to historicRecordsDocumentsEntity instead of
     * sendError. They are compared as strings against params.code.
     */
    public static final String IS_CHECK = "-9000";
    public static final String IS_CHECK_DELETED = "-9001";

    public MutableLiveData<List<ScanCodeResultDetailsEntity>> getScanCodeResultDetailsList() {
        return scanCodeResultDetailsList;
    }

    public void getScanCodeResultDetailsListInfo(String orderNum, int urlResId) {
        // On failure nothing is posted, so the previous list stays in the LiveData and only
        // sendError reports the problem.
        submitRequest(DocumentsModel.getScanCodeResultDetailsListInfo(orderNum, urlResId), params -> {
            if (params.isOk()) {
                scanCodeResultDetailsList.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    /**
     * Same handling as the two-argument overload, with orderCode added to the request.
     */
    public void getScanCodeResultDetailsListInfo(String orderNum, String orderCode, int urlResId) {
        submitRequest(DocumentsModel.getScanCodeResultDetailsListInfo(orderNum, orderCode, urlResId), params -> {
            if (params.isOk()) {
                scanCodeResultDetailsList.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    public MutableLiveData<ResponseJson<List<ScanCodeBarDetailsEntity>>> getScanCodeBarDetailsList() {
        return scanCodeBarDetailsList;
    }

    public void getScanCodeBarDetailsListInfo(String orderNum, String productCode, String barcodeStatus, int urlResId) {
        submitRequest(DocumentsModel.getScanCodeBarDetailsListInfo(orderNum, productCode, barcodeStatus, urlResId), params -> {
            // The reply is posted before the isNewVersion check, so observers receive it even when
            // sendError also fires for it.
            scanCodeBarDetailsList.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<Object>> getDeleteIncompleteTask() {
        return deleteIncompleteTask;
    }

    /**
     * The reply goes to deleteIncompleteTask whatever the outcome, and errors reach sendError only
     * when isNewVersion is true.
     */
    public void deleteGroupBuyTask(String orderCode, String barcode, int urlResId) {
        submitRequest(TaskModel.deleteGroupBuyTask(orderCode, barcode, urlResId), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    /**
     * Same handling as deleteGroupBuyTask, without an order code.
     */
    public void deleteIncompleteTask(String barcode, int urlResId) {
        submitRequest(TaskModel.deleteIncompleteTask(barcode, urlResId), params -> {
            deleteIncompleteTask.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<HistoricRecordsDocumentsEntity>> getHistoricRecordsDocumentsEntity() {
        return historicRecordsDocumentsEntity;
    }

    public void commitHistoricRecordsDocumentsEntity(String address, int type, String url, String lng, String lat, String phoneNum, String mac) {
        submitRequest(TaskModel.commitHistoricRecordsDocumentsEntity(address,
                type, url, lng, lat, phoneNum, mac), params -> {
            // There are three outcomes. A successful reply is posted for the observer. So is a
            // failed one whose code equals IS_CHECK or IS_CHECK_DELETED: code "-9001", for
            // example, reaches the observer. Every other reply goes to sendError and posts
            // nothing. TextUtils.equals treats a null code as unequal to both constants.
            if (params.isOk()) {
                historicRecordsDocumentsEntity.postValue(params);
            } else if (TextUtils.equals(IS_CHECK, params.code)
                    || TextUtils.equals(IS_CHECK_DELETED, params.code)) {
                historicRecordsDocumentsEntity.postValue(params);
            } else {
                sendError(params);
            }
        });
    }

    /**
     * Same result handling as commitHistoricRecordsDocumentsEntity, with orderCode as an extra
     * request argument, and it posts into the same LiveData.
     */
    public void commitGroupHistoricRecordsDocumentsEntity(String address, int type, String url,
                                                          String lng, String lat, String phoneNum,
                                                          String mac, String orderCode) {
        submitRequest(TaskModel.commitGroupHistoricRecordsDocumentsEntity(address,
                type, url, lng, lat,
                phoneNum, mac, orderCode), params -> {
            if (params.isOk()) {
                historicRecordsDocumentsEntity.postValue(params);
            } else if (TextUtils.equals(IS_CHECK, params.code)
                    || TextUtils.equals(IS_CHECK_DELETED, params.code)) {
                historicRecordsDocumentsEntity.postValue(params);
            } else {
                sendError(params);
            }
        });
    }

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    /**
     * Calls the one-argument model overload, unlike ScanViewModl's version, and posts only the
     * data of successful replies.
     */
    public void getIncompleteTaskEntityInfo(int urlResId) {
        submitRequest(TaskModel.getIncompleteTaskEntity(urlResId), params -> {
            if (params.isOk()) {
                incompleteTaskEntity.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    /**
     * Fire-and-forget: no LiveData receives the reply, and only isNewVersion replies reach
     * sendError. SCAN_CODE_GROUP_BUY shares the out-scan save resource with SCAN_CODE_OUT.
     * getAgainSubmitInfo calls it after a successful resubmit, and it is also public for direct
     * use.
     */
    public void getSaveInSalesInfo(String orderNum, int orderType, String lng, String lat, String phoneNum, String mac) {
        int saveInSalesResource;
        // order types without a matching save request are ignored
        if (orderType == Config.SCAN_CODE_OUT || orderType == Config.SCAN_CODE_GROUP_BUY) {
            saveInSalesResource = R.string.task_scan_code_out_save_sales;
        } else if (orderType == Config.SCAN_CODE_WAREHOUSING) {
            saveInSalesResource = R.string.task_scan_code_warehousing_save_sales;
        } else if (orderType == Config.SCAN_CODE_CHECK) {
            saveInSalesResource = R.string.task_scan_code_check_save_sales;
        } else if (orderType == Config.SCAN_CODE_TRANSFER) {
            saveInSalesResource = R.string.task_scan_transfer_save_sales;
        } else {
            return;
        }
        // The chosen string resource id is passed to the model in place of a urlResId. For
        // example, SCAN_CODE_CHECK sends R.string.task_scan_code_check_save_sales.
        submitRequest(TaskModel.getSaveInSalesInfo(orderNum, saveInSalesResource, lng, lat, phoneNum, mac), params -> {
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<Object>> getAgainSubmit() {
        return againSubmit;
    }

    /**
     * Picks the resubmit resource from orderType. Unlike getSaveInSalesInfo it has no
     * SCAN_CODE_GROUP_BUY branch, so a group-buy order returns here without any request. lng, lat,
     * phoneNum and mac are not sent with the resubmit itself and are kept only for the follow-up
     * save.
     */
    public void getAgainSubmitInfo(String orderNum, int orderType, String lng, String lat, String phoneNum, String mac) {
        int resource;
        if (orderType == Config.SCAN_CODE_OUT) {
            resource = R.string.task_scan_code_out_again_submit;
        } else if (orderType == Config.SCAN_CODE_WAREHOUSING) {
            resource = R.string.task_scan_code_warehousing_again_submit;
        } else if (orderType == Config.SCAN_CODE_CHECK) {
            resource = R.string.task_scan_code_check_again_submit;
        } else if (orderType == Config.SCAN_CODE_TRANSFER) {
            resource = R.string.task_scan_transfer_again_submit;
        } else {
            return;
        }
        submitRequest(DocumentsModel.getAgainSubmitInfo(orderNum, resource), params -> {
            if (params.isOk()) {
                // The save request is submitted before againSubmit is posted, and againSubmit is
                // posted whatever the save later returns. A failed resubmit triggers neither.
                getSaveInSalesInfo(orderNum, orderType, lng, lat, phoneNum, mac);
                againSubmit.postValue(params);
            } else {
                sendError(params);
            }
        });
    }

    public MutableLiveData<ResponseJson<HistoricRecordsDocumentsEntity>> getUpdate() {
        return update;
    }

    /**
     * Uses the same orderType mapping as getAgainSubmitInfo but with the _this resources. Any
     * other type, group buy included, returns without a request.
     */
    public void getUpdateInfo(String orderNum, int orderType) {
        int resource;
        if (orderType == Config.SCAN_CODE_OUT) {
            resource = R.string.task_scan_code_out_again_submit_this;
        } else if (orderType == Config.SCAN_CODE_WAREHOUSING) {
            resource = R.string.task_scan_code_warehousing_again_submit_this;
        } else if (orderType == Config.SCAN_CODE_CHECK) {
            resource = R.string.task_scan_code_check_again_submit_this;
        } else if (orderType == Config.SCAN_CODE_TRANSFER) {
            resource = R.string.task_scan_transfer_again_submit_this;
        } else {
            return;
        }
        submitRequest(TaskModel.getUpdateInfo(orderNum, resource), params -> {
            // The reply is posted in full, as in the other raw-reply methods, so a failed update
            // still reaches observers of update.
            update.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }
}
