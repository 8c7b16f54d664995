/*
 * Supports the scan-to-ship-out screens: loading or deleting an incomplete task, loading consignee
 * lists by type, managing favourites and loading traceability scan history, all through TaskModel.
 * Consignee results are split across seven LiveData fields. getConsigneeListInfo picks one of six
 * of them by its type argument, and getConsigneeListInfoT1 fills the seventh, so lists for the
 * five named types do not overwrite each other. Most requests post on success and call sendError
 * otherwise, while deleteIncompleteTask posts every response.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.ConsigneeListEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityScanEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

public class ScanCodeOutViewModel extends BaseViewModel {
    /**
     * Filled by both getIncompleteScanCodeOutInfo overloads, so observers cannot tell which
     * overload produced a value.
     */
    private MutableLiveData<IncompleteTaskEntity> incompleteScanCodeOut = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Object>> deleteIncompleteTask = new MutableLiveData<>();
    /**
     * All seven consignee lists are public fields read directly; only consigneeT1List also has a
     * getter.
     */
    public MutableLiveData<List<ConsigneeListEntity>> consigneeT1List = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeT1ForTabs = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeShopList = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeGrouponList = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeKaList = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeOtherList = new MutableLiveData<>();
    public MutableLiveData<List<ConsigneeListEntity>> consigneeAllList = new MutableLiveData<>();
    private MutableLiveData<List<ConsigneeListEntity>> favoritesList = new MutableLiveData<>();
    private MutableLiveData<ResponseJson<Boolean>> favorites = new MutableLiveData<>();
    private MutableLiveData<List<TraceabilityScanEntity>> traceabilityScanList = new MutableLiveData<>();

    public MutableLiveData<IncompleteTaskEntity> getIncompleteScanCodeOut() {
        return incompleteScanCodeOut;
    }

    public void getIncompleteScanCodeOutInfo() {
        // This overload names the request by a string resource id; the other passes a string value
        // through.
        submitRequest(TaskModel.getIncompleteTaskEntity(R.string.task_incomplete_scan_code_out), json -> {
            if (json.isOk()) {
                incompleteScanCodeOut.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    /**
     * Same handling as the resource-id overload, with the request chosen by a string value.
     */
    public void getIncompleteScanCodeOutInfo(String value) {
        submitRequest(TaskModel.getIncompleteTaskEntity(value), json -> {
            if (json.isOk()) {
                incompleteScanCodeOut.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<ResponseJson<Object>> getDeleteIncompleteTask() {
        return deleteIncompleteTask;
    }

    public void deleteIncompleteTask(int urlResId) {
        // The response is posted whatever its status, and sendError follows only when isNewVersion
        // is true. urlResId selects the request.
        submitRequest(TaskModel.deleteIncompleteTask("",urlResId), json -> {
            deleteIncompleteTask.postValue(json);
            if (json.isNewVersion()) {
                sendError(json);
            }
        });
    }

    /**
     * Writes type into the caller's map before sending, so the map leaves this call changed and
     * any later reuse of it carries this type. The lambda captures type, and on success the list
     * goes to the LiveData for that type. T1, shop, groupon, KA and other each have their own
     * field, and a type matching none of them goes to consigneeAllList. For example, a call with
     * Config.SCAN_CODE_OUT_TYPE_KA posts to consigneeKaList; consigneeT1ForTabs is never filled
     * here.
     */
    public void getConsigneeListInfo(HashMap<String, Object> map, int type) {
        map.put("type", type);
        submitRequest(TaskModel.getConsigneeListInfo(map), json -> {
            if (json.isOk()) {
                switch (type) {
                    case Config.SCAN_CODE_OUT_TYPE_T1: {
                        consigneeT1List.postValue(json.data);
                        break;
                    }
                    case Config.SCAN_CODE_OUT_TYPE_SHOP: {
                        consigneeShopList.postValue(json.data);
                        break;
                    }
                    case Config.SCAN_CODE_OUT_TYPE_GROUPON: {
                        consigneeGrouponList.postValue(json.data);
                        break;
                    }
                    case Config.SCAN_CODE_OUT_TYPE_KA: {
                        consigneeKaList.postValue(json.data);
                        break;
                    }
                    case Config.SCAN_CODE_OUT_TYPE_OTHER: {
                        consigneeOtherList.postValue(json.data);
                        break;
                    }
                    default: {
                        consigneeAllList.postValue(json.data);
                        break;
                    }
                }
            } else {
                sendError(json);
            }
        });
    }

    /**
     * Sends the same request with type 1 but posts to consigneeT1ForTabs, the T1 list the scan-out
     * screen reads to choose its tabs, apart from the one filled by getConsigneeListInfo(map, 1).
     * It also writes "type" into the caller's map.
     */
    public void getConsigneeListInfoT1(HashMap<String, Object> map) {
        map.put("type", Config.SCAN_CODE_OUT_TYPE_T1);
        submitRequest(TaskModel.getConsigneeListInfo(map), json -> {
            if (json.isOk()) {
                consigneeT1ForTabs.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<List<ConsigneeListEntity>> getFavoritesList() {
        return favoritesList;
    }

    public void getFavoritesListInfo(HashMap<String, Object> map) {
        // The map is passed through unchanged, unlike getConsigneeListInfo, which adds a type.
        submitRequest(TaskModel.getFavoritesListInfo(map), json -> {
            if (json.isOk()) {
                favoritesList.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<ResponseJson<Boolean>> getFavorites() {
        return favorites;
    }

    public void setFavoritesInfo(int type, String erpCode) {
        submitRequest(TaskModel.setFavoritesInfo(type, erpCode), json -> {
            if (json.isOk()) {
                // Posts the whole response, and only on success, so observers see just the
                // successful favourite changes.
                favorites.postValue(json);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<List<TraceabilityScanEntity>> getTraceabilityScanList() {
        return traceabilityScanList;
    }

    public MutableLiveData<List<ConsigneeListEntity>> getConsigneeT1List() {
        return consigneeT1List;
    }

    public void getTraceabilityScanHistoryList(HashMap<String, Object> map) {
        submitRequest(TaskModel.getTraceabilityScanHistoryList(map), json -> {
            if (json.isOk()) {
                // Traceability history has its own LiveData, separate from the consignee lists.
                traceabilityScanList.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }
}
