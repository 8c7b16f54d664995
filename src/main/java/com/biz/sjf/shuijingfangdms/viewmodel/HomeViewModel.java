/*
 * Backs the home screen. It builds the menu from server-supplied labels and fetches home data,
 * unfinished tasks, stock-check targets, user info, unread-message counts, agent availability and
 * embedded BI tokens. Each fetch goes through BaseViewModel.submitRequest and posts into its own
 * MutableLiveData, with errors routed to sendError. The BI flow needs two calls in order: getToken
 * posts an access token to biToken, and a caller then passes it into getEmbedToken to fill biData.
 * messageAlert is throttled by the shared messageAlertTs timestamp and also broadcasts the unread
 * count over EventBus.
 */
package com.biz.sjf.shuijingfangdms.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.entity.BeginningCheckObjectEntity;
import com.biz.sjf.shuijingfangdms.entity.BiResponse;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.entity.HomeDataEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageAlertEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxEntity;
import com.biz.sjf.shuijingfangdms.entity.UserEntity;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageBoxRedCountEvent;
import com.biz.sjf.shuijingfangdms.model.MessageModel;
import com.biz.sjf.shuijingfangdms.model.TaskModel;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.util.Lists;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeViewModel extends BaseViewModel {

    /**
     * Set to today's date in dateFormat's year/month/day pattern whenever a message alert request
     * succeeds.
     */
    private String messageDate = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    //首页菜单数据
    public List<HomeAndMyMenuEntity> getMenu(List<String> data) {
        // Maps each label to an icon by comparing it with localized menu strings, so labels must
        // match the current locale's resources exactly. Unknown labels are dropped and input order
        // is kept. A null or empty list yields an empty list, and a duplicate label yields a
        // duplicate entry.
        List<HomeAndMyMenuEntity> listData = Lists.newArrayList();
        if (Lists.isNotEmpty(data)) {
            for (String key : data) {
                if (TextUtils.equals(key, getString(R.string.home_menu_scan_code_in))) {
                    // The plain scan-in label reuses the warehousing icon, just as the two
                    // inventory-check labels share one icon.
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_scan_code_warehousing_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_scan_code_out))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_scan_code_out_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_scan_code_warehousing))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_scan_code_warehousing_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_inventory_check))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_inventory_check_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_goods_allocation))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_goods_allocation_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_goods_ownership_transfer))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_goods_ownership_transfer_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_order_form_management))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_order_form_management_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_return_goods_management))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_return_goods_management_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_bar_code_source))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_bar_code_source_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_questionnaire_survey))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_questionnaire_survey_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_store_manage))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_store_manage_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_beginning_check))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_beginning_check_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_barcode_query))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_barcode_query_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_num_inventory_check))) {
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_inventory_check_ic_selector));
                } else if (TextUtils.equals(key, getString(R.string.home_menu_message_now))){
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.ic_message_now));
                } else if(TextUtils.equals(key, getString(R.string.fragment_group_buy))){
                    listData.add(new HomeAndMyMenuEntity(key, R.drawable.home_menu_group_buy));
                }
            }
        }
        return listData;
    }


    //获取首页数据
    private MutableLiveData<HomeDataEntity> homeData = new MutableLiveData<>();

    public MutableLiveData<HomeDataEntity> getHomeData() {
        return homeData;
    }


    public void getHomeDataInfo() {
        submitRequest(UserModel.getHomeDataInfo(), json -> {
            // A lost token is handed to isTokenLose with LoginActivity and the callback stops, so
            // neither homeData nor sendError is touched.
            if (json.isTokenLose()) {
                isTokenLose(json, LoginActivity.class);
                return;
            }
            // Posted before the success check, so observers also receive whatever data a failed
            // response carries, possibly null, alongside the error.
            homeData.postValue(json.data);
            if (!json.isOk()) {
                sendError(json);
            }
        });
    }

    public MutableLiveData<IncompleteTaskEntity> getIncompleteTaskEntity() {
        return incompleteTaskEntity;
    }

    public void getIncompleteTaskEntityInfo(int urlResId) {
        int type = 1;
        // Type 1 and a null third argument are fixed here, so only the endpoint resource varies
        // between calls.
        submitRequest(TaskModel.getIncompleteTaskEntity(urlResId, type, null), json -> {
            if (json.isOk()) {
                incompleteTaskEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    //未完成任务
    private MutableLiveData<IncompleteTaskEntity> incompleteTaskEntity = new MutableLiveData<>();

    //开始盘点中的获取待盘点对象列表
    private MutableLiveData<List<BeginningCheckObjectEntity>> beginningCheckObjectList = new MutableLiveData<>();

    public MutableLiveData<List<BeginningCheckObjectEntity>> getBeginningCheckObjectList() {
        return beginningCheckObjectList;
    }

    public void getBeginningCheckObjectListInfo() {
        submitRequest(TaskModel.getBeginningCheckObjectListInfo(), json -> {
            if (json.isOk()) {
                beginningCheckObjectList.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    //获取内嵌BI数据
    private MutableLiveData<BiResponse> biData = new MutableLiveData<>();

    public MutableLiveData<BiResponse> getBiData() {
        return biData;
    }

    public void getEmbedToken(String accessToken, String type, String vendor, String visitor) {
        // BiResponse is judged by its own status field rather than isOk, and on failure only its
        // msg text goes to sendError.
        submitRequest(TaskModel.getEmbedToken(accessToken, type, vendor, visitor), model -> {
            // 200 状态码表示成功
            if (model.status == 200) {
                biData.postValue(model);
            } else {
                sendError(model.msg);
            }

        });
    }

    /**
     * 获取 BI access token
     */
    public MutableLiveData<String> biToken = new MutableLiveData<>();

    public void getToken() {
        // Must succeed before getEmbedToken can be given a real access token, since biToken is the
        // only place that token is published.
        submitRequest(TaskModel.getToken(), json -> {
            if (json.isOk()) {
                biToken.postValue(json.data);
            } else {
                sendError(json.msg);
            }
        });
    }

    // 用户信息实体
    private MutableLiveData<UserEntity> userEntity = new MutableLiveData<>();

    public MutableLiveData<UserEntity> getUserEntity() {
        return userEntity;
    }

    // 获取用户信息
    public void getUserEntityInfo() {
        submitRequest(UserModel.getUserEntityInfo(), json -> {
            if (json.isOk()) {
                // The singleton's login info is updated before posting, so observers reacting to
                // userEntity already see the new values in UserModel.
                UserModel.getInstance().setLoginInfo(json.data);
                userEntity.postValue(json.data);
            } else {
                sendError(json);
            }
        });
    }

    public MutableLiveData<MessageAlertEntity> messageAlert = new MutableLiveData<>();

    /**
     * Time in milliseconds of the last accepted messageAlert call. Because it starts at 0, the
     * first call always passes the throttle.
     */
    private long messageAlertTs;

    public void messageAlert() {
        // Calls within ten seconds of the last accepted one are dropped. With messageAlertTs at
        // 50000, a call at 55000 returns because 60000 > 55000, while a call at 60000 proceeds
        // because the comparison is strict.
        if (messageAlertTs + 1000 * 10 > System.currentTimeMillis()) return;
        messageAlertTs = System.currentTimeMillis();
        // The message box request reports nothing on failure. On success with data it only
        // broadcasts the unread total as a MessageBoxRedCountEvent.
        submitRequest(MessageModel.messageBox(""), json -> {
            if (json.isOk()) {
                if (json.data != null) {
                    MessageBoxEntity messageBoxEntity = json.data;
                    EventBus.getDefault().post(new MessageBoxRedCountEvent(messageBoxEntity.getTotalNotReadNum()));
                }
            }
        });

        // Of the two requests, only this one reports failures through sendError.
        submitRequest(MessageModel.messageAlert(), json -> {
            if (json.isOk()) {
                messageDate = dateFormat.format(System.currentTimeMillis());
                messageAlert.postValue(json.data);
            } else {

                sendError(json);
            }
        });
    }

    //是否显示经销商和客服信息
    private MutableLiveData<Boolean> customerLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getCustomerLiveData() {
        return customerLiveData;
    }

    public void getAgentList(HashMap<String, Object> map) {
        submitRequest(TaskModel.getAgentList(map), json -> {
            // The response is used whether or not it succeeded: a null or empty agent list posts
            // false, and any entry posts true.
            boolean isShow = json.data != null && json.data.size() > 0;
            customerLiveData.postValue(isShow);
        });
    }
}
