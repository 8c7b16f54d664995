/*
 * Builds the personal menu page's entries from an array of titles and backs that page's logout and
 * profile-refresh requests. getMenu matches each title against string resources and picks an icon
 * for it. For several entries it keeps, retitles or drops the entry according to the logged-in
 * object type read from UserModel. logout and getUserEntityInfo send requests through
 * submitRequest and hand their results to observers through the two LiveData fields.
 * getUserEntityInfo writes the fetched user back into UserModel, so a getMenu call made after it
 * reads the refreshed object type.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.util.Lists;
import com.blankj.utilcode.util.SPUtils;

import java.util.List;

public class MineViewModel extends BaseViewModel {
    /**
     * Receives the raw logout response, posted whether the server reported success or not, so
     * observers must check its status themselves.
     */
    private MutableLiveData<ResponseJson<Boolean>> logout = new MutableLiveData<>();
    /**
     * Receives only successful profile results; a failure goes to sendError and leaves the last
     * value in place.
     */
    private MutableLiveData<UserEntity> userEntity = new MutableLiveData<>();
    /**
     * Walks the titles in input order and appends at most one entry per title, so the result keeps
     * that order. Titles matching no branch are skipped, a null array yields an empty list and a
     * repeated title yields a repeated entry. For example, with the XS type the input [my out,
     * salesman check record, allocation record] yields three entries, the first titled by
     * mine_menu_dealer_out. With the SD type the same input yields only the my-out entry, under
     * its own title.
     */
    public List<HomeAndMyMenuEntity> getMenu(String[] menu) {
        List<HomeAndMyMenuEntity> list = Lists.newArrayList();
        if (null != menu) {
            for (String key : menu) {
                if (TextUtils.equals(key, getString(R.string.mine_menu_my_order))) {
                    switch (UserModel.getInstance().getLoginInfo().getObjType()) {
                        case Config.OBJ_TYPE_SD: {

                            break;
                        }
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_out))) {
                    // The XS type keeps this entry but shows the mine_menu_dealer_out string as its
                    // title. Every other type shows the key itself.
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                        list.add(new HomeAndMyMenuEntity(getString(R.string.mine_menu_dealer_out), R.drawable.mine_menu_my_out_ic_selector));
                    } else {
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_my_out_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_warehousing))) { //我的入库(经销商)
                    // Same retitling rule as the my-out entry: XS gets the dealer warehousing
                    // title, and every other type keeps the key.
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                        list.add(new HomeAndMyMenuEntity(getString(R.string.mine_menu_dealer_warehousing), R.drawable.mine_menu_my_warehousing_ic_selector));
                    } else {
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_my_warehousing_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_warehousing_ing))) { //未完成的入库任务
                    // This is the reverse of the neighbouring rules: the XS type loses this entry
                    // entirely, and every other type gets it.
                    if (UserModel.getInstance().getLoginInfo().getObjType() != Config.OBJ_TYPE_XS) {
                        // The title comes from the same resource the key matched, so it equals the
                        // key.
                        list.add(new HomeAndMyMenuEntity(getString(R.string.mine_menu_my_warehousing_ing), R.drawable.mine_menu_my_warehousing_ing_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_return_goods))) { //收货
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                        list.add(new HomeAndMyMenuEntity(getString(R.string.mine_menu_dealer_return_goods), R.drawable.mine_menu_my_return_goods_ic_selector));
                    } else {
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_my_return_goods_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_traceability))) { //追溯记录
                    // Every type gets this entry, and it reuses the check-record icon rather than
                    // one of its own.
                    list.add(new HomeAndMyMenuEntity(getString(R.string.mine_menu_my_traceability), R.drawable.mine_menu_check_record_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_check_record))) { //验货记录
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_check_record_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_check_record_salesman))) { // 验货记录(业务员)
                    // Only the XS type gets this entry. Any other type drops it.
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_check_record_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_allocation_record))) { //调拨记录
                    // Every type except SD gets this entry.
                    if (UserModel.getInstance().getLoginInfo().getObjType() != Config.OBJ_TYPE_SD) {
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_allocation_record_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_goods_ownership_transfer))) { //货权转移
                    // Only the SD and XS types get this entry; every other type drops it.
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_SD || UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) { //通路/经销商
                        list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_goods_ownership_transfer_ic_selector));
                    }
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_address_list))) { //地址簿
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_address_list_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_message_center))) { //消息中心
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.mine_menu_message_center_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.mine_service_online))) { //客服中心
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.vector_service));
                } else if (TextUtils.equals(key, getString(R.string.mine_settings_customer_service))) { //客服热线
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.vector_phone));
                } else if (TextUtils.equals(key, getString(R.string.mine_menu_my_group_by_order))) {//我的拼单
                    list.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_group_buy));
                } else if (TextUtils.equals(key, getString(R.string.mine_settings_device_id))) {
                    // Unlike its neighbours, this entry takes its icon from mipmap rather than
                    // drawable.
                    list.add(new HomeAndMyMenuEntity(key, R.mipmap.ic_device_num));
                }
            }
        }
        return list;
    }

    public MutableLiveData<ResponseJson<Boolean>> getLogout() {
        return logout;
    }

    /**
     * The callback runs for both success and failure, so the stored token is cleared and the
     * response is posted either way.
     */
    public void logout() {
        submitRequest(UserModel.logout(), lo -> {
            // The token is cleared before posting, so an observer reacting to the logout value
            // already finds the preference overwritten.
            SPUtils.getInstance().put("USER_TOKEN", "");
            logout.postValue(lo);
        });
    }

    public MutableLiveData<UserEntity> getUserEntity() {
        return userEntity;
    }

    public void getUserEntityInfo() {
        submitRequest(UserModel.getUserEntityInfo(), json -> {
            if (json.isOk()) {
                // UserModel is updated before the value is posted, so observers and any later
                // getMenu call read the new login info.
                UserModel.getInstance().setLoginInfo(json.data);
                userEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }
}
