/*
 * A dealer picker that loads dealers page by page into a pull-to-refresh list, with a filter
 * fragment in a right-hand drawer, and opens a follow-up screen for the tapped dealer. Refresh
 * sets pageName to 1 and load-more raises it; both call search(), which builds the request map
 * from the view model's type, status and keyword. The view model posts results to LiveData, and
 * handleCallback either replaces the list (page 1) or appends to it. A SelectCommercialFilterEvent
 * closes the drawer and starts a page-1 reload, and error() steps a failed load-more's page back.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.EnterOutFormsMainFragment;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.ThisInventoryActivity;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectCommercialTenantFragment extends BaseDrawerFragment<SelectCommercialTenantViewModel> {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter mAdapter;
    private SelectCommercialFilterFragment selectCommercialFilterFragment;
    /**
     * Current 1-based page, shared by the refresh and load-more listeners, search(), error() and
     * handleCallback(); page 1 means the adapter's data is replaced rather than appended to.
     */
    protected int pageName = 1;
    /**
     * Reused for every request and cleared at the start of search(), so a filter removed since the
     * last call is not sent again.
     */
    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    /**
     * Rows asked for per page; a reply shorter than this is taken as the last page and turns
     * load-more off.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Launch type read from the intent's KEY_TYPE (0 when absent); it picks the screen a dealer
     * tap opens.
     */
    int type;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created here, before onViewCreated reads mViewModel, and its error
        // LiveData is observed so failures reach error().
        initFragmentViewModel(SelectCommercialTenantViewModel.class);
        observeErrorLiveData(mViewModel);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open filter drawer and stops there; only with the drawer closed does back
        // go to the base handling.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)){
            mDrawerLayout.closeDrawer(Gravity.END);
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getActivity().getIntent().getIntExtra("KEY_TYPE",0);

        setTitle("选择客户");
        // Menu id 1 is the id the click listener below checks to toggle the drawer.
        mToolbar.getMenu().add(Menu.NONE, 1, Menu.NONE, "查询").setIcon(R.drawable.vector_toolbar_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                if (mDrawerLayout.isDrawerOpen(Gravity.END)){
                    mDrawerLayout.closeDrawer(Gravity.END);
                    return false;
                }
                mDrawerLayout.openDrawer(Gravity.END);
            }
            return false;
        });

        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout =  findViewById(R.id.refreshLayout);

        addItemDecorationLine(mRecyclerView, Utils.dip2px(12));
        // Each row shows "agentName(agentCode)", for example name X and code 001 give "X(001)";
        // the category label is hidden when empty, and the status text shows the enabled wording
        // only for agentStatus 1, any other value the disabled one.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<DealerEntity>(R.layout.item_select_commercial_tenant_layout, (holder, entity) -> {
            holder.setText(R.id.tvTitle, (entity.agentName + "(" + entity.agentCode + ")"));

            TextView tvType = holder.getView(R.id.tvType);
            if (TextUtils.isEmpty(entity.categoryName)){
                tvType.setText("");
                tvType.setVisibility(View.GONE);
            }else {
                tvType.setText(entity.categoryName);
                tvType.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.tvStatus , 1 == entity.agentStatus?"启用" : "禁用");
        }));
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            DealerEntity item = (DealerEntity) adapter.getItem(position);

            // Reports pass only the dealer. A stock check and all other values also pass the type
            // and the "true" flag, and those two branches differ only in the target fragment.
            if (type == Config.ENTER_OUT_FORMS_REPORT){
                IntentBuilder.Builder()
                        .putExtra("KEY_DATA",item)
                        .startParentActivity(getActivity(),EnterOutFormsMainFragment.class);
            }else if(type == Config.NOW_INVENTORY_REPORT){
                IntentBuilder.Builder(getActivity(),ThisInventoryActivity.class)
                        .putExtra("KEY_DATA",item)
                        .startActivity();
            }else if (type == Config.SCAN_CODE_CHECK) {
                IntentBuilder.Builder()
                        .putExtra("KEY_DATA", item)
                        .putExtra("KEY_PARAMS1", type)
                        .putExtra("SLECTED_DEALER","true")
                        .startParentActivity(getActivity(),InventoryHistoryFragment.class);
            }else {
                IntentBuilder.Builder()
                        .putExtra("KEY_DATA", item)
                        .putExtra("KEY_PARAMS1", type)
                        .putExtra("SLECTED_DEALER","true")
                        .startParentActivity(getActivity(), HistoricRecordsDocumentsFragment.class);
            }


        });

        // Load-more starts on here; handleCallback turns it off once a short or empty page comes
        // back.
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                pageName =1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                pageName++;
                search();
            }
        });
        // autoRefresh fires onRefresh, so this makes the first page-1 request.
        mRefreshLayout.autoRefresh();

        // Dealer lists arrive here, observed with the view's lifecycle, so delivery stops when the
        // view is destroyed.
        mViewModel.getDealers().observe(getViewLifecycleOwner(), this::handleCallback);
        // The filter fragment is created once per instance of this fragment and put back into
        // filterFrame each time the view is created.
        if (selectCommercialFilterFragment == null) {
            selectCommercialFilterFragment = new SelectCommercialFilterFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.filterFrame, selectCommercialFilterFragment).commit();
    }

    @Override
    public void error(String message) {
        super.error(message);
        // A failed load-more steps the page back, so the next load-more asks for that page again.
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            pageName--;
        }
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Blank filter values are left out of the map. Example: type "2", empty status, keyword "abc"
     * on page 3 give {dealerDetailType: "2", searchCondition: "abc", page: 3, rows: 20}.
     */
    public void search(){
        uploadFilter.clear();
        if (!TextUtils.isEmpty(mViewModel.type)){
            uploadFilter.put("dealerDetailType",mViewModel.type);
        }

        if (!TextUtils.isEmpty(mViewModel.status)){
            uploadFilter.put("dealerStatus",mViewModel.status);
        }

        if (!TextUtils.isEmpty(mViewModel.keyword)){
            uploadFilter.put("searchCondition",mViewModel.keyword);
        }
        uploadFilter.put("page",pageName);
        uploadFilter.put("rows",PAGE_SIZE);
        mViewModel.getDealerList(uploadFilter,pageName);
    }

    /**
     * Both spinners are stopped whatever came back. Load-more stays on only for a full page: 20
     * rows keep it on, while 7 rows turn it off and are still shown.
     */
    protected void handleCallback(List data){
        getBaseActivity().setProgressVisible(false);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();

        if (Lists.isEmpty(data)||data.size()<PAGE_SIZE){
            mRefreshLayout.setEnableLoadMore(false);
        }else {
            mRefreshLayout.setEnableLoadMore(true);
        }

        // An empty later page steps pageName back, shows the all-loaded toast and returns without
        // touching the list. An empty page 1 shows the no-data toast and falls through, so
        // setNewData clears the list.
        if (Lists.isEmpty(data)) {
            if (pageName != 1) {
                pageName--;
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            }
        }
        if (pageName == 1) {
            mAdapter.setNewData(data);
        } else {
            mAdapter.addData(data);
        }
    }
    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent message){
        if (message.getAllNum()<0){
            finish();
        }
    }

    @Override
    public void lazyLoad() {
        mRefreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SelectCommercialFilterEvent event) {
        if (event != null) {
            mDrawerLayout.closeDrawer(Gravity.END);
            setHasLoaded(false);
            lazyLoad();
        }
    }
}
