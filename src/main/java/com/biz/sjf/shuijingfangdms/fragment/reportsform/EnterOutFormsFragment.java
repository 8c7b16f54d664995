/*
 * Shows an inventory report list whose page filters are held in a view model shared with the
 * parent fragment. onAttach binds that view model and reads an optional dealer code. initView
 * builds the row adapter, binds header TextViews that live in the parent's layout, and observes
 * two results: the list result fills the header totals and replaces the rows, and the detail
 * result fills one expanded row. Tapping a row toggles its flow sections, and fetches that
 * product's detail counts the first time they are missing. autoRefresh at the end of initView
 * triggers the first load through onRefresh and search.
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
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.EnterOutFormsEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.EnterOutFormsViewModel;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/*
 * 进销存报表
 */

public class EnterOutFormsFragment extends BaseListFragment<EnterOutFormsViewModel>{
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
     * Row waiting for a detail reply, and its adapter position. Both are set just before the
     * detail request is sent.
     */
    private EnterOutFormsEntity.ListBean thisBean;
    private int thisPosition;

    private TextView mTvPrimeTotalInventoryMatter;
    private TextView mTvPrimeTotalInventoryLogic;
    private TextView mTvWarehousingIn;
    private TextView mTvWarehousingOut;
    private TextView tvProductName,tvProductType,tvTitleTime;

