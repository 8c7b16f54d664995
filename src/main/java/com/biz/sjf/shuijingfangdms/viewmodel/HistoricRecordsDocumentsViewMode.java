/*
 * Loads the historic document list and drives two follow-up actions on one document: resubmitting
 * it and saving the order the user is currently on. Each follow-up action picks its endpoint from
 * the scan screen's status constant. Results reach the UI through MutableLiveData fields posted
 * from BaseViewModel.submitRequest callbacks, while failures go to sendError instead. Both
 * status-driven methods map the same four Config scan statuses to string-resource endpoints and
 * skip any other status. A successful resubmit fires the save request before its own result is
 * posted.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.model.DocumentsModel;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

public class HistoricRecordsDocumentsViewMode extends BaseViewModel {
    /**
     * Posted only when the list request succeeds, so a failed request leaves the previous value in
     * place for observers.
     */
    private MutableLiveData<List<HistoricRecordsDocumentsEntity>> historicRecordsDocumentsList = new MutableLiveData<>();

    public MutableLiveData<List<HistoricRecordsDocumentsEntity>> getHistoricRecordsDocumentsList() {
        return historicRecordsDocumentsList;
    }

    public void getHistoricRecordsDocumentsListInfo(HashMap<String, Object> map, int urlResId) {
        // The map and resource id are handed to DocumentsModel as given, and this method adds no
        // filtering or paging of its own.
        submitRequest(DocumentsModel.getHistoricRecordsDocumentsListInfo(map, urlResId), json -> {
            if (json.isOk()) {
                historicRecordsDocumentsList.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    /**
     * 保存当前停留订单信息
     */
    public void getSaveInSalesInfo(String orderNo, int currentFragmentStatus, String lng, String lat, String phoneNum, String mac) {
        // urlResId is the endpoint for the fragment status; -1 marks an unmapped status.
        int urlResId = -1;
        if (currentFragmentStatus == Config.SCAN_CODE_OUT) {
            urlResId = R.string.task_scan_code_out_save_sales;
        } else if (currentFragmentStatus == Config.SCAN_CODE_WAREHOUSING) {
            urlResId = R.string.task_scan_code_warehousing_save_sales;
        } else if (currentFragmentStatus == Config.SCAN_CODE_CHECK) {
            urlResId = R.string.task_scan_code_check_save_sales;
        } else if (currentFragmentStatus == Config.SCAN_CODE_TRANSFER) {
            urlResId = R.string.task_scan_transfer_save_sales;
        }
        // A status outside the four mapped ones ends here with no request and no error message, so
        // the caller gets no signal at all.
        if (urlResId == -1) {
            return;
        }
        // Only failures are reported, and success posts nothing, so callers cannot observe when
        // the save has finished.
        submitRequest(TaskModel.getSaveInSalesInfo(orderNo, urlResId, lng, lat, phoneNum, mac), json -> {
            if (!json.isOk()) {
                sendError(json);
            }
        });
    }

    /**
     * Holds the raw response of a successful resubmit, and failures never reach it.
     */
    private MutableLiveData<ResponseJson<Object>> againSubmit = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Object>> getAgainSubmit() {
        return againSubmit;
    }

    public void getAgainSubmitInfo(String orderNo, int currentFragmentStatus, String lng, String lat, String phoneNum, String mac) {
        int urlResId = -1;
        if (currentFragmentStatus == Config.SCAN_CODE_OUT) {
            urlResId = R.string.task_scan_code_out_again_submit;
        } else if (currentFragmentStatus == Config.SCAN_CODE_WAREHOUSING) {
            urlResId = R.string.task_scan_code_warehousing_again_submit;
        } else if (currentFragmentStatus == Config.SCAN_CODE_CHECK) {
            urlResId = R.string.task_scan_code_check_again_submit;
        } else if (currentFragmentStatus == Config.SCAN_CODE_TRANSFER) {
            urlResId = R.string.task_scan_transfer_again_submit;
        }
        if (urlResId == -1) {
            return;
        }
        // On success the save request is fired first with the same order and location values, and
        // then the response is posted. The save reports its own failure through sendError, so
        // againSubmit can still carry success when the save fails.
        submitRequest(DocumentsModel.getAgainSubmitInfo(orderNo, urlResId), (ResponseJson<Object> json) -> {
            if (json.isOk()) {
                getSaveInSalesInfo(orderNo, currentFragmentStatus, lng, lat, phoneNum, mac);
                againSubmit.postValue(json);
            } else {
                sendError(json);
            }
        });
    }

    public String keyword;
    public String signStatus;
    public String productUse;
    public int type;


}
