/*
 * Shows the live gift-product stock list for a dealer inside ThisInventoryNowMainFragment. It
 * shares ThisInventoryViewModel with that parent and writes its header text into views that live
 * in the parent's layout. search() hands the query to the view model, and the
 * thisInventoryGiftList observer then fills both the parent's header and this list.
 * Pull-to-refresh is the only way to reload, because load-more is switched off.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel;
import com.biz.util.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ThisInventoryGiftNowFragment extends BaseListFragment<ThisInventoryViewModel> {
    private LinearLayout listHeadLayout;//需要加载头的layout

    private TextView mTvTotalInventory;

    private TextView mTvInventoryTime;
    private TextView mTvInventoryType;

    /**
     * The dealer is stored in the arguments under "KEY_DATA".
     */
    public static ThisInventoryGiftNowFragment newInstance(DealerEntity dealer) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_DATA", dealer);
        ThisInventoryGiftNowFragment fragment = new ThisInventoryGiftNowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the parent fragment's view model, so this list and the parent read and write the
        // same query state and LiveData.
        initParentFragmentViewModel(ThisInventoryViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        // The drawer is checked only when the parent is ThisInventoryNowMainFragment; closing it
        // returns false, and in every other case the base class handles back.
        if (getParentFragment() instanceof ThisInventoryNowMainFragment) {
            ThisInventoryNowMainFragment fragment = (ThisInventoryNowMainFragment) getParentFragment();
            if (fragment.getDrawerLayout().isDrawerOpen(GravityCompat.END)) {
                fragment.getDrawerLayout().closeDrawer(GravityCompat.END);
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void initView() {
        listHeadLayout = findViewById(R.id.listHeadLayout);
        addItemDecorationLine(mRecyclerView);
        //初始化adapter
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ThisInventoryEntity.ProductStoreListBean>(R.layout.reports_form_this_store_now_gift_item, (holder, bean) -> {
            // Stripes the rows: odd adapter positions (1, 3, …) get color_f6f6f6 and even ones are
            // transparent. Both branches set a color, so a recycled holder never keeps its old
            // one.
            if (holder.getAdapterPosition() % 2 == 1) {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.color_f6f6f6));
            } else {
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.color_transparent));
            }
            // A null name becomes empty, so a product with no name and code "A1" shows "\n(A1)".
            holder.setText(R.id.tvGoodsName, (bean.productName == null ? "" : bean.productName) + "\n(" + bean.productCode + ")");

            View bottomLayout = holder.getView(R.id.bottomLayout);
            View line = holder.getView(R.id.line);
            // The sample row and its divider are shown only when the bean has a sample and
            // Config.isSD() is true; otherwise both are hidden, which resets recycled holders.
            if (bean.sample == null || !Config.isSD()) {
                bottomLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                holder.setText(R.id.tvStoreContZC1, bean.sample.box + "");
                holder.setText(R.id.tvStoreContZC2, bean.sample.cas + "");
            }

            holder.setText(R.id.tvStoreCont1, bean.box + "");
            holder.setText(R.id.tvStoreCont2, bean.cas + "");

        }));
        // Runs after the adapter is set, and needs the parent fragment's view to exist already.
        initHeader();//加载头部
        mAdapter.setOnItemClickListener((adapter, view, position) -> {

        });

        mRefreshLayout.setEnableLoadMore(false);
        // Every emission hides progress and ends the refresh first. A null response shows a toast,
        // and a response that is not ok leaves the header and list as they were.
        mViewModel.thisInventoryGiftList.observe(this, jsonResponse -> {
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            if (jsonResponse == null) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                return;
            }
            if (jsonResponse.isOk()) {
                mTvTotalInventory.setText(jsonResponse.data.agentCode + "-" + (jsonResponse.data.agentName == null ? "" : jsonResponse.data.agentName));//本店总库存
                // Detail name, four spaces, then 启用 when status is 1 or 禁用 for any other value.
                mTvInventoryType.setText((jsonResponse.data.agentDetailName != null ? jsonResponse.data.agentDetailName : "") + "    " + (jsonResponse.data.status == 1 ? "启用" : "禁用"));//库存类型
                mTvInventoryTime.setText("赠品酒实时可用库存 " + jsonResponse.data.allStore);//赠品时间：实时可用库存
                mAdapter.setNewData(jsonResponse.data.getProductStoreList());
            }

        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts again from page 1 before searching.
                pageName = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageName++;
                search();
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initHeader() {
        // The three header text views are looked up in the parent's view, not this fragment's.
        // listHeadLayout is cleared first so the gift header never stacks.
        View fragmentView = getParentFragment().getView();
        mTvTotalInventory = fragmentView.findViewById(R.id.tvTotalInventory);
        mTvInventoryTime = fragmentView.findViewById(R.id.tvInventoryTime);
        mTvInventoryType = fragmentView.findViewById(R.id.tvInventoryType);
        View view = View.inflate(getContext(), R.layout.reports_form_this_store_now_gift_header, null);
        listHeadLayout.removeAllViews();
        listHeadLayout.addView(view);
    }

    @Override
    public void search() {
        // The result comes back through the thisInventoryGiftList observer set up in initView.
        mViewModel.search();
    }

}
