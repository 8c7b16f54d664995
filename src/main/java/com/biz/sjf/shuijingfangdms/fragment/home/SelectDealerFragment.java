/*
 * Lists dealers for a stock check, fetched through the view model with the base class's filter.
 * Tapping a dealer asks the server to lock its stock and then shows the time limit. Confirming the
 * dialog opens product selection in count mode for that dealer. An error code of "-2" wipes all
 * saved stock-check counts. Incomplete-task and product-removal events close the page.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.event.RemoveSalePorductEvent;
import com.biz.sjf.shuijingfangdms.viewmodel.CheckGoodsViewModl;
import com.biz.util.DialogUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Maps;
import com.biz.util.RxUtil;
import com.blankj.utilcode.util.SPUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 选择经销商页面
 */

public class SelectDealerFragment extends BaseSearchListFragment<CheckGoodsViewModl> {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(CheckGoodsViewModl.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.scan_code_select_dealer);

        // Rows are separated by a divider line, with 32 passed to the base helper.
        addItemDecorationLine(mRecyclerView, 32);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<DealerEntity>(R.layout.common_two_tv_iocn_item,(helper, item) -> {
            helper.setText(R.id.tv1,getString(R.string.dealer_name)+item.agentName);
            helper.setText(R.id.tv2,getString(R.string.dealer_code)+item.agentCode);
            RxUtil.click(helper.itemView).subscribe(o -> jump(item,helper.getLayoutPosition()));
        }));
        mRefreshLayout.setEnableRefresh(true);

        mViewModel.getDealerList().observe(this, list -> {
            handleCallback(list);
        });
    }

    private void jump(DealerEntity dealer,int position){
        // Reads every saved stock-check entry. A null result is treated as an empty map, so the
        // flag below is "0".
        Map<String,?> all = SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").getAll();
        if (all == null){
            all = Maps.newHashMap();
        }
        setProgressVisible(true);
        // 本地有未提交的盘库数据时传 "1"
        mViewModel.lockSaleProduct(dealer, all.isEmpty() ? "0" : "1", (minutes, dealerEntity) -> {
                 // The spinner is hidden once the lock callback returns.
                 setProgressVisible(false);
                 String msg = "";
                // Chooses the dialog text from the minutes returned. Example: "45" gives the
                // remaining-time message with 45 minutes, while an empty value or exactly "120"
                // gives the full 120-minute lock warning.
                if (!TextUtils.isEmpty(minutes)
                        && !TextUtils.equals(minutes, "120")){
                    msg ="盘库还未完成，请在"+minutes+"分钟内完成并提交";
                }else{
                    msg = "盘库操作会进行锁库，请在120分钟内完成并提交，否则本次盘库数据失效";
                }
                DialogUtil.createDialogView(getBaseActivity(), msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                                    // Confirming opens goods selection in count mode, using the
                                    // agent code from the callback's dealer.
                                    IntentBuilder.Builder()
                                            .putExtra("KEY_PARAMS1", SelectCheckGoodsFragment.SELECT_CHECK_GOODS_MODE_NUM)
                                            .putExtra("KEY_CODE", dealerEntity.agentCode)
                                            .startParentActivity(getActivity(), SelectCheckGoodsFragment.class);
                    }
                },R.string.common_confirm2,false);
        });
    }

    @Override
    public void error(String ex, String message) {
        super.error(ex, message);
        // When the error code is "-2", every locally saved stock-check count is discarded.
        if (TextUtils.equals(ex,"-2")){
            SPUtils.getInstance("NUM_CHECK_INVENTORY_SP_NAME").clear();
        }

    }

    @Override
    public void search() {
        super.search();
        // Searches with the base class's filter object rather than the typed key alone.
        mViewModel.inventoryDealerList(uploadFilter);
    }

    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent event){
        // Closes the page when the event reports a negative count.
        if (event.getAllNum() < 0){
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(RemoveSalePorductEvent event){
        // Any product-removal event closes this page.
        if (event != null){
            finish();
        }
    }
}
