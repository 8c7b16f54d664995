/*
 * Exposes store-list loading and store bind and unbind requests from TaskModel as LiveData. The
 * two list requests post only successful data and send failures to sendError. Bind and unbind post
 * every reply and call sendError only on isNewVersion. The filter map given to the list methods
 * goes to the model unchanged.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.StoreInfoEntity;
import com.biz.sjf.shuijingfangdms.entity.StoreManageListEntity;
import com.biz.sjf.shuijingfangdms.fragment.home.StoreManageListFragment;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

public class StoreManageViewMode extends BaseViewModel {
    /**
     * Holds the last successful store list, and a failed request leaves it unchanged.
     */
    private MutableLiveData<List<StoreInfoEntity>> storeInfoList = new MutableLiveData<>();
    /**
     * These two lists are public fields and are filled by the same request. Only the type
     * argument of getStoreManageListEntityInfo decides which one receives data.
     */
    public MutableLiveData<List<StoreManageListEntity>> storeManageListEntityBinding = new MutableLiveData<>();
    public MutableLiveData<List<StoreManageListEntity>> storeManageListEntityRelieve = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> bindingStore = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> relieveStore = new MutableLiveData<>();

    public MutableLiveData<List<StoreInfoEntity>> getStoreInfoList() {
        return storeInfoList;
    }

    public void getStoreInfoListInfo(HashMap<String, Object> map) {
        submitRequest(TaskModel.getStoreInfoListInfo(map), params -> {
            if (params.isOk()) {
                storeInfoList.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    /**
     * type is not sent with the request. STORE_MANAGE_BINDING posts to storeManageListEntityBinding,
     * and any other value posts to storeManageListEntityRelieve.
     */
    public void getStoreManageListEntityInfo(HashMap<String, Object> map, int type) {
        // type is read inside the callback, after the reply arrives. On failure neither list
        // LiveData changes, so both keep their last value.
        submitRequest(TaskModel.getStoreManageListEntityInfo(map), params -> {
            if (params.isOk()) {
                if (type == StoreManageListFragment.STORE_MANAGE_BINDING)
                    storeManageListEntityBinding.postValue(params.data);
                else
                    storeManageListEntityRelieve.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    public MutableLiveData<ResponseJson<Object>> getBindingStore() {
        return bindingStore;
    }

    /**
     * code and nowCode go straight to the model. The reply is posted even when it failed, so
     * observers inspect it themselves.
     */
    public void getBindingStoreInfo(String code, String nowCode) {
        submitRequest(TaskModel.getBindingStoreInfo(code, nowCode), params -> {
            bindingStore.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }

    public MutableLiveData<ResponseJson<Object>> getRelieveStore() {
        return relieveStore;
    }

    /**
     * Mirrors getBindingStoreInfo but posts into relieveStore.
     */
    public void getRelieveStoreInfo(String code, String nowCode) {
        submitRequest(TaskModel.getRelieveStoreInfo(code, nowCode), params -> {
            relieveStore.postValue(params);
            if (params.isNewVersion()) sendError(params);
        });
    }
}