    /**
     * Dealer code from the launching intent. It stays "" when no dealer was passed, and then no
     * agentCode filter is added.
     */
    String code="";
    /**
     * Takes the view model from the parent fragment, not from this fragment, so the parent's
     * filters and this list share one instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initParentFragmentViewModel(EnterOutFormsViewModel.class);
        observeErrorLiveData(mViewModel);
        DealerEntity data = getIntent().getParcelableExtra("KEY_DATA");
        if(data!=null){
            code = data.agentCode;
        }
    }

    /**
     * When the parent is EnterOutFormsMainFragment and its end-side drawer is open, back only
     * closes the drawer and returns false. Otherwise the base class handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (getParentFragment() instanceof EnterOutFormsMainFragment) {
            DrawerLayout drawer = ((EnterOutFormsMainFragment)getParentFragment()).getDrawerLayout();
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(GravityCompat.END);
                return false;
            }
        }
        return super.onBackPressed();
    }

    @Override
    protected void initView() {
        listHeadLayout = findViewById(R.id.listHeadLayout);
        mRecyclerView = findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // The row adapter is rebuilt on each initView. The bind lambda reads everything from the
        // bean, including the open flag, so recycled rows redraw correctly.
        addItemDecorationLine(mRecyclerView,Utils.dip2px(12f));
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<EnterOutFormsEntity.ListBean>(R.layout.reports_form_enter_out_forms_new_item,(holder,bean)->{
            holder.setText(R.id.tvTitle,bean.getProductName()+"\n"+"("+bean.getProductCode()+")");
            holder.setText(R.id.count1,bean.getStartNum());
            holder.setText(R.id.count2,bean.getEndNum());

            // An offset of "-" or empty is drawn in color_292929. Any other value is drawn in
            // color_9C2C2D.
            if("-".equals(bean.availStoreOffset) || TextUtils.isEmpty(bean.availStoreOffset)){
                holder.setTextColor(R.id.count3,holder.itemView.getResources().getColor(R.color.color_292929));
            }else {
                holder.setTextColor(R.id.count3,holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }

            holder.setText(R.id.count3,bean.availStoreOffset);

            // The quarter-stock column uses color_292929 for "是" (yes) and color_9C2C2D otherwise.
            // The suggest column below reverses this and uses color_9C2C2D only for "是".
            if("是".equals(bean.quarterInvetory)){
                holder.setTextColor(R.id.count4,holder.itemView.getResources().getColor(R.color.color_292929));
            }else {
                holder.setTextColor(R.id.count4,holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }

            holder.setText(R.id.count4,bean.quarterInvetory);

            if("是".equals(bean.suggestInvetory)){
                holder.setTextColor(R.id.count5,holder.itemView.getResources().getColor(R.color.color_9C2C2D));
            }else {
                holder.setTextColor(R.id.count5,holder.itemView.getResources().getColor(R.color.color_292929));
            }

            holder.setText(R.id.tvWarehousings,bean.getStorageNum());
            holder.setText(R.id.tvReturnIn,bean.getReturnInNum());
            // Config.isSD() switches the label and the value together, so SD builds show the
            // transfer fields and other builds show the alloca fields.
            holder.setText(R.id.tvAllocationInTitle,getString(Config.isSD()?R.string.enter_out_forms_allocation_in_sd:R.string.enter_out_forms_allocation_in_t));
            holder.setText(R.id.tvAllocationIn,Config.isSD()?bean.getTransferNum():bean.getAllocaNum());
            holder.setText(R.id.tvCheck,bean.getInventoryNum());
            holder.setText(R.id.tvOutGoods,bean.getOutSaleNum());
            holder.setText(R.id.tvReturnOut,bean.getReturnOutNum());
            holder.setText(R.id.tvAllocationOutTitle,getString(Config.isSD()?R.string.enter_out_forms_allocation_out_sd:R.string.enter_out_forms_allocation_out_t));
            holder.setText(R.id.tvAllocationOut,Config.isSD()?bean.getTransferOutNum():bean.getAllocaOutNum());


            // setGone(id, visible) shows a view when the flag is true and hides it (GONE)
            // otherwise. The four flow sections and three dividers therefore follow bean.isOpen()
            // on every bind.
            holder.setGone(R.id.llStreamTitle,bean.isOpen())
                    .setGone(R.id.llStream,bean.isOpen())
                    .setGone(R.id.llStreamTitle2,bean.isOpen())
                    .setGone(R.id.llStream2,bean.isOpen())
                    .setGone(R.id.line1,bean.isOpen())
                    .setGone(R.id.line2,bean.isOpen())
                    .setGone(R.id.line3,bean.isOpen());
            holder.setText(R.id.count5,bean.suggestInvetory);
            holder.setText(R.id.count6,bean.getInStoreNum());
            holder.setText(R.id.count7,bean.getOutStoreNum());
            // Flips the open flag on the bean itself, so the state survives scrolling. The holder
            // views are updated directly so the change shows without waiting for a rebind.
            RxUtil.click(holder.getView(R.id.llReportsFormRnter)).subscribe(o->{
                bean.setOpen(!bean.isOpen());
                if(bean.isOpen()){
                    holder.setGone(R.id.llStreamTitle,bean.isOpen())
                            .setGone(R.id.llStream,bean.isOpen())
                            .setGone(R.id.llStreamTitle2,bean.isOpen())
                            .setGone(R.id.llStream2,bean.isOpen());
                    // Detail counts are fetched only while inventoryNum is empty. Example: the
                    // first tap sends a request and the reply fills inventoryNum; collapsing and
                    // tapping again finds it set and sends nothing.
                    if(TextUtils.isEmpty(bean.getInventoryNum())){
                        thisBean = bean;
                        thisPosition = holder.getLayoutPosition();
                        getBaseActivity().setProgressVisible(true);
                        // uploadFilter is shared with the list search. productCode overwrites the
                        // previous product, and agentCode is added only when a dealer code was
                        // passed in.
                        uploadFilter.put("productCode", bean.getProductCode());
                        if (!TextUtils.isEmpty(code)){
                            uploadFilter.put("agentCode",code);
                        }
                        mViewModel.getEnterOutFormsEntityInfo(uploadFilter);
                    }
                }else{
                    holder.setGone(R.id.llStreamTitle,bean.isOpen())
                            .setGone(R.id.llStream,bean.isOpen())
                            .setGone(R.id.llStreamTitle2,bean.isOpen())
                            .setGone(R.id.llStream2,bean.isOpen());

                }

            });

        }));

        initHeader();

        mRefreshLayout.setEnableLoadMore(false);

        // Both branches hide the progress and stop the refresh animation. On a null body only a
        // toast is shown, and the current rows stay.
        mViewModel.enterOutFormsEntityList.observe(this,json->{
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            if (json.isOk()) {
                EnterOutFormsEntity entity = json.data;
                if (entity == null) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                    return;
                }
                mTvPrimeTotalInventoryMatter.setText(entity.getStartTotal());
                mTvPrimeTotalInventoryLogic.setText(entity.getEndTotal());
                mTvWarehousingIn.setText(entity.getInTotal());
                mTvWarehousingOut.setText(entity.getOutTotal());

                // Example: agentCode "A01" with agentName null gives "A01-".
                tvProductName.setText(entity.agentCode + "-" + (entity.agentName == null ?"":entity.agentName ));
                // With no detail name, only the status is shown: 1 gives "启用" and any other value
                // gives "禁用". Otherwise the text is the detail name, four spaces, then the status.
                if(TextUtils.isEmpty(entity.agentDetailName)){
                    tvProductType.setText(entity.status == 1 ? "启用" : "禁用");
                }else{
                    tvProductType.setText( (entity.agentDetailName == null ? "" : entity.agentDetailName)+"    " +( entity.status == 1 ? "启用" : "禁用"));
                }
                // Replaces every row with the new response list. Detail counts fetched for the old
                // beans are not carried over.
                mAdapter.setNewData(json.data.getList());
            } else {
                error(json.msg);
            }
        });

        // Copies the nine detail counts into the last tapped row, then redraws thisPosition. Only one
        // pending row is tracked, so a second tap before the reply replaces it.
        mViewModel.getEnterOutFormsEntity().observe(this,data->{
            getBaseActivity().setProgressVisible(false);
            if(thisBean!=null){
                thisBean.setInventoryNum(data.getInventoryNum());
                thisBean.setStorageNum(data.getStorageNum());
                thisBean.setAllocaNum(data.getAllocaNum());
                thisBean.setTransferNum(data.getTransferNum());
                thisBean.setReturnInNum(data.getReturnInNum());
                thisBean.setOutSaleNum(data.getOutSaleNum());
                thisBean.setAllocaOutNum(data.getAllocaOutNum());
                thisBean.setTransferOutNum(data.getTransferOutNum());
                thisBean.setReturnOutNum(data.getReturnOutNum());
            }
            // Rebinding the row reruns the bind lambda. The bean is still open, so the row stays
            // expanded and now shows the fetched numbers.
            mAdapter.notifyItemChanged(thisPosition);
        });

        // Pull-to-refresh and autoRefresh both come here: the page resets to 1 and the search runs
        // again.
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
        // Starts the first load. It must come after the observers and header binding so the reply
        // has somewhere to go.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Also stops the refresh animation, so a failed list request does not leave it spinning.
     */
    public void error(String errMsg) {
        super.error(errMsg);

        mRefreshLayout.finishRefresh();
    }

    /**
     * The header views belong to the parent fragment's layout, so the parent's view must already
     * exist. This runs before the observers are added, so the TextViews are set when data arrives.
     */
    private void initHeader() {
        View headLayout=getParentFragment().getView().findViewById(R.id.listHeadLayout);
        mTvPrimeTotalInventoryMatter = headLayout.findViewById(R.id.tvPrimeTotalInventoryMatter);
        mTvPrimeTotalInventoryLogic = headLayout.findViewById(R.id.tvPrimeTotalInventoryLogic);
        mTvWarehousingIn = headLayout.findViewById(R.id.tvWarehousingIn);
        mTvWarehousingOut = headLayout.findViewById(R.id.tvWarehousingOut);

        tvProductName=headLayout.findViewById(R.id.tvProductName);
        tvProductType=headLayout.findViewById(R.id.tvProductType);
        tvTitleTime=headLayout.findViewById(R.id.titleTime);
    }



    /**
     * Delegates to the shared view model. Results come back through enterOutFormsEntityList and
     * are not returned here.
     */
    @Override
    public void search() {
        mViewModel.search();
    }
}
