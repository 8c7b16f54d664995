/*
 * Loads abnormal barcode records from ErrorCodeModel, using a filter the caller builds, and
 * exposes them as LiveData.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.ErrorCodeEntity;
import com.biz.sjf.shuijingfangdms.model.ErrorCodeModel;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class ErrorCodeViewModel extends BaseViewModel {

    //异常条码
    private MutableLiveData<List<ErrorCodeEntity>> mErrorCodeList = new MutableLiveData<>();

    public MutableLiveData<List<ErrorCodeEntity>> getErrorCodeList() {
        return mErrorCodeList;
    }

    /**
     * Only successful responses update mErrorCodeList. Failures go to sendError, and observers
     * keep the previous list.
     */
    public void getAbnormalbarCode(HashMap<String, Object> filter) {
        Observable<ResponseJson<List<ErrorCodeEntity>>> observable = ErrorCodeModel.getAbnormalbarCode(filter);
        submitRequest(observable, (result) -> {
            if (result.isOk()){
                mErrorCodeList.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }
}
