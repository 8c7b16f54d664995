/*
 * Shows one dealer's physical stock as a product list, under a header with the total, the data's
 * date and a tab that hands over to the available-stock fragment. This mirrors the available-stock
 * screen but uses a different header layout, total label and inventory kind. The flow is the same:
 * arguments, then onAttach, then initView wiring the header, adapter and observer, then lazyLoad
 * or search firing the request whose LiveData result refills the header and list.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.base.BaseLazyFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseLazyListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;

public class PhysicalInventoryFragment extends BaseLazyListFragment<ThisInventoryViewModel> {
    /**
     * Null-tolerant: a missing dealer becomes an empty code in search.
     */
    DealerEntity entity;

    public static PhysicalInventoryFragment newInstance(DealerEntity entity) {
        Bundle args = new Bundle();
        // Stored under the key that onAttach reads back.
        args.putParcelable("KEY_DATA", entity);
        PhysicalInventoryFragment fragment = new PhysicalInventoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keyed by this class's name, which also serves as the fragment tag the tab switch looks
        // up.
        initViewModel(ThisInventoryViewModel.class, getClass().getName());
        entity = getArguments().getParcelable("KEY_DATA");
    }

    @Override
    protected void initView() {
        //添加分割线
        addItemDecorationLine(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ThisInventoryEntity.ProductStoreListEntity>(R.layout.reports_form_this_inventory_item, (holder, item) -> {
            holder
                    .setText(R.id.tvGoodsName, item.getProductName())
                    .setText(R.id.tvGoodsNum, item.getProductStore());
        }));
        // Must run before observe, since a delivered value is written straight into the TextViews
        // this call assigns.
        initHeader();
        mAdapter.setOnItemClickListener((adapter, view, i) -> {

        });
        getBaseActivity().setProgressVisible(true);
        // No load-more: each response carries the full product list.
        mRefreshLayout.setEnableLoadMore(false);
        mViewModel.getThisInventoryEntityList().observe(this, value -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            // A null response only raises a toast after the loading state is cleared; the earlier
            // data stays on screen.
            if (value == null) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                return;
            }
            mTvTotalInventory.setText("实时实物总库存" + value.getAllStore());
            mTvInventoryTime.setText(value.getDate());
            // setNewData swaps in the whole list.
            mAdapter.setNewData(value.getProductStoreList());
        });
    }

    private TextView mTvTotalInventory;
    private TextView mTvInventoryTime;

    private void initHeader() {
        LinearLayout mLLHeader = findViewById(R.id.linear_layout);
        View headerView = View.inflate(getContext(), R.layout.reports_form_this_inventory_header, null);
        mTvTotalInventory = headerView.findViewById(R.id.tvTotalInventory);
        mTvInventoryTime = headerView.findViewById(R.id.tvInventoryTime);
        RxUtil.click(headerView.findViewById(R.id.tabView2)).subscribe(o -> {
            Fragment current = getActivity().getSupportFragmentManager().findFragmentByTag(getClass().getName());
            // Relies on the host having added the sibling under its class name as tag. The
            // transaction hides this fragment and shows the sibling without rebuilding either.
            Fragment availableFragment = getActivity().getSupportFragmentManager().findFragmentByTag(AvailableInventoryFragment.class.getName());
            getActivity().getSupportFragmentManager().beginTransaction().hide(current).show(availableFragment).commitAllowingStateLoss();
            // Triggers the sibling's fetch after showing it; a missing sibling fails the
            // instanceof test and is skipped.
            if (availableFragment instanceof BaseLazyFragment) {
                ((BaseLazyFragment) availableFragment).lazyLoad();
            }
        });
        // Inserted first so the header sits above the existing children.
        mLLHeader.addView(headerView, 0);
    }

    @Override
    public void search() {
        super.search();
        String dealerCode = entity == null ? "" : entity.agentCode;
        // The second argument asks for physical stock, where the sibling asks for available stock.
        mViewModel.getThisInventoryEntityListInfo(dealerCode, "实物库存");
    }

    @Override
    public void lazyLoad() {
        search();
    }
}
