/*
 * Loads the customer service contact list from DocumentsModel and exposes it as LiveData for the
 * view to observe.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.entity.ContactCustomerServiceEntity;
import com.biz.sjf.shuijingfangdms.model.DocumentsModel;

import java.util.List;

import rx.Observable;

public class ContactCustomerServiceViewModel extends BaseViewModel {

    private MutableLiveData<List<ContactCustomerServiceEntity>> contactCustomerServiceEntityList = new MutableLiveData<>();

    public MutableLiveData<List<ContactCustomerServiceEntity>> getContactCustomerServiceEntityList() {
        return contactCustomerServiceEntityList;
    }

    /**
     * Each call issues a new request. Only a successful response updates the list, so after a
     * failure observers keep the previous value and the error goes to sendError.
     */
    public void getContactCustomerServiceEntityListInfo() {
        Observable<ResponseJson<List<ContactCustomerServiceEntity>>> observable = DocumentsModel.getContactCustomerServiceEntityListInfo();
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                contactCustomerServiceEntityList.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }




}
