/*
 * Shows the current-period inventory for one dealer as a list under a summary header. On attach it
 * reads the dealer from the host activity's intent. initView then builds the adapter and header
 * and observes the view model's LiveData. search() asks the view model to fetch data for the
 * dealer's agentCode, and the observer fills the header and replaces the list rows.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * <p>Description:本期库存 <p>
 */
public class ThisInventoryFragment extends BaseListFragment<ThisInventoryViewModel> {

    /**
     * Header views, assigned in initHeader and written by the LiveData observer on each result.
     */
    private TextView mTvTotalInventory;
    private TextView mTvInventoryTime;

    /**
     * Dealer passed under "KEY_DATA"; it stays null when the intent lacks it.
     */
    DealerEntity entity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ThisInventoryViewModel.class);
        entity = getIntent().getParcelableExtra("KEY_DATA");
    }

    @Override
    protected void initView() {
        setTitle(R.string.reports_form_menu_this_inventory);
        addItemDecorationLine(mRecyclerView);

        // Each row binds the product name and its store count from one ProductStoreListEntity.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ThisInventoryEntity.ProductStoreListEntity>(R.layout.reports_form_this_inventory_item, (helper, item) -> helper
                .setText(R.id.tvGoodsName, item.getProductName())
                .setText(R.id.tvGoodsNum, item.getProductStore()))
        );
        // Must run after mAdapter is assigned, because initHeader adds the header view to
        // mAdapter.
        initHeader();
        mAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {

        });

        // The spinner stays until the observer receives a result, null included.
        getBaseActivity().setProgressVisible(true);

        // The whole list arrives in one response, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadMore(false);

        mViewModel.getThisInventoryEntityList().observe(this, (ThisInventoryEntity entity) -> {
            // Progress and refresh are stopped before the null check, so a null result does not
            // leave either spinner running.
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            if (entity == null) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                return;
            }
            // For example, label text followed by an allStore of 120 gives the label with 120
            // appended.
            mTvTotalInventory.setText(getString(R.string.enter_out_forms_this_inventory) + entity.getAllStore());
            mTvInventoryTime.setText(entity.getDate());

            mAdapter.setNewData(entity.getProductStoreList());
        });

    }

    private void initHeader() {
        View headView = View.inflate(getContext(), R.layout.reports_form_this_inventory_header, null);
        mTvTotalInventory = headView.findViewById(R.id.tvTotalInventory);
        mTvInventoryTime = headView.findViewById(R.id.tvInventoryTime);

        mAdapter.addHeaderView(headView);
    }


    @Override
    public void search() {
        super.search();
        // Falls back to an empty code when no dealer was passed.
        String dealerCode = "";
        if (entity != null) {
            dealerCode = entity.agentCode;
        }
        // The result is delivered through the LiveData observed in initView.
        mViewModel.getThisInventoryEntityListInfo(dealerCode);
    }
}
