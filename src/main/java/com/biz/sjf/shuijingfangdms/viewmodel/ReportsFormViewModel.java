/*
 * Turns a list of report titles into menu entries with icons, and fetches from UserModel both the
 * report titles and the report list for a type id. reportModel fills reportMenu with the title
 * strings, which match the parameter type of getMenu, and powerBiList fills mPowerBiList. Both
 * requests first check for a lost token. If the token is lost they hand the response to
 * isTokenLose with LoginActivity and stop, so neither LiveData nor sendError is touched.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.entity.PowerBiListEntity;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.util.Lists;

import java.util.List;

public class ReportsFormViewModel extends BaseViewModel {
    public MutableLiveData<List<PowerBiListEntity>> mPowerBiList = new MutableLiveData<>();
    public MutableLiveData<List<String>> reportMenu = new MutableLiveData<>();

    /**
     * Every matched title keeps its own text and is added whatever the user type, unlike the
     * personal menu. Order follows the input, unmatched titles are skipped and a null list gives
     * an empty result. For example, [one day sell, unknown, T1 report] yields two entries, the
     * day-sell and T1 report ones, in that order.
     */
    public List<HomeAndMyMenuEntity> getMenu(List<String> menu) {
        List<HomeAndMyMenuEntity> list = Lists.newArrayList();
        if (null != menu) {
            for (String key : menu) {
                if (TextUtils.equals(key, getString(R.string.reports_form_menu_this_inventory))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_this_inventory_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_enter_out_forms))) {
                    // This entry uses a vector drawable where its neighbours use selectors.
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_enter_out_forms_ic_vector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_day_purchase))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_day_purchase_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_month_purchase))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_month_purchase_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_season_purchase))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_season_purchase_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_day_sell))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_day_sell_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_month_sell))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_month_sell_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_one_season_sell))) {
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_one_season_sell_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_sd_powerbi))) { //报表(sd)
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_sd_report_selector));
                } else if (TextUtils.equals(key, getString(R.string.reports_form_menu_t1_powerbi))) { //报表(T1)
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.reports_form_menu_t1_report_selector));
                }
            }
        }
        return list;
    }

    /**
     * 获取报表类型
     */
    public void powerBiList(String typeId) {
        // typeId is passed through unchanged to the request.
        submitRequest(UserModel.powerBiList(typeId), json -> {
            // The token check runs before isOk, and the return keeps a lost-token response from
            // also reaching sendError.
            if (json.isTokenLose()) {
                isTokenLose(json, LoginActivity.class);
                return;
            }
            if (json.isOk()) {
                mPowerBiList.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    /**
     * 获取报表信息
     */
    public void reportModel() {
        submitRequest(UserModel.reportModel(), json -> {
            if (json.isTokenLose()) {
                isTokenLose(json, LoginActivity.class);
                return;
            }
            if (json.isOk()) {
                // Posts the raw title strings without building menu entries.
                reportMenu.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }
}
