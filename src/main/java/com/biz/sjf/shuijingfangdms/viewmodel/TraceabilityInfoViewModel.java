/*
 * Loads barcode traceability data from TaskModel into LiveData, with one request method and getter
 * pair per step. getBarcodeBasicInfo checks the barcode's type first. The trace methods fetch the
 * overall record and the separate stages, where getTraceabilitySD, getTraceabilityT1 and
 * getTraceabilityT2 share TaskModel.getTraceabilityOut and differ only in the string resource they
 * pass. Trace replies are posted in full, with sendError on isNewVersion, while barcode info and
 * history detail post only successful data.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.BarcodeInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityInfoEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

public class TraceabilityInfoViewModel extends BaseViewModel {

    private MutableLiveData<ResponseJson<TraceabilityInfoEntity>> traceabilityInfoEntity = new MutableLiveData<>();
    /**
     * Receives only barcodes whose type is "1", "2" or "3", and every other reply becomes an error
     * instead.
     */
    private MutableLiveData<BarcodeInfoEntity> barcodeInfo = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<TraceabilityInfoEntity.WarehouseoutBean>> traceabilityWarehouseoutEntity = new MutableLiveData<>();
    /**
     * The SD, T1 and T2 holders share the OutBean type but are separate, so each stage's observer
     * sees only its own reply.
     */
    private MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> traceabilitySDEntity = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> traceabilityT1Entity = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> traceabilityT2Entity = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<TraceabilityInfoEntity.TerminalBean>> traceabilityTerminalEntity = new MutableLiveData<>();
    private MutableLiveData<TraceabilityInfoEntity> historyDetail = new MutableLiveData<>();


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity>> getTraceabilityInfoEntity() {
        return traceabilityInfoEntity;
    }

    public void getTraceabilityInfo(String code, String localaddr, String address) {
        submitRequest(TaskModel.getTraceabilityInfo(code, localaddr, address), params -> {
            traceabilityInfoEntity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }


    public MutableLiveData<BarcodeInfoEntity> getBarcodeInfo() {
        return barcodeInfo;
    }

    public void getBarcodeBasicInfo(String barCode, int source) {
        submitRequest(TaskModel.getBarcodeBasicInfo(barCode, source), params -> {
            if (params.isOk()) {
                // A successful reply can still be rejected, because its type field must equal one
                // of the three listed strings. A type of "4", or null, skips the post, overwrites
                // params.msg with the fixed message below and routes the reply to sendError, so
                // the screen shows that text instead of the server's.
                if (TextUtils.equals(params.data.type, "1") || TextUtils.equals(params.data.type, "2")
                        || TextUtils.equals(params.data.type, "3")) {
                    barcodeInfo.postValue(params.data);
                } else {
                    params.msg = "该码不是示例酒业码！";
                    sendError(params);
                }
            } else {
                // Failed replies keep the server's msg.
                sendError(params);
            }
        });
    }


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity.WarehouseoutBean>> getTraceabilityWarehouseoutEntity() {
        return traceabilityWarehouseoutEntity;
    }

    /**
     * logid is passed along with the location arguments, and the reply is posted whole, even on
     * failure.
     */
    public void getTraceabilityWarehouseout(String code, String localaddr, String address,
                                            String logid) {
        submitRequest(TaskModel.getTraceabilityWarehouseout(
                code, localaddr, address, logid), params -> {
            traceabilityWarehouseoutEntity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> getTraceabilitySDEntity() {
        return traceabilitySDEntity;
    }

    public void getTraceabilitySD(String code, String localaddr, String address,
                                  String logid) {
        // R.string.traceability_sd selects the stage inside the shared getTraceabilityOut call. T1
        // and T2 below pass their own resources to the same call.
        submitRequest(TaskModel.getTraceabilityOut(
                code, localaddr, address, logid, R.string.traceability_sd), params -> {
            traceabilitySDEntity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> getTraceabilityT1Entity() {
        return traceabilityT1Entity;
    }

    public void getTraceabilityT1(String code, String localaddr, String address,
                                  String logid) {
        submitRequest(TaskModel.getTraceabilityOut(
                code, localaddr, address, logid, R.string.traceability_t1), params -> {
            traceabilityT1Entity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity.OutBean>> getTraceabilityT2Entity() {
        return traceabilityT2Entity;
    }

    public void getTraceabilityT2(String code, String localaddr, String address,
                                  String logid) {
        submitRequest(TaskModel.getTraceabilityOut(
                code, localaddr, address, logid, R.string.traceability_t2), params -> {
            traceabilityT2Entity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }


    public MutableLiveData<ResponseJson<TraceabilityInfoEntity.TerminalBean>> getTraceabilityTerminalEntity() {
        return traceabilityTerminalEntity;
    }

    public void getTraceabilityTerminal(String code, String localaddr, String address,
                                        String logid) {
        // Works like the stage methods but uses its own model call and expects a typed
        // TerminalBean reply.
        submitRequest(TaskModel.getTraceabilityTerminal(
                code, localaddr, address, logid), params -> {
            traceabilityTerminalEntity.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    /**
     * 源码追溯历史详情数据
     */
    public MutableLiveData<TraceabilityInfoEntity> getHistoryDetail() {
        // Holds only the data of successful replies from getTraceabilityScanHistoryDetail, so a
        // failure leaves the earlier detail in place.
        return historyDetail;
    }

    /**
     * Needs only the logid. On failure sendError reports it and historyDetail is not touched.
     */
    public void getTraceabilityScanHistoryDetail(String logid) {
        submitRequest(TaskModel.getTraceabilityScanHistoryDetail(logid), params -> {
            if (params.isOk()) {
                historyDetail.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }
}
