/*
 * Sends one parameterless request through TaskModel and exposes its outcome as a LiveData of the
 * full response.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

public class ResultGoodsViewModl extends BaseViewModel {
    private MutableLiveData<ResponseJson<Boolean>> selectResultGoods = new MutableLiveData<>();

    public MutableLiveData<ResponseJson<Boolean>> getSelectResultGoods() {
        return selectResultGoods;
    }

    public void getSelectResultGoodsInfo() {
        submitRequest(TaskModel.getSelectResultGoodsInfo(), json -> {
            if (json.isOk()) {
                // The whole response is posted, and only when isOk is true; failures go to
                // sendError instead.
                selectResultGoods.postValue(json);
            } else {
                sendError(json);
            }
        });
    }
}
