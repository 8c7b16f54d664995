/*
 * Drives the stock-check screens: loading items to count, listing dealers, locking and releasing
 * products, submitting counts and cancelling a check, all as TaskModel requests run through
 * submitRequest. Most results are posted to LiveData fields exposed by getters, but
 * lockSaleProduct and removeSalePorduct report success through callbacks the caller supplies. Two
 * methods switch between a plain and a sales variant of the same request depending on whether an
 * agentCode is given, so callers choose the path by passing an empty or non-empty code.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.CheckGoodsEntity;
import com.biz.sjf.shuijingfangdms.entity.CustomerEntity;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.model.TaskModel;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;

public class CheckGoodsViewModl extends BaseViewModel {

    private MutableLiveData<List<CheckGoodsEntity>> checkGoodsEntityList = new MutableLiveData<>();//获取本次盘点信息
    private MutableLiveData<List<DealerEntity>> dealerList = new MutableLiveData<>();//盘点经销商列表
    private MutableLiveData<ResponseJson<Boolean>> checkGoodsDomain = new MutableLiveData<>();//盘点域名配置
    /**
     * Only ever set to true, on a successful unlock; a failed unlock leaves it unchanged and goes
     * to sendError.
     */
    private MutableLiveData<Boolean> unLockProductSuccess = new MutableLiveData<>();//解锁产品
    private MutableLiveData<HistoricRecordsDocumentsEntity> numCheckGoods = new MutableLiveData<>();//输入数量盘点
    private MutableLiveData<ResponseJson<Boolean>> cancelCheckLock = new MutableLiveData<>();//取消盘点任务
    private MutableLiveData<List<CustomerEntity>> customerLiveData = new MutableLiveData<>();//获取经销商信息

    public MutableLiveData<List<CheckGoodsEntity>> getCheckGoodsEntityList() {
        return checkGoodsEntityList;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so agentCode null or "" calls
     * getCheckGoodsEntityListInfo(searchName), while "A01" calls
     * getSalesCheckGoodsListInfo(searchName, "A01"). Both results are posted to the same
     * checkGoodsEntityList.
     */
    public void getCheckGoodsEntityListInfo(String searchName, String agentCode) {
        Observable<ResponseJson<List<CheckGoodsEntity>>> observable = TextUtils.isEmpty(agentCode)
                ? TaskModel.getCheckGoodsEntityListInfo(searchName)
                : TaskModel.getSalesCheckGoodsListInfo(searchName, agentCode);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                checkGoodsEntityList.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }

    public MutableLiveData<List<DealerEntity>> getDealerList() {
        return dealerList;
    }

    public void inventoryDealerList(HashMap<String,Object> filter) {
        Observable<ResponseJson<List<DealerEntity>>> observable = TaskModel.inventoryDealerList(filter);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                dealerList.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }

    /**
     * dealerEntity is dereferenced before the request is made, so it must be non-null. On success
     * the callback gets the returned string together with the same dealerEntity, which lets the
     * caller tie the result to the dealer it locked. On failure the callback is not called.
     */
    public void lockSaleProduct(DealerEntity dealerEntity, String cacheStatus, Action2<String, DealerEntity> result) {
        Observable<ResponseJson<String>> observable = TaskModel.lockSaleProduct(dealerEntity.agentCode, cacheStatus);
        submitRequest(observable, (json) -> {
            if (json.isOk()) {
                result.call(json.data, dealerEntity);
            } else {
                sendError(json);
            }
        });
    }

    /**
     * The callback is only ever invoked with true. Failure goes to sendError and skips the
     * callback, so callers never receive false.
     */
    public void removeSalePorduct(String agentCode, Action1<Boolean> result) {
        Observable<ResponseJson<String>> observable = TaskModel.removeSalePorduct(agentCode);
        submitRequest(observable, (json) -> {
            if (json.isOk()) {
                result.call(true);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<ResponseJson<Boolean>> getCheckGoodsDomain() {
        return checkGoodsDomain;
    }

    /**
     * On success the full response is posted, not just its data.
     */
    public void setCheckGoodsDomain(String list) {
        Observable<ResponseJson<Boolean>> observable = TaskModel.setCheckGoodsDomain(list);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                checkGoodsDomain.postValue(result);
            } else {
                sendError(result);
            }
        });

    }

    public MutableLiveData<Boolean> getUnLockProductSuccess() {
        return unLockProductSuccess;
    }

    public void unLockProduct(String productCodes) {
        Observable<ResponseJson<Boolean>> observable = TaskModel.unLockProduct(productCodes);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                unLockProductSuccess.postValue(true);
            } else {
                sendError(result);
            }
        });

    }

    public MutableLiveData<HistoricRecordsDocumentsEntity> getNumCheckGoods() {
        return numCheckGoods;
    }

    /**
     * Uses the same agentCode rule as getCheckGoodsEntityListInfo: an empty code submits through
     * setNumCheckGoods(list, address), and any other code submits through setSalesNumCheckGoods
     * with that code.
     */
    public void setNumCheckGoods(List<CheckGoodsEntity> list, String agentCode, String address) {
        Observable<ResponseJson<HistoricRecordsDocumentsEntity>> observable = TextUtils.isEmpty(agentCode)
                ? TaskModel.setNumCheckGoods(list, address)
                : TaskModel.setSalesNumCheckGoods(list, agentCode, address);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                numCheckGoods.postValue(result.data);
            } else {
                sendError(result);
            }
        });

    }

    public MutableLiveData<ResponseJson<Boolean>> getCancelCheckLock() {
        return cancelCheckLock;
    }

    /**
     * Posts the response whether or not it succeeded and never calls sendError, so observers must
     * inspect isOk.
     */
    public void getCancelCheckLockInfo() {
        Observable<ResponseJson<Boolean>> observable = TaskModel.getCancelCheckLockInfo();
        submitRequest(observable, (result) -> {
            cancelCheckLock.postValue(result);
        });
    }

    public MutableLiveData<List<CustomerEntity>> getCustomerLiveData() {
        return customerLiveData;
    }

    /**
     * The data is posted before the status check, so on failure observers still receive whatever
     * data the response carries, and sendError runs as well.
     */
    public void getAgentList(HashMap<String, Object> filter) {
        Observable<ResponseJson<List<CustomerEntity>>> observable = TaskModel.getAgentList(filter);
        submitRequest(observable, (json) -> {
            customerLiveData.postValue(json.data);
            if (!json.isOk()) {
                sendError(json);
            }
        });
    }
}
