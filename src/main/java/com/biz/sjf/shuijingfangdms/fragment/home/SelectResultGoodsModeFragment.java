/*
 * Lets the user choose how to return goods, reusing the stock-check mode layout with new labels
 * and icons. Both options open the scanner in return mode and differ only in the "KEY_PARAMS2"
 * value. The second option shows only after the server confirms it for an SD login. A toolbar item
 * opens the return history.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.fragment.mine.HistoricRecordsDocumentsFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.ResultGoodsViewModl;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

/**
 * 退货-选择退货方式
 */

public class SelectResultGoodsModeFragment extends BaseLiveDataFragment<ResultGoodsViewModl> {

    /**
     * Return-mode values sent to the scanner as "KEY_PARAMS2".
     */
    public static final int RESULT_GOODS_MODE_ENTER = 1;
    public static final int RESULT_GOODS_MODE_OUT = 2;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ResultGoodsViewModl.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the stock-check mode layout, whose views are relabelled for returns below.
        return inflater.inflate(R.layout.home_select_mode_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.return_goods_select_mode);
        // Toolbar entry that opens the return history records page.
        mToolbar.getMenu().add(Menu.NONE,Menu.NONE,Menu.NONE,R.string.scan_code_out_history_data).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item ->{
            // Opens the history list filtered to the return type.
            FragmentParentActivity.startActivityWithInt(getBaseActivity(),HistoricRecordsDocumentsFragment.class,Config.SCAN_CODE_RETURN_GOODS);
            // Returns false after starting the history page.
            return false;
        });

        // 第二种方式默认隐藏，由接口结果决定是否显示
        findViewById(R.id.llNumberCheck).setVisibility(View.GONE);
        // Only SD logins ask the server about the second option. For other logins
        // no request is made here, so the option stays hidden.
        if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_SD){
            getBaseActivity().setProgressVisible(true);
            // The spinner shown before this call is hidden by the getSelectResultGoods observer.
            mViewModel.getSelectResultGoodsInfo();
        }
        // The description lines are made visible and both labels and top icons are replaced to fit
        // the return options.
        findViewById(R.id.tvScanCodeCheckDescribe).setVisibility(View.VISIBLE);
        TextView tvScanCodeCheck = findViewById(R.id.tvScanCodeCheck);
        tvScanCodeCheck.setText(R.string.return_goods_mode_subordinate);
        tvScanCodeCheck.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_return_goods_scan_enter_ic_selector),null,null);

        findViewById(R.id.tvNumberCheckDescribe).setVisibility(View.VISIBLE);
        TextView tvNumberCheck = findViewById(R.id.tvNumberCheck);
        tvNumberCheck.setText(R.string.return_goods_mode_sjf);
        tvNumberCheck.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_return_goods_scan_out_ic_selector),null,null);

        // Both options open the scanner for a return, and "KEY_PARAMS2" tells them apart.
        RxUtil.click(findViewById(R.id.llScanCodeCheck)).subscribe(o -> {
            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_RETURN_GOODS)
                    .putExtra("KEY_PARAMS2",RESULT_GOODS_MODE_ENTER)
                    .startActivity();
        });

        RxUtil.click(findViewById(R.id.llNumberCheck)).subscribe(o -> {

            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_RETURN_GOODS)
                    .putExtra("KEY_PARAMS2",RESULT_GOODS_MODE_OUT)
                    .startActivity();
        });

        mViewModel.getSelectResultGoods().observe(this,json ->{
            // The spinner is hidden for every result. Only a true value shows the second option;
            // false leaves it hidden.
            getBaseActivity().setProgressVisible(false);

            if (json.data){
                findViewById(R.id.llNumberCheck).setVisibility(View.VISIBLE);
            }
        });
    }
}
