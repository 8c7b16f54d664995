/*
 * Lists pending inbound sales orders for storage check-in, lets the user pick orders, gets the
 * device location and submits the selection. initView reads intent flags that choose one of three
 * modes. In scan mode one order is passed in and every listed order is submitted. In T1/T2 mode
 * the orders wait to be received, checkboxes and the submit button are hidden, and every order
 * counts toward the total. Otherwise the user ticks orders by tapping them. search() fills the
 * list from the intent or from one of two view-model queries, and the observed result fills the
 * header totals and pre-ticks the orders named in KEY_DATA. Submitting needs a location fix;
 * confirming sends mSubmitParams, and success posts an SDInStorageSaveEvent and closes the screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.SDScanCodeActivity;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.ProductEntity;
import com.biz.sjf.shuijingfangdms.entity.SalesEntity;
import com.biz.sjf.shuijingfangdms.event.SDInStorageSaveEvent;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.SDSiginViewModel;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：入库登记单据详情
 */
public class SDInStorageDetailFragment extends BaseListFragment<SDSiginViewModel> {

    /**
     * Header text views for the location address, the target count and the selected count, taken
     * from the header inflated in initView.
     */
    TextView mlocation;
    TextView mTargetNum;
    TextView mReceiveNum;
    CommonAdapter<SalesEntity> mAdapter;

    /**
     * Latest location fix from BDLocationHelper. It is null until the first fix, and submission is
     * refused while it is null.
     */
    Attendance attendance;

    /**
     * Order numbers from KEY_DATA that are pre-ticked when the list loads; initView replaces the
     * initial empty list with the intent extra.
     */
    List<String> codes = Lists.newArrayList();

    private BDLocationHelper locationHelper;

    /**
     * Submit confirmation dialog, built once and only re-shown after that. Its confirm handler
     * reads mSubmitParams, so each showing sends the latest parameters.
     */
    private Dialog mMessageDialog;

    /** 提交确认框使用的最新提交参数 */
    private HashMap<String, Object> mSubmitParams;

