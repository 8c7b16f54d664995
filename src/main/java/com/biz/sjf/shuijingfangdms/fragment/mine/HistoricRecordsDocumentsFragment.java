/*
 * Shows a paged list of historic documents of one of six kinds (outbound, inbound, stock check,
 * return, allocation, transfer), either for the login or, with a dealer entity, for a dealer.
 * onViewCreated settles the type, picks labels and a request address, builds the row adapters and
 * hooks up observers. Refresh, load-more, typing in the search box and filter events all set
 * pageName and then call lazyLoad, which turns the page, search key and filters into a request to
 * the view model. The list observer reads the same pageName when the reply arrives, so it can step
 * the page back or append rows. Location, phone and device number are gathered so that rows still
 * pending can be resubmitted.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.biz.base.FragmentParentActivity;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeResultDetailsEntity;
import com.biz.sjf.shuijingfangdms.fragment.home.ScanCodeResultDetailsFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.HistoricRecordsDocumentsViewMode;
import com.biz.util.Lists;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoricRecordsDocumentsFragment extends BaseDrawerFragment<HistoricRecordsDocumentsViewMode> {
    /**
     * Per-type label texts, set in onViewCreated and read by the row binders when each row is
     * bound.
     */
    private String objectsTitle = "";
    private String mBoxXTitle;
    private String mBoxHTitle;
    /**
     * 1-based page index sent as "page". It is raised before a load-more and lowered again when a
     * reply is past page 5, when a later page comes back empty, or when a load-more fails.
     */
    protected int pageName = 1;
    /**
     * Rows per request. With the five-page cap in the list observer, at most 100 rows are ever
     * shown.
     */
    protected int PAGE_SIZE = 20;
    /**
     * Document kind, one of the Config.SCAN_CODE_* values. It selects the labels, the address, the
     * row layout and the filter keys.
     */
    private int mType;
    private CommonAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText mEtSearch;

    private HistoricRecordsDocumentsFilterFragment historicRecordsDocumentsFilterFragment;
    /**
     * Coordinates as text, filled only by locationCallBack. They stay null until a fix arrives and
     * are sent as they are with a resubmit.
     */
    private String latitude;
    private String longitude;
    private String delearCode;
    /**
     * Holds a string resource id, not the text itself. It names the list endpoint and is passed to
     * the view model on every load.
     */
    private int url;
    /**
     * Phone from the login info and device number from PhoneUtils, both sent with a resubmit.
     */
    private String mobile;
    private String equipmentNo;
    /**
     * Dealer from the host intent. When it is non-null, the dealer endpoints are chosen and
     * "agentCode" is added to each request.
     */
    DealerEntity entity;
    Attendance attendance;
    BDLocationHelper locationHelper;
    /**
     * The last dialog asking to turn location on. getPosition checks it so that a second dialog
     * does not open while it shows.
     */
    private Dialog locationDialog;

    /**
     * 1 - 扫码出库单据历史记录
     * 2 - 扫码入库单据历史记录
     * 3 - 盘点单据历史记录
     * 4 - 退货管理单据历史记录
     * 5 - 调拨单据历史记录
     * 6 - 转码单据历史记录
     */
    public static HistoricRecordsDocumentsFragment getInstance(int type, int use) {
        // The type goes under "KEY_PARAMS1" and the use under "productUse". onViewCreated reads
        // them only when the host intent's type is warehousing or a stock check.
        Bundle bundle = new Bundle();
        HistoricRecordsDocumentsFragment fragment = new HistoricRecordsDocumentsFragment();
        bundle.putInt("KEY_PARAMS1", type);
        bundle.putInt("productUse", use);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores the dealer code under "SLECTED_DEALER". That value is read only when an item is
     * opened and the host intent has no such extra.
     */
    public static HistoricRecordsDocumentsFragment getInstance(int type, int use, String delearCode) {
        Bundle bundle = new Bundle();
        HistoricRecordsDocumentsFragment fragment = new HistoricRecordsDocumentsFragment();
        bundle.putInt("KEY_PARAMS1", type);
        bundle.putInt("productUse", use);
        bundle.putString("SLECTED_DEALER", delearCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 盘点分销商使用
     */
    int productUse = 1;
    /**
     * Request parameters. The map is reused and cleared at the start of every lazyLoad, so keys
     * from an earlier request never carry over.
     */
    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    /**
     * Search text sent as "searchCondition". It is never null and is updated by the search box
     * watcher.
     */
    protected String searchKey = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragmentViewModel(HistoricRecordsDocumentsViewMode.class);
        observeErrorLiveData(mViewModel);
    }

    @Override
    public boolean onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.closeDrawer(Gravity.END);
        else
            return super.onBackPressed();
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getPosition runs only if the location permissions are granted. If they are refused, the
        // coordinates stay empty until a pending row's binding calls getPosition again.
        new RxPermissions(getActivity()).request(Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        getPosition();
                    }
                });
        getEquiAndMobile();
        // mType comes from the host activity's intent and defaults to warehousing. The fragment's
        // own arguments override it only when that value is warehousing or a stock check, which is
        // the case when it is hosted as an inventory tab.
        mType = getActivity().getIntent().getIntExtra("KEY_PARAMS1", Config.SCAN_CODE_WAREHOUSING);
        entity = getActivity().getIntent().getParcelableExtra("KEY_DATA");
        delearCode = getActivity().getIntent().getStringExtra("KEY_CODE");
        if (mType == Config.SCAN_CODE_WAREHOUSING || mType == Config.SCAN_CODE_CHECK) {
            if (getArguments() != null) {
                mType = getArguments().getInt("KEY_PARAMS1", Config.SCAN_CODE_WAREHOUSING);
                // Argument productUse becomes 0 when missing. For a stock check it is always sent
                // in the request, unlike the other types, which use the view model's filter.
                productUse = getArguments().getInt("productUse");
            }
        }
        // The view model needs the type before the first load starts.
        mViewModel.type = mType;
        if (historicRecordsDocumentsFilterFragment == null) {
            historicRecordsDocumentsFilterFragment = new HistoricRecordsDocumentsFilterFragment();
        }
        // The filter panel fragment goes into the drawer's filterFrame. The instance is reused if
        // this field already holds one.
        getChildFragmentManager().beginTransaction().replace(R.id.filterFrame, historicRecordsDocumentsFilterFragment).commit();
        // 找到RecycleView
        frameMainLayout.removeAllViews();
        // The search list layout replaces whatever frameMainLayout held. The list, refresh layout
        // and search box all come from it.
        View contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.base_search_list_fragment, frameMainLayout, false);
        mRecyclerView = contentLayout.findViewById(R.id.list);
        mRefreshLayout = contentLayout.findViewById(R.id.refreshLayout);
        mEtSearch = contentLayout.findViewById(R.id.et_search);
        addItemDecorationLine(mRecyclerView);
        frameMainLayout.addView(contentLayout);

        /**
         * 1 - 扫码出库单据历史记录
         * 2 - 扫码入库单据历史记录
         * 3 - 盘点单据历史记录
         * 4 - 退货管理单据历史记录
         * 5 - 调拨管理单据历史记录
         * 6 - 转码单据历史记录
         */
        switch (mType) {
            // Outbound, like the other kinds below except the stock check, takes the dealer
            // endpoint when a dealer entity is present and adds the toolbar search icon that opens
            // the filter drawer.
            case Config.SCAN_CODE_OUT:
                setTitle(R.string.mine_scan_code_out_documents_title);
                objectsTitle = getString(R.string.scan_code_details_out_objects);
                mBoxXTitle = getString(R.string.scan_code_details_out_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_out_box_h);
                if (entity == null) {
                    url = R.string.documents_historic_records_out;
                } else {
                    //分销商出库单
                    url = R.string.documents_historic_records_out_sales;
                }
                addRightMenuIcon();
                break;
            case Config.SCAN_CODE_WAREHOUSING:
                // 扫码入库
                setTitle(R.string.mine_scan_code_warehousing_documents_title);
                objectsTitle = getString(R.string.scan_code_warehousing_objects);
                mBoxXTitle = getString(R.string.scan_code_details_warehousing_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_warehousing_box_h);
                if (entity == null) {
                    url = R.string.documents_historic_records_warehousing;
                } else {
                    //分销商入库单
                    url = R.string.documents_historic_records_warehousing_sales;
                }
                addRightMenuIcon();
                break;
            // A stock check clears the toolbar menu and adds no search icon, so the toolbar gives
            // no way to open the filter drawer.
            case Config.SCAN_CODE_CHECK:
                // 盘点
                mToolbar.getMenu().clear();
                setTitle(R.string.mine_check_record_documents_title);
                objectsTitle = getString(R.string.inventory_check_objects);
                mBoxXTitle = getString(R.string.scan_code_details_check_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_check_box_h);
                if (entity == null) {
                    // A stock check without a dealer entity uses a separate endpoint for a shop
                    // login.
                    if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS) {
                        url = R.string.documents_historic_records_check_salesman;
                    } else {
                        url = R.string.documents_historic_records_check;

                    }
                } else {
                    //分销商盘点单
                    url = R.string.documents_historic_records_check_sales;
                }
                break;
            case Config.SCAN_CODE_RETURN_GOODS:
                // 退货
                setTitle(R.string.mine_return_goods_documents_title);
                objectsTitle = getString(R.string.return_goods_management_objects);
                mBoxXTitle = getString(R.string.scan_code_details_return_goods_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_return_goods_box_h);
                if (entity == null) {
                    url = R.string.documents_historic_records_return_goods;
                } else {
                    //分销商放回单
                    url = R.string.documents_historic_records_return_goods_sales;
                }
                addRightMenuIcon();
                break;
            case Config.SCAN_CODE_ALLOCATION:
                // 调拨
                setTitle(R.string.mine_allocation_documents_title);
                objectsTitle = getString(R.string.scan_code_details_allocation_source);
                mBoxXTitle = getString(R.string.scan_code_details_allocation_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_allocation_box_h);
                if (entity == null) {
                    url = R.string.documents_historic_records_allocation;
                } else {
                    //分销商调拨单
                    url = R.string.documents_historic_records_allocation_sales;
                }
                addRightMenuIcon();
                break;
            case Config.SCAN_CODE_TRANSFER:
                // 转码
                setTitle(R.string.mine_transfer_documents_title);
                objectsTitle = getString(R.string.scan_code_details_transfer_source);
                mBoxXTitle = getString(R.string.scan_code_details_transfer_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_transfer_box_h);
                if (entity == null) {
                    url = R.string.documents_historic_records_transfer;
                } else {
                    //分销商转码单
                    url = R.string.documents_historic_records_transfer_sales;
                }
                addRightMenuIcon();
                break;
        }

        addItemDecorationLine(mRecyclerView, 32, R.color.color_D8D8D8);

        // Each row shows date, document number, counterpart, and box and case totals. When a stock
        // check row has invenType 2, the two count labels are swapped for the alternatives; every
        // other row keeps the default labels.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<HistoricRecordsDocumentsEntity>(R.layout.mine_historic_records_documents_item, (holder, entity) -> {
            holder.setText(R.id.tvDate, entity.getCreateDate()).setText(R.id.tvDelete, getString(R.string.common_goods_num) + entity.getOrderNum())
                    .setText(R.id.tvTitle1, objectsTitle).setText(R.id.tvContent1, entity.getObjName())
                    .setText(R.id.tvTitle2, mType == Config.SCAN_CODE_CHECK && entity.getInvenType() == 2 ? "点数箱数：" : "扫码箱数：").setText(R.id.tvContent2, entity.getBoxNum() + getString(R.string.common_unit_box_x))
                    .setText(R.id.tvTitle3, mType == Config.SCAN_CODE_CHECK && entity.getInvenType() == 2 ? "点数盒数：" : "扫码盒数：").setText(R.id.tvContent3, entity.getCaseNum() + getString(R.string.common_unit_box_h));
            // Outbound and inbound rows show slot ll4 with the status and use slot 5 for the
            // group-order flag, shown as the first text when getGroupOrder is 1. Every other type
            // hides ll4 and puts the status in slot 5.
            if (Config.SCAN_CODE_OUT == mType || Config.SCAN_CODE_WAREHOUSING == mType) {
                holder.setText(R.id.tvTitle4, getString(R.string.common_statr)).setText(R.id.tvContent4, entity.getStatus())
                        .setText(R.id.tvTitle5, getString(R.string.common_is_fix_order)).setText(R.id.tvContent5, 1 == entity.getGroupOrder() ? "是" : "否").setGone(R.id.ll4, true)
                        .setTextColor(R.id.tvContent4, getColor(R.color.color_complete));
            } else {
                holder.setText(R.id.tvTitle5, getString(R.string.common_statr)).setText(R.id.tvContent5, entity.getStatus())
                        .setGone(R.id.ll4, false).setTextColor(R.id.tvContent5, getColor(R.color.color_complete));
            }
            // The resubmit button is hidden first because holders are recycled. It is shown again
            // only for rows whose status equals the pending-status string.
            holder.setGone(R.id.tvAgainSubmit, false);
            //待提交状态在显示改按钮
            if (getString(R.string.scan_code_warehousing_statr_fail).equals(entity.getStatus())) {
                // Binding a pending row fetches missing coordinates, or missing phone and device
                // number, so that a later click has them. The click itself sends whatever values
                // are present at that moment.
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(equipmentNo)) {
                        getEquiAndMobile();
                    }
                } else {
                    getPosition();
                }
                holder.setGone(R.id.tvAgainSubmit, true);
                // A click shows progress and resubmits the order with the current type and
                // coordinates. The reply goes to the getAgainSubmit observer.
                holder.getView(R.id.tvAgainSubmit).setOnClickListener(v -> {
                    getBaseActivity().setProgressVisible(true);
                    mViewModel.getAgainSubmitInfo(entity.getOrderNum(), mType, longitude, latitude, mobile, equipmentNo);
                });
            }

            // Each row gets its own nested product list with a new adapter every time it is bound.
            RecyclerView recyclerView = holder.getView(R.id.recycler_view);
            addItemDecorationLine(recyclerView);
            BaseQuickAdapter adapter = new CommonAdapter<ScanCodeResultDetailsEntity>(R.layout.mine_historic_records_documents_details_list_item, (productHolder, product) -> {
                productHolder.setText(R.id.tvGoodsNum, getString(R.string.scan_code_details_goods_num) + product.getProductCode())
                        .setText(R.id.tvGoodsName, product.getProductName())
                        .setText(R.id.tvBoxXTitle, mBoxXTitle)
                        .setText(R.id.tvtvBoxXContent, String.valueOf(product.getBoxNum()))
                        .setText(R.id.tvBoxHTitle, mBoxHTitle)
                        .setText(R.id.tvBoxHContent, String.valueOf(product.getCaseNum()));
                View purposeLayout = productHolder.getView(R.id.layoutPurpose);
                // The purpose line is shown only when the product has a productUse code, and it
                // displays getProductUseCH.
                if (!TextUtils.isEmpty(product.getProductUse())) {
                    purposeLayout.setVisibility(View.VISIBLE);
                    productHolder.setText(R.id.tvGoodsPurpose, product.getProductUseCH());
                } else {
                    purposeLayout.setVisibility(View.GONE);
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setNewData(entity.getProducts());
            // The checkbox shows or hides this row's product list.
            CheckBox cbExhibition = holder.getView(R.id.cbExhibition);
            cbExhibition.setOnClickListener(v -> {
                if (cbExhibition.isChecked()) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else recyclerView.setVisibility(View.GONE);
            });
        }));
        // Each reply hides progress and ends both animations, then is judged against pageName.
        // Past page 5, the rows are dropped: after page 5 is loaded, a load-more sets pageName to
        // 6 and sends the request, and the reply is discarded with pageName set back to 5. An
        // empty reply for a later page also steps back. Page 1 replaces the rows and warns when
        // empty; later pages append.
        mViewModel.getHistoricRecordsDocumentsList().observe(getViewLifecycleOwner(), list -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (pageName > 5) {
                pageName--;
                ToastUtils.showLong(R.string.mine_historic_all);
                return;
            }
            if (Lists.isEmpty(list) && pageName != 1) {
                pageName--;
                ToastUtils.showLong(R.string.common_data_is_all);
                return;
            }
            if (pageName == 1) {
                if (Lists.isEmpty(list)) {
                    ToastUtils.showLong(R.string.common_data_is_null);
                }
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData(list);
            }
        });
        // After a resubmit, the list reloads from page 1 with the current search key and filters.
        mViewModel.getAgainSubmit().observe(getViewLifecycleOwner(), o -> {
            getBaseActivity().setProgressVisible(false);
            pageName = 1;
            search();
        });
        // Opening a row passes the type and the document. The dealer code comes from the host
        // intent if it has one, else from the fragment arguments (empty when absent). The
        // "DONOT_SHOULD_LOCATION_INIT" flag and productUse are passed along as well.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            HistoricRecordsDocumentsEntity bean = (HistoricRecordsDocumentsEntity) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("KEY_PARAMS1", mType);
            intent.putExtra("KEY_PARAMS2", bean);
            if (getIntent().hasExtra("SLECTED_DEALER")) {
                intent.putExtra("SLECTED_DEALER", getIntent().getStringExtra("SLECTED_DEALER"));
            } else if (getArguments() != null) {
                intent.putExtra("SLECTED_DEALER", getArguments().getString("SLECTED_DEALER", ""));
            }
            intent.putExtra("DONOT_SHOULD_LOCATION_INIT", true);
            intent.putExtra("productUse", productUse);
            FragmentParentActivity.startActivity(getActivity(), ScanCodeResultDetailsFragment.class, intent);
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each text change resets to page 1 and sends a new request, so every keystroke
            // triggers a load.
            @Override
            public void afterTextChanged(Editable s) {
                searchKey = TextUtils.isEmpty(mEtSearch.getText().toString()) ? "" : mEtSearch.getText().toString();
                pageName = 1;
                search();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always starts again from page 1.
                pageName = 1;
                search();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request. The list observer or error lowers it
                // again if the page brings nothing.
                pageName++;
                search();
            }
        });
        // The first load goes through the refresh listener above, with page 1.
        mRefreshLayout.autoRefresh();
    }

    private void addRightMenuIcon() {
        // Only one menu item exists, id 1. Any click on the menu toggles the filter drawer, and
        // false is returned.
        mToolbar.getMenu().clear();
        mToolbar.getMenu().add(Menu.NONE, 1, Menu.NONE, "查询").setIcon(R.drawable.vector_toolbar_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mToolbar.setOnMenuItemClickListener(item -> {
            if (mDrawerLayout.isDrawerOpen(Gravity.END))
                mDrawerLayout.closeDrawer(Gravity.END);
            else
                mDrawerLayout.openDrawer(Gravity.END);
            return false;
        });
    }

    private void getEquiAndMobile() {
        // Called at start and again from row binding when either the phone or the device number is
        // empty.
        mobile = UserModel.getInstance().getLoginInfo().getPhone();
        // 获取设备码
        equipmentNo = PhoneUtils.getIMEI();
    }

    /**
     * 监听历史单据筛选通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(HistoricRecordsDocumentsFilterEvent event) {
        // A null event is ignored. lazyLoad reads the filter choices from the view model's
        // productUse and signStatus fields.
        if (event != null) {
            mDrawerLayout.closeDrawer(Gravity.END);
            // A filter event reloads from page 1 with the search key, after the drawer is closed.
            setHasLoaded(false);
            pageName = 1;
            getBaseActivity().setProgressVisible(true);//显示加载进度条
            lazyLoad();
        }
    }

    @Override
    public void error(String error) {
        // Hides progress for the base error handling, then settles the refresh layout state.
        super.error(error);
        setProgressVisible(false);
        // A failed load-more steps the page back, so the next load-more asks for that page again.
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            pageName--;
        }
        // Passing false ends the refresh and load-more animations as failed.
        mRefreshLayout.finishRefresh(false);
        mRefreshLayout.finishLoadMore(false);
    }

    private void getPosition() {
        //获取位置信息
        // While the dialog asking to turn location on shows, rows bound meanwhile ask nothing more.
        if ((TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) && (locationDialog == null || !locationDialog.isShowing())) {
            if (locationHelper == null) {
                locationHelper = new BDLocationHelper(getActivity(), true, this::locationCallBack);
            } else {
                locationHelper.start();
            }
            // When location services are off, a dialog that cannot be dismissed opens. Cancel
            // finishes the screen; confirm asks the helper to open the GPS settings.
            if (!locationHelper.isOpen()) {
                getBaseActivity().setProgressVisible(false);
                Dialog dialog = HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.login_open_location_title), getString(R.string.login_open_location_content)
                        , getString(R.string.common_cancel), getString(R.string.common_confirm)
                        , cancel -> {
                            finish();
                        }
                        , confirm -> {
                            locationHelper.openGPS(getActivity());
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                locationDialog = dialog;
            }
        }
    }

    private void locationCallBack(BDLocation location) {
        // The coordinates come from the helper's attendance, not from the location argument. A
        // null attendance leaves them unchanged.
        getBaseActivity().setProgressVisible(false);
        //以下代码在定位成功之后才能获取信息
        attendance = locationHelper.getAttendance();
        if (attendance != null) {
            longitude = String.valueOf(attendance.getLongitude());
            latitude = String.valueOf(attendance.getLatitude());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location helper if getPosition ever created it.
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
    }

    /**
     * Every reload path goes through here, so they all share lazyLoad's request building.
     */
    private void search() {
        lazyLoad();
    }

    @Override
    public void lazyLoad() {
        // Example: page 2 with an empty search and no dealer gives {searchCondition:"", page:2,
        // rows:20}, plus any type-specific filter. Outbound sends the sign-status filter as
        // "status" and inbound as "signStatus". The other kinds send no status filter.
        uploadFilter.clear();
        uploadFilter.put("searchCondition", searchKey);
        uploadFilter.put("page", pageName);
        uploadFilter.put("rows", PAGE_SIZE);
        // Only dealer-backed lists are narrowed by agentCode.
        if (entity != null)
            uploadFilter.put("agentCode", entity.agentCode);
        switch (mType) {
            case Config.SCAN_CODE_OUT:
                // 【扫码出库】 productUse 产品用途：1.本品，2.赠品
                if (!TextUtils.isEmpty(mViewModel.productUse))
                    uploadFilter.put("productUse", mViewModel.productUse);
                //根据签收状态筛选
                if (!TextUtils.isEmpty(mViewModel.signStatus))
                    uploadFilter.put("status", mViewModel.signStatus);
                break;
            case Config.SCAN_CODE_WAREHOUSING:
                // 【扫码入库】 productUse 产品用途：1.本品，2.赠品
                if (!TextUtils.isEmpty(mViewModel.productUse))
                    uploadFilter.put("productUse", mViewModel.productUse);
                //根据签收状态筛选
                if (!TextUtils.isEmpty(mViewModel.signStatus))
                    uploadFilter.put("signStatus", mViewModel.signStatus);
                break;
            case Config.SCAN_CODE_CHECK:
                /**
                 * 【盘点】
                 * productUse 产品用途：1.本品，2.赠品
                 */
                uploadFilter.put("productUse", productUse);
                break;
            case Config.SCAN_CODE_RETURN_GOODS:
            case Config.SCAN_CODE_ALLOCATION:
            case Config.SCAN_CODE_TRANSFER:
                // productUse 产品用途：1.本品，2.赠品
                if (!TextUtils.isEmpty(mViewModel.productUse))
                    uploadFilter.put("productUse", mViewModel.productUse);
                break;
        }
        // The reply arrives through getHistoricRecordsDocumentsList, or through error on failure.
        mViewModel.getHistoricRecordsDocumentsListInfo(uploadFilter, url);
    }
}
