/*
 * Builds and runs the stock in/out report queries. Callers set the public filter fields (status,
 * chooseDateEntity, agentCode, keyword and the three inventory fields) and then call search.
 * search rebuilds the shared uploadFilter and picks the gift request or the product request by
 * status. Both results are posted whole to public LiveData fields, and a separate method loads the
 * detail of a single row using a filter the caller supplies.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.ChooseDateEntity;
import com.biz.sjf.shuijingfangdms.entity.EnterOutFormsEntity;
import com.biz.sjf.shuijingfangdms.model.ReportsFormModel;

import java.util.HashMap;

import rx.Observable;

public class EnterOutFormsViewModel extends BaseViewModel {
    /**
     * Every search call rebuilds this map from scratch. Because it is shared state, two
     * overlapping searches write to the same map.
     */
    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    public String status;
    public ChooseDateEntity chooseDateEntity;
    public String agentCode;
    public String keyword;
    public String availStorageNumberOffset;
    public String quarterInventory;
    public String suggestInventory;

    /**
     * 集合数据
     */
    public MutableLiveData<ResponseJson<EnterOutFormsEntity>> enterOutFormsEntityList = new MutableLiveData<>();
    /**
     * 礼品数据集合
     */
    public MutableLiveData<ResponseJson<EnterOutFormsEntity>> enterOutFormsGiftList = new MutableLiveData<>();

    private MutableLiveData<EnterOutFormsEntity.ListBean> enterOutFormsEntity = new MutableLiveData<>();

    /**
     * TextUtils.isEmpty treats empty strings as unset, so the next search omits these four keys.
     * status, chooseDateEntity and agentCode keep their values.
     */
    public void clearSearch() {
        this.availStorageNumberOffset = "";
        this.quarterInventory = "";
        this.suggestInventory = "";
        this.keyword = "";
    }

    public void search() {
        // Clearing first stops keys from an earlier search from leaking into this one, such as
        // month after switching to quarter mode.
        uploadFilter.clear();
        if (chooseDateEntity != null) {
            uploadFilter.put("year", chooseDateEntity.year);
            StringBuffer stringBuffer = new StringBuffer(getString(R.string.reports_form_menu_enter_out_forms));
            stringBuffer.append("（").append(chooseDateEntity.year).append("年");
            // Quarter mode sends "quarter" with the season, otherwise "month" is sent. The
            // two are never sent together.
            if (chooseDateEntity.isQuarter) {
                uploadFilter.put("quarter", chooseDateEntity.season);
                if ("1".equals(chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_1));
                } else if ("2".equals(chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_2));
                } else if ("3".equals(chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_3));
                } else if ("4".equals(chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_4));
                }
            } else {
                uploadFilter.put("month", chooseDateEntity.month);
                stringBuffer.append(chooseDateEntity.month).append("月");
            }
            stringBuffer.append(")");
        }

        if (!TextUtils.isEmpty(agentCode)) {
            uploadFilter.put("agentCode", agentCode);
        }

        // Status "2" selects the gift report, which takes only productName beyond the date and
        // agent keys. For example, with keyword "x" and availStorageNumberOffset "5", the filter
        // gets productName but the offset is ignored. Any other status, including null, goes to
        // the product report with all four optional keys.
        if ("2".equals(status)) {
            if (!TextUtils.isEmpty(keyword)) {
                uploadFilter.put("productName", keyword);
            }
            Observable<ResponseJson<EnterOutFormsEntity>> observable = ReportsFormModel.getEnterOutFormsGiftListInfo(uploadFilter);
            submitRequest(observable, (result) -> {
                // The response is posted even on failure, so observers must check it; sendError
                // runs only when isNewVersion is true.
                enterOutFormsGiftList.postValue(result);
                if (result.isNewVersion()) {
                    sendError(result);
                }
            });
        } else {
            if (!TextUtils.isEmpty(keyword)) {
                uploadFilter.put("productName", keyword);
            }
            if (!TextUtils.isEmpty(availStorageNumberOffset)) {
                uploadFilter.put("availStorageNumberOffset", availStorageNumberOffset);
            }
            if (!TextUtils.isEmpty(quarterInventory)) {
                uploadFilter.put("quarterInventory", quarterInventory);
            }
            if (!TextUtils.isEmpty(suggestInventory)) {
                uploadFilter.put("suggestInventory", suggestInventory);
            }
            Observable<ResponseJson<EnterOutFormsEntity>> observable = ReportsFormModel.getEnterOutFormsEntityListInfo(uploadFilter);
            submitRequest(observable, (result) -> {
                enterOutFormsEntityList.postValue(result);
                if (result.isNewVersion()) {
                    sendError(result);
                }
            });
        }
    }

    public MutableLiveData<EnterOutFormsEntity.ListBean> getEnterOutFormsEntity() {
        return enterOutFormsEntity;
    }

    /**
     * The parameter shadows the uploadFilter field, so this request uses only the caller's map and
     * leaves the search filter untouched.
     */
    public void getEnterOutFormsEntityInfo(HashMap<String, Object> uploadFilter) {
        Observable<ResponseJson<EnterOutFormsEntity.ListBean>> observable = ReportsFormModel.getEnterOutFormsEntityInfo(uploadFilter);
        submitRequest(observable, (result) -> {
            if (result.isOk()) {
                enterOutFormsEntity.postValue(result.data);
            } else {
                sendError(result);
            }
        });
    }
}
