/*
 * Backs the sign-in flow: loading pending sales lists, saving data, checking barcodes and loading
 * an incomplete task, each through TaskModel. Two loaders share salesListResEntity and two barcode
 * checks share checkBarCode, so an observer of either LiveData cannot tell which call produced a
 * value.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.SalesListResEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

public class SDSiginViewModel extends BaseViewModel {
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();
    private MutableLiveData<SalesListResEntity> salesListResEntity = new MutableLiveData<>();
    private MutableLiveData<Boolean> sdSaveDataSuccess = new MutableLiveData<>();
    /**
     * Public and also returned by getCheckBarCode, so callers may use either.
     */
    public MutableLiveData<ResponseJson<List<String>>> checkBarCode = new MutableLiveData<>();

    public MutableLiveData<SalesListResEntity> getSalesListResEntity() {
        return salesListResEntity;
    }

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskLiveData() {
        return incompleteTaskEntity;
    }

    /**
     * 获取待提交销售单列表，失败时发送 null
     */
    public void getNotSignInSalesList() {
        submitRequest(TaskModel.getNotSignInSalesList(), json -> {
            if (json.isOk()) {
                salesListResEntity.postValue(json.data);
            } else {
                // Because a failure posts null instead of calling sendError, observers of this
                // LiveData must handle a null value.
                salesListResEntity.postValue(null);
            }
        });
    }

    /**
     * T1 T2获取待提交销售单列表
     */
    public void getNotSignInSalesListForT1T2() {
        submitRequest(TaskModel.getNotSignInSalesListForT1T2(), json -> {
            if (json.isOk()) {
                salesListResEntity.postValue(json.data);
            } else {
                // Unlike getNotSignInSalesList, a failure here goes to sendError and posts
                // nothing.
                sendError(json);
            }
        });
    }

    public MutableLiveData<Boolean> getSdSaveDataSuccess() {
        return sdSaveDataSuccess;
    }

    public void sdSaveData(HashMap<String, Object> map) {
        submitRequest(TaskModel.sdSaveData(map), json -> {
            if (json.isOk()) {
                // Posts a constant true; the response data is not read.
                sdSaveDataSuccess.postValue(true);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<ResponseJson<List<String>>> getCheckBarCode() {
        return checkBarCode;
    }

    /**
     * 校验条码（SD）
     */
    public void sdCheckBarcode(String barcodes) {
        submitRequest(TaskModel.sdCheckBarcode(barcodes), json -> {
            // Every response is posted, success or failure, so observers check its status.
            // sendError is called after the post, and only when isNewVersion is true.
            checkBarCode.postValue(json);
            if (json.isNewVersion()) {
                sendError(json);
            }
        });
    }

    /**
     * 校验条码
     */
    public void checkBarcode(String barcodes) {
        // Same handling as sdCheckBarcode, differing only in the request sent.
        submitRequest(TaskModel.checkBarcode(barcodes), json -> {
            checkBarCode.postValue(json);
            if (json.isNewVersion()) {
                sendError(json);
            }
        });
    }

    /**
     * urlResId selects the request, and the result goes to incompleteTaskEntity.
     */
    public void getIncompleteTaskEntityInfo(int urlResId) {
        // The second and third arguments are fixed at 1 and null; only urlResId varies.
        submitRequest(TaskModel.getIncompleteTaskEntity(urlResId,1,null), json -> {
            if (json.isOk()) {
                incompleteTaskEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }
}
