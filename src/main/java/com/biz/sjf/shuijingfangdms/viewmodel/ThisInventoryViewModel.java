/*
 * Holds the search state of a stock report and runs its queries through ReportsFormModel. A screen
 * writes the public fields agentCode, keyword, status and the three filter strings, then calls
 * search. search picks one of two requests by status and posts the raw reply, and clearSearch
 * resets the filters between searches. getThisInventoryEntityListInfo is a separate load without
 * filters that posts into its own private LiveData.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.model.ReportsFormModel;

public class ThisInventoryViewModel extends BaseViewModel {

    public MutableLiveData<ResponseJson<ThisInventoryEntity>> thisInventoryList = new MutableLiveData<>();
    public MutableLiveData<ResponseJson<ThisInventoryEntity>> thisInventoryGiftList = new MutableLiveData<>();

    public String agentCode;
    public String keyword;
    public String availStorageNumberOffset;
    public String quarterInventory;
    public String suggestInventory;
    public String status;

    /**
     * Set to true after every search reply, success or not, before the list LiveData is posted, so
     * it signals only that a request finished.
     */
    public MutableLiveData<Object> requestLiveData = new MutableLiveData<>();

    private MutableLiveData<ThisInventoryEntity> thisInventoryEntityList = new MutableLiveData<>();

    public MutableLiveData<ThisInventoryEntity> getThisInventoryEntityList() {
        return thisInventoryEntityList;
    }

    /**
     * Loads the dealer's stock without a stock type; the server picks its default.
     */
    public void getThisInventoryEntityListInfo(String agentCode) {
        getThisInventoryEntityListInfo(agentCode, null);
    }

    /**
     * stockType is "可用库存" or "实物库存". Only the entity of a successful reply is posted; failures
     * go to sendError.
     */
    public void getThisInventoryEntityListInfo(String agentCode, String stockType) {
        submitRequest(ReportsFormModel.getThisInventoryEntityListInfo(agentCode, stockType, null, null, null, null), params -> {
            if (params.isOk()) {
                thisInventoryEntityList.postValue(params.data);
            } else {
                sendError(params);
            }
        });
    }

    /**
     * Leaves agentCode and status untouched, so the next search keeps the same dealer and list
     * type. Cleared filters are sent as empty strings, whereas fields never set go to the model as
     * null.
     */
    public void clearSearch() {
        availStorageNumberOffset = "";
        quarterInventory = "";
        suggestInventory = "";
        keyword = "";
    }

    public void search() {
        // A status of "2" requests the gift list with only agentCode and keyword. Any other value,
        // null included, runs the stock query with the fixed "可用库存" type and all filters. Neither
        // branch calls sendError.
        if ("2".equals(status)) {
            submitRequest(ReportsFormModel.getThisInventoryGiftListInfo(agentCode, keyword), params -> {
                requestLiveData.postValue(true);
                thisInventoryGiftList.postValue(params);
            });
        } else {
            submitRequest(ReportsFormModel.getThisInventoryEntityListInfo(agentCode, "可用库存", keyword, availStorageNumberOffset, quarterInventory, suggestInventory), params -> {
                requestLiveData.postValue(true);
                thisInventoryList.postValue(params);
            });
        }
    }

}
