/*
 * Shows the gift-signing variant of the inventory report as a flat list, using the view model
 * shared with the parent fragment. onAttach binds that view model and reads an optional dealer
 * code. initView sets the title, binds rows, and binds header TextViews from the parent's layout.
 * It then observes enterOutFormsGiftList to fill the header totals and replace the rows.
 * Refreshing runs search on the view model, and autoRefresh at the end of initView triggers the
 * first load. Rows only show their counts and cannot be expanded.
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.EnterOutFormsEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.EnterOutFormsViewModel;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/*
 * 进销存报表 签赠
 */

public class EnterOutFormsGiftFragment extends BaseListFragment<EnterOutFormsViewModel> {

    /**
     * Page counter, set to 1 on refresh and incremented on load-more; it is not passed to
     * search().
     */
    protected int pageName = 1;
    public static final int PAGE_SIZE = 20;

    private BaseQuickAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout listHeadLayout;

    /**
     * Not read or written anywhere in this class.
     */
    private int thisNum;

    private TextView mTvPrimeTotalInventoryMatter;
    private TextView mTvPrimeTotalInventoryLogic;
    private TextView mTvWarehousingIn;
    private TextView mTvWarehousingOut;
    private TextView tvProductName, tvProductType, tvTitleTime;

    /**
     * Dealer code from the launching intent, "" when none was passed. It is stored but not used
     * elsewhere in this class.
     */
    String code = "";

    /**
     * Binds the parent fragment's view model, so this list reads the same filters the parent
     * holds.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initParentFragmentViewModel(EnterOutFormsViewModel.class);
        observeErrorLiveData(mViewModel);
        DealerEntity data = getIntent().getParcelableExtra("KEY_DATA");
        if (data != null) {
            code = data.agentCode;
        }
    }

    /**
     * Closes the parent's open end-side drawer and returns false. Without an open drawer, back
     * goes to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (getParentFragment() instanceof EnterOutFormsMainFragment) {
            DrawerLayout drawer = ((EnterOutFormsMainFragment) getParentFragment()).getDrawerLayout();
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(GravityCompat.END);
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void initView() {
        //替换标题
        setTitle(R.string.reports_form_menu_enter_out_forms);
        listHeadLayout = findViewById(R.id.listHeadLayout);
        mRecyclerView = findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        addItemDecorationLine(mRecyclerView, Utils.dip2px(12f));
        // Each row shows the product name with its code in brackets and four counts. There is no
        // click handling or per-row detail request.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<EnterOutFormsEntity.ListBean>(R.layout.reports_form_enter_out_forms_new_gift_item, (holder, bean) -> {
            holder.setText(R.id.tvTitle, bean.getProductName() + "\n" + "(" + bean.getProductCode() + ")");
            holder.setText(R.id.count1, bean.getStartNum());
            holder.setText(R.id.count2, bean.getEndNum());
            holder.setText(R.id.count6, bean.getInStoreNum());
            holder.setText(R.id.count7, bean.getOutStoreNum());
        }));

        initHeader();

        mRefreshLayout.setEnableLoadMore(false);

        // This list observes enterOutFormsGiftList on the shared view model, not the plain
        // report's list. Both branches hide the progress and stop the refresh animation.
        mViewModel.enterOutFormsGiftList.observe(this, json -> {
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            if (json.isOk()) {
                EnterOutFormsEntity entity = json.data;
                // On a null body only a toast is shown, and the existing rows and header stay.
                if (entity == null) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                    return;
                }
                mTvPrimeTotalInventoryMatter.setText(entity.getStartTotal());
                mTvPrimeTotalInventoryLogic.setText(entity.getEndTotal());
                mTvWarehousingIn.setText(entity.getInTotal());
                mTvWarehousingOut.setText(entity.getOutTotal());

                // Example: agentCode "A01" with agentName null gives "A01-".
                tvProductName.setText(entity.agentCode + "-" + (entity.agentName == null ? "" : entity.agentName));
                // With no detail name, only the status is shown: 1 gives "启用" and any other value
                // gives "禁用". Otherwise the text is the detail name, four spaces, then the status.
                if (TextUtils.isEmpty(entity.agentDetailName)) {
                    tvProductType.setText(entity.status == 1 ? "启用" : "禁用");
                } else {
                    tvProductType.setText((entity.agentDetailName == null ? "" : entity.agentDetailName) + "    " + (entity.status == 1 ? "启用" : "禁用"));
                }
                // Replaces every row with the response list. An empty list clears the list.
                mAdapter.setNewData(json.data.getList());
            } else {
                error(json.msg);
            }
        });

        // Pull-to-refresh and autoRefresh both reset the page to 1 and search again.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageName = 1;
                search();
            }
        });

        // Load-more is disabled above, so this listener runs only if it is re-enabled.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageName++;
                search();
            }
        });
        // Starts the first load after the observer and header views are in place.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Stops the refresh animation as well, so a failed request does not leave it spinning.
     */
    public void error(String errMsg) {
        super.error(errMsg);

        mRefreshLayout.finishRefresh();
    }

    /**
     * Looks up the header views in the parent fragment's view, which must already exist. This must
     * run before data arrives, or the observer would write to null fields.
     */
    private void initHeader() {
        View headLayout = getParentFragment().getView().findViewById(R.id.listHeadLayout);
        mTvPrimeTotalInventoryMatter = headLayout.findViewById(R.id.tvPrimeTotalInventoryMatter);
        mTvPrimeTotalInventoryLogic = headLayout.findViewById(R.id.tvPrimeTotalInventoryLogic);
        mTvWarehousingIn = headLayout.findViewById(R.id.tvWarehousingIn);
        mTvWarehousingOut = headLayout.findViewById(R.id.tvWarehousingOut);

        tvProductName = headLayout.findViewById(R.id.tvProductName);
        tvProductType = headLayout.findViewById(R.id.tvProductType);
        tvTitleTime = headLayout.findViewById(R.id.titleTime);
    }


    /**
     * Delegates to the shared view model. The reply arrives through enterOutFormsGiftList.
     */
    @Override
    public void search() {
        mViewModel.search();
    }
}
