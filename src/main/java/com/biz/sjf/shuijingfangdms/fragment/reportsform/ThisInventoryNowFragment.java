/*
 * Shows the real-time stock list for the current dealer. Each row shows a product's name and code,
 * its stock, its availability difference and two yes/no flags. A summary of agent, status and
 * total stock goes into text views found in the parent fragment's view. Data comes from
 * ThisInventoryViewModel, obtained through the parent fragment, whose thisInventoryList result is
 * observed here. A pull-to-refresh, started automatically once the view is built, calls search(),
 * which asks the view model to load. The parent sets the view model's filters and owns the filter
 * drawer, which the back key closes first here.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.ThisInventoryEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 当期实时库存
 */
public class ThisInventoryNowFragment extends BaseListFragment<ThisInventoryViewModel> {

    /**
     * Holds this list's own column header row, rebuilt by initHeader().
     */
    private LinearLayout listHeadLayout;

    /**
     * Summary text views that live in the parent's view, not this fragment's; initHeader() assigns
     * them before the list result observer can write to them.
     */
    private TextView mTvTotalInventory,mTvInventoryTime,mTvInventoryType;

    public static ThisInventoryNowFragment newInstance(Bundle args) {
        ThisInventoryNowFragment fragment = new ThisInventoryNowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the view model through the parent fragment rather than creating one, so the status
        // and agentCode the parent sets feed the searches this list observes.
        initParentFragmentViewModel(ThisInventoryViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        // When hosted by the main fragment with its filter drawer open, back only closes the
        // drawer and returns false; otherwise the base fragment decides.
        if(getParentFragment() instanceof ThisInventoryNowMainFragment){
            ThisInventoryNowMainFragment fragment = (ThisInventoryNowMainFragment)getParentFragment();
            if(fragment.getDrawerLayout().isDrawerOpen(Gravity.END)){
                fragment.getDrawerLayout().closeDrawer(Gravity.END);
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {

        listHeadLayout = findViewById(R.id.listHeadLayout);

        addItemDecorationLine( mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter< ThisInventoryEntity.ProductStoreListBean>(R.layout.reports_form_this_store_now_item,(holder, item)->{
            // Rows are recycled, so both branches set a colour; with only the grey branch a reused
            // even row would stay grey. Positions 1, 3, 5 are grey and 0, 2, 4 transparent.
            if(holder.getAdapterPosition()%2==1){//奇数行
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.color_f6f6f6));
            }else{//偶数行
                holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.color_transparent));
            }
             // Name and code sit on two lines, e.g. name A and code X1 give "A\n(X1)"; a null name
             // becomes empty.
             holder.setText(R.id.tvGoodsName,(item.productName == null ? "" : item.productName) + "\n(" + item.productCode + ")");
            //1箱2盒
            String productStore = item.productStore == null?"":item.productStore;
            // Uses the same unit split as the difference column below; a value in one unit only,
            // such as "3盒", stays on one line.
            String productStoreText = productStore.contains("箱") && productStore.contains("盒") ? productStore.replace("箱","箱\n"):productStore;
            holder.setText(R.id.tvStoreCont, productStoreText);

            //1箱2盒
            String availStoreOffset = item.availStoreOffset == null?"":item.availStoreOffset;
            // Breaks after 箱 when both units are present, e.g. "1箱2盒" becomes "1箱\n2盒".
            String availStoreOffsetText = availStoreOffset.contains("箱") && availStoreOffset.contains("盒") ? availStoreOffset.replace("箱","箱\n"):availStoreOffset;

            // A real difference is highlighted in 9C2C2D, while an empty value or a lone "-" means
            // no difference and uses the normal 111111. Setting the colour in both cases matters
            // because rows are recycled.
            if(!TextUtils.isEmpty(availStoreOffsetText) && !"-".equals(availStoreOffsetText)) {
                holder.setTextColor(R.id.tvStoreChangeCont, holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }else{
                holder.setTextColor(R.id.tvStoreChangeCont, holder.itemView.getResources().getColor(R.color.color_111111));
            }
            holder.setText(R.id.tvStoreChangeCont,availStoreOffsetText);

            // Only the exact text "是" highlights the suggestion; null or any other text stays in
            // the normal colour.
            if( "是".equals(item.suggestInvetory)){
                holder.setTextColor(R.id.tvStoreProposal, holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }else{
                holder.setTextColor(R.id.tvStoreProposal, holder.itemView.getResources().getColor(R.color.color_111111));
            }
            holder.setText(R.id.tvStoreProposal, item.suggestInvetory == null? "":item.suggestInvetory);

            // The colouring is inverted here: "是" is normal and anything else, null included, is
            // highlighted.
            if("是".equals(item.quarterInvetory) ){
                holder.setTextColor(R.id.tvStoreMonth,holder.itemView.getResources().getColor(R.color.color_111111));
            }else{
                holder.setTextColor(R.id.tvStoreMonth,holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }
            holder.setText(R.id.tvStoreMonth, item.quarterInvetory  == null ?"":item.quarterInvetory);
        }));

        // Must run after listHeadLayout is found and before the observer below, which writes into
        // the summary views initHeader() assigns.
        initHeader();

        mAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {

        });

        // Load-more is off, so the load-more listener below does not fire and each result replaces
        // the whole list through setNewData().
        mRefreshLayout.setEnableLoadMore(false);
        mViewModel.thisInventoryList.observe(this,json ->{
            // Progress and refresh are stopped before the result is checked, so they also end on a
            // null result.
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            if(json == null){
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                return;
            }
            // A result that is not ok leaves the summary and the list unchanged.
            if(json.isOk()){
                mTvTotalInventory.setText(json.data.agentCode + "-" + (json.data.agentName == null ? "" : json.data.agentName));
                // Status 1 shows 启用; any other value shows 禁用.
                mTvInventoryType.setText((json.data.agentDetailName == null ? "" : json.data.agentDetailName) + "    " + (json.data.status == 1 ? "启用" : "禁用"));
                mTvInventoryTime.setText("正品酒实时可用库存 " + json.data.allStore);
                mAdapter.setNewData(json.data.getProductStoreList());
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull resets pageName to 1 before searching.
                pageName = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageName ++;
                search();
            }
        });
        // autoRefresh plays the refresh and calls the listener above, so the first search runs as
        // soon as the view is set up.
        mRefreshLayout.autoRefresh();
    }

    private void initHeader() {

        // Needs the parent's view to exist already; it does, since the parent adds this fragment
        // from its own onViewCreated().
        View summaryLayout = getParentFragment().getView().findViewById(R.id.listHeadLayout);
        mTvTotalInventory = summaryLayout.findViewById(R.id.tvTotalInventory);
        mTvInventoryTime = summaryLayout.findViewById(R.id.tvInventoryTime);
        mTvInventoryType = summaryLayout.findViewById(R.id.tvInventoryType);

        // Column titles go into this fragment's own header row; removeAllViews() keeps a rebuilt
        // view from holding two headers.
        View headerView = View.inflate(getContext(), R.layout.reports_form_this_store_now_header,null);

        View tvStoreChangeCont = headerView.findViewById(R.id.tvStoreChangeCont);
        // Tapping either of these two column titles explains that column through error().
        tvStoreChangeCont.setOnClickListener(v->{
            error("最近一次扫码盘库未盘到的货物被扫码出库产生的差异");
        });


        View tvStoreProposal = headerView.findViewById(R.id.tvStoreProposal);

        tvStoreProposal.setOnClickListener(v->{
            error("可用库存差异数量≠0时，建议盘库会显示“是”");
        });

        listHeadLayout.removeAllViews();
        listHeadLayout.addView(headerView);
    }


    @Override
    public void search() {
        // Unlike the parent's search(), this does not show the progress indicator.
        mViewModel.search();
    }
}
