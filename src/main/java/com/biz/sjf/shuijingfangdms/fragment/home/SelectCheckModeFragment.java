/*
 * Shows the two ways to run a stock check and routes to the matching page. Scan mode opens the
 * scanner activity for a stock check. Count mode opens product selection in count mode and closes
 * this page. A toolbar item opens the stock-check history. Delete-scan, submit-error and inventory
 * events each close the page.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.event.DeleteScanCodeEvent;
import com.biz.sjf.shuijingfangdms.event.InventoryEvent;
import com.biz.sjf.shuijingfangdms.event.SubmitCodeErrorEvent;
import com.biz.sjf.shuijingfangdms.fragment.mine.HistoricRecordsDocumentsFragment;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 盘库-选择盘库方式
 */

public class SelectCheckModeFragment extends BaseLiveDataFragment {
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the shared select-mode layout, which the return flow also inflates and relabels.
        return inflater.inflate(R.layout.home_select_mode_fragment,container,false);
    }

    @Subscribe
    public void onMessageEvent(DeleteScanCodeEvent event){
        // Any delete-scan event closes this page.
        if (event != null){
            finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.inventory_check_select_mode);

        // Toolbar entry that opens the stock-check history records page.
        mToolbar.getMenu().add(R.string.scan_code_out_history_data).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item ->{

            // Opens the history list filtered to the stock-check type.
            FragmentParentActivity.startActivityWithInt(getBaseActivity(),HistoricRecordsDocumentsFragment.class,Config.SCAN_CODE_CHECK);


            // Returns false after starting the history page.
            return false;
        });
        // Scan mode opens the scanner for a stock check, the same type
        // SelectCheckGoodsFragment sends after saving in scan mode.
        RxUtil.click(findViewById(R.id.llScanCodeCheck)).subscribe(o -> {
            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_CHECK)
                    .startActivity();
        });

        RxUtil.click(findViewById(R.id.llNumberCheck)).subscribe(o -> {
            // Count mode hands over the count-mode constant and then closes this chooser, unlike
            // scan mode, which leaves it open.
            FragmentParentActivity.startActivityWithInt(getBaseActivity(),SelectCheckGoodsFragment.class,SelectCheckGoodsFragment.SELECT_CHECK_GOODS_MODE_NUM);
            finish();
        });
    }

    @Subscribe
    public void onMessageEvent(SubmitCodeErrorEvent event){
        // Any submit-error event closes this page.
        if (event != null){
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(InventoryEvent event){
        // Any inventory event closes this page.
        if (event != null){
            finish();
        }
    }
}