    /**
     * Cached coordinates as strings; once both are set, getPosition skips asking for a new fix.
     */
    private String latitude;
    private String longitude;
    /**
     * 扫码入库
     */
    private boolean isInByScanData = false;
    /**
     * The single order from KEY_VALUE in scan mode; search() shows it instead of querying.
     */
    private List<SalesEntity> inByScanCodeData = new ArrayList<>();
    /**
     * KEY_BOOLEAN flag. In this mode every order counts toward the total and the checkboxes are
     * hidden.
     */
    private boolean isT1T2 = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(SDSiginViewModel.class);
    }

    /**
     * Sums minNum of all products in the orders that count. Because && binds tighter than ||, an
     * order is skipped if it is unticked outside T1/T2 mode, or if it has no products. Example: A
     * ticked with 6 and 12, B unticked with 24 gives 18 normally and 42 in T1/T2 mode.
     */
    private int getSelectedNum() {
        List<SalesEntity> list = mAdapter.getData();
        int result = 0;
        if (Lists.isNotEmpty(list)) {
            for (SalesEntity salesEntity : list) {
                if (!salesEntity.isChecked && !isT1T2 || Lists.isEmpty(salesEntity.products)) {
                    continue;
                }
                for (ProductEntity productEntity : salesEntity.products) {
                    result += productEntity.minNum;
                }
            }
        }
        return result;
    }

    /**
     * In scan mode every listed order number is returned; otherwise only ticked ones are. The
     * submit handler calls this twice: once for the empty check and once to build the JSON.
     */
    private List<String> getSelectedOrders() {
        List<String> result = Lists.newArrayList();
        if (isInByScanData) {
            List<SalesEntity> list = mAdapter.getData();
            if (Lists.isNotEmpty(list)) {
                for (SalesEntity salesEntity : list) {
                    result.add(salesEntity.orderNum);
                }
            }

        } else {

            List<SalesEntity> list = mAdapter.getData();
            if (Lists.isNotEmpty(list)) {
                for (SalesEntity salesEntity : list) {
                    if (!salesEntity.isChecked) {
                        continue;
                    }
                    result.add(salesEntity.orderNum);
                }
            }
        }

        return result;
    }

    /**
     * The toolbar action first checks for an unfinished scan task; the incomplete-task observer
     * then opens either the task list or a scanner.
     */
    @Override
    protected void onToolbarRightClicked() {
        setProgressVisible(true);
        mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_scan_code_warehousing);
    }

    @Override
    protected void initView() {

        // Mode flags and data come from the hosting activity's intent extras.
        isT1T2 = getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        //是否是扫码入库
        isInByScanData = getIntent().getBooleanExtra("KEY_FIELD", false);
        if (isInByScanData) {
            SalesEntity salesEntity = getIntent().getParcelableExtra("KEY_VALUE");
            if (salesEntity != null) {
                inByScanCodeData.add(salesEntity);
            }
        }

        codes = getIntent().getStringArrayListExtra("KEY_DATA");

        // Location permission is requested when the screen opens; if it is denied, attendance
        // stays null until a later request succeeds.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        getPosition();
                    }
                });

        // Scan mode has one fixed order, so refresh and load-more are off and no title or toolbar
        // action is set.
        if (isInByScanData) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
        } else {
            if (isT1T2) {
                setTitle(R.string.scan_code_details_wait_warehousing_title);
            } else {
                setTitle(R.string.scan_code_details_warehousing_title);
            }
            setToolbarRightText(R.string.scan_warehousing_title);
        }


        addItemDecorationLine(mRecyclerView, 32, R.color.color_D8D8D8);
        // Each order row shows its number and date plus a nested product list. The checkbox is
        // disabled, so only the ll1 row click toggles item.isChecked, and that click also
        // recomputes the header total.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<SalesEntity>(R.layout.item_sd_in_storage, (helper, item) -> {
            helper.setText(R.id.tvContent1, item.orderNum);
            helper.setText(R.id.tvContent2, item.inSaleDate);

            RecyclerView recyclerView = helper.getView(R.id.recycler_view);

            addItemDecorationLine(recyclerView);
            CheckBox cbSelect = helper.getView(R.id.cbSelect);
            // Checkboxes are hidden in scan and T1/T2 modes, where the mode decides what is
            // selected instead of ticks.
            if (isInByScanData) {
                cbSelect.setVisibility(View.GONE);
                helper.getView(R.id.cbSelect2).setVisibility(View.GONE);
            }
            if (isT1T2) {
                cbSelect.setVisibility(View.GONE);
                helper.getView(R.id.cbSelect2).setVisibility(View.GONE);
                helper.setText(R.id.tvContent3, "待入库");
            } else {
                helper.setText(R.id.tvContent3, "");
            }
            cbSelect.setEnabled(false);
            cbSelect.setChecked(item.isChecked);
            RxUtil.click(helper.getView(R.id.ll1)).subscribe(o -> {
                item.isChecked = !cbSelect.isChecked();
                cbSelect.setChecked(item.isChecked);
                mReceiveNum.setText(String.valueOf(getSelectedNum()));
            });

            // Product rows show code, name, a box/case count and purpose; the second quantity pair
            // is hidden.
            BaseQuickAdapter adapter = new CommonAdapter<ProductEntity>(R.layout.mine_historic_records_documents_details_list_item, (productHolder, entity) -> {
                productHolder.setText(R.id.tvGoodsNum, getString(R.string.scan_code_details_goods_num) + entity.productCode)
                        .setText(R.id.tvGoodsName, entity.productName)
                        .setText(R.id.tvBoxXTitle, "商品数量:");

                productHolder.setText(R.id.tvtvBoxXContent, entity.boxNum + "箱" + entity.caseNum + "盒");
                productHolder.setVisible(R.id.tvBoxHTitle, false);
                productHolder.setVisible(R.id.tvBoxHContent, false);

                productHolder.getView(R.id.layoutPurpose).setVisibility(View.VISIBLE);
                productHolder.setText(R.id.tvGoodsPurpose, entity.getProductUseCH());
            });

            recyclerView.setAdapter(adapter);
            // Batch total is the sum of minNum over the order's products; for example, 6 + 12
            // shows 18.
            int num = 0;
            if (Lists.isNotEmpty(item.products)) {
                for (ProductEntity productEntity : item.products) {
                    num += productEntity.minNum;
                }
            }

            helper.setText(R.id.tvTitle, "本批次收货:" + num + "盒");

            adapter.setNewData(item.products);

            // The product list starts expanded, and cbExhibition shows or hides it.
            CheckBox cbExhibition = helper.getView(R.id.cbExhibition);
            recyclerView.setVisibility(View.VISIBLE);

            cbExhibition.setOnClickListener(v -> {
                if (cbExhibition.isChecked()) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }));

        View headView = getLayoutInflater().inflate(R.layout.item_sd_in_storage_header, null, false);
        mlocation = headView.findViewById(R.id.text2);
        mTargetNum = headView.findViewById(R.id.text4);
        TextView mTargetDes = headView.findViewById(R.id.text5);
        if (mTargetDes != null && isT1T2) {
            mTargetDes.setText("待收货数量(盒)：");
        }
        mReceiveNum = headView.findViewById(R.id.text6);

        // Tapping the address asks for permission again and for a new fix.
        RxUtil.click(mlocation).subscribe(aVoid -> {
            RxPermissions rxPermissions1 = new RxPermissions(getActivity());
            rxPermissions1.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            getPosition();
                        }
                    });
        });


        mAdapter.addHeaderView(headView);

        mRefreshLayout.setEnableLoadMore(false);

        // Scan mode hides the target-count fields because it shows no server totals.
        if (isInByScanData) {
            headView.findViewById(R.id.text3).setVisibility(View.GONE);
            headView.findViewById(R.id.text4).setVisibility(View.GONE);
            headView.findViewById(R.id.text5).setVisibility(View.GONE);
        }

        // The server totals are shown first, then orders listed in codes are pre-ticked. The
        // selected count is then recomputed locally, which overwrites checkCaseNum. A null result
        // still recomputes from the current adapter data.
        mViewModel.getSalesListResEntity().observe(this, salesListResEntity -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            setProgressVisible(false);
            if (salesListResEntity != null) {
                mReceiveNum.setText(String.valueOf(salesListResEntity.checkCaseNum));
                mTargetNum.setText(String.valueOf(salesListResEntity.beReceivedCaseNum));
                if (Lists.isNotEmpty(codes)) {

                    for (SalesEntity salesEntity : salesListResEntity.inSales) {
                        salesEntity.isChecked = codes.contains(salesEntity.orderNum);
                    }
                }
                mAdapter.setNewData(salesListResEntity.inSales);
            }
            mReceiveNum.setText(String.valueOf(getSelectedNum()));
        });

        // If an unfinished task exists, its list opens; otherwise T1/T2 mode opens
        // ScanCodeActivity with the warehousing type and the normal mode opens SDScanCodeActivity.
        mViewModel.getIncompleteTaskLiveData().observe(this, incompleteTaskEntity -> {
            setProgressVisible(false);
            if (incompleteTaskEntity != null) {
                FragmentParentActivity.startActivityWithInt(getBaseActivity(), IncompleteTaskFragment.class, Config.SCAN_CODE_WAREHOUSING);
            } else {
                if (isT1T2) {
                    IntentBuilder.Builder().setClass(getActivity(), ScanCodeActivity.class)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_WAREHOUSING)
                            .startActivity();
                } else {
                    IntentBuilder.Builder(getActivity(), SDScanCodeActivity.class)
                            .startActivity();
                }
            }
        });

        // The submit button is hidden only in the T1/T2 list without scan mode.
        mButton2.setVisibility(View.VISIBLE);
        if (!isInByScanData && isT1T2) {
            mButton2.setVisibility(View.GONE);
        }
        RxUtil.click(mButton2).subscribe(aVoid -> {
            if (Lists.isEmpty(getSelectedOrders())) {
                ToastUtils.showLong(getActivity(), "请选择入库商品");
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            // Parameters are built only once a location fix exists; orders are sent as a JSON
            // array of order numbers.
            if (attendance != null) {
                map.put("address", attendance.getAddress());
                map.put("latitude", attendance.getLatitude());
                map.put("longitude", attendance.getLongitude());
                map.put("orders", GsonUtil.toJson(getSelectedOrders()));
                mSubmitParams = map;
                if (mMessageDialog == null) {
                    mMessageDialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_confirm_submit),
                            getString(R.string.text_sd_in_storage_submit_tip),
                            getString(R.string.common_cancel),
                            getString(R.string.common_confirm),
                            cancel -> {

                            }, confirm -> {
                                setProgressVisible(true);
                                mViewModel.sdSaveData(mSubmitParams);
                            });
                    mMessageDialog.setCanceledOnTouchOutside(false);
                    mMessageDialog.setCancelable(false);
                } else {
                    mMessageDialog.show();
                }
            } else {
                // Without a fix, nothing is submitted: permission and location are requested again
                // and the user is told to locate first.
                RxPermissions rxPermissions1 = new RxPermissions(getActivity());
                rxPermissions1.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                getPosition();
                            }
                        });
                ToastUtils.showLong(getActivity(), "请先定位后再提交");

            }

        });
        // A save posts SDInStorageSaveEvent so other subscribers can react, then closes this
        // screen.
        mViewModel.getSdSaveDataSuccess().observe(this, aBoolean -> {
            setProgressVisible(false);
            ToastUtils.showLong(getActivity(), R.string.text_save_success);
            EventBus.getDefault().post(new SDInStorageSaveEvent());
            finish();
        });

        // Triggers the first refresh when the screen opens.
        mRefreshLayout.autoRefresh();
    }

    @Subscribe
    public void onMessageEvent(SDInStorageSaveEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Scan mode shows the passed-in order; otherwise the T1/T2 or normal query runs, and the list
     * observer handles the result.
     */
    @Override
    public void search() {
        if (isInByScanData) {
            mAdapter.setNewData(inByScanCodeData);
        } else {
            if (isT1T2) {
                mViewModel.getNotSignInSalesListForT1T2();
            }else {
                mViewModel.getNotSignInSalesList();
            }

        }
    }

    /**
     * With cached coordinates, this only shows progress for one second. Otherwise the helper is
     * created on first use, and its callback stores attendance, caches the coordinates and shows
     * the address; later calls restart it. If location services are off, a dialog appears that
     * cannot be cancelled: its cancel button closes the screen and confirm opens the GPS settings.
     */
    private void getPosition() {
        getBaseActivity().setProgressVisible(true);
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            mRecyclerView.postDelayed(() -> {
                getBaseActivity().setProgressVisible(false);
            }, 1000);
        } else {
            if (locationHelper == null) {
                locationHelper = new BDLocationHelper(getActivity(), true, (location) -> {
                    getBaseActivity().setProgressVisible(false);
                    attendance = locationHelper.getAttendance();
                    if (attendance != null) {
                        longitude = String.valueOf(attendance.getLongitude());
                        latitude = String.valueOf(attendance.getLatitude());
                        mlocation.setText(attendance.getAddress());
                    }
                });
            } else {
                locationHelper.start();
            }
            if (!locationHelper.isOpen()) {
                getBaseActivity().setProgressVisible(false);
                Dialog dialog = HeroDialogUtils.showMessageDialog(getContext(),
                        getString(R.string.login_open_location_title),
                        getString(R.string.login_open_location_content),
                        getString(R.string.common_cancel),
                        getString(R.string.common_confirm),
                        cancel -> {
                            finish();
                        },
                        confirm -> {
                            locationHelper.openGPS(getActivity());
                        }
                );
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        }
    }
}
