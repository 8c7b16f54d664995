/*
 * Shows the barcodes scanned for one product of a scan task and lets the user delete single
 * barcodes while the task has no order number. initView reads the scan type, order code and
 * product entity from the host activity's intent, then picks header titles and the string-resource
 * ids passed to the view model for delete and list requests. Each successful delete removes the
 * row, raises a local count of deleted box or case codes and lowers the matching header figure. On
 * leaving, those counts are posted on EventBus so another screen can adjust its totals, and the
 * screen closes itself once every code is gone.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeBarDetailsEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeResultDetailsEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeResultDetailsViewMode;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ScanCodeBarDetailsFragment extends BaseListFragment<ScanCodeResultDetailsViewMode> {
    /**
     * Product summary from the intent; every header figure and list request is read from it.
     */
    private ScanCodeResultDetailsEntity entity;
    private int mType;
    /**
     * Data index of the row awaiting a delete response, or -1 when none is pending.
     */
    private int mDeletePosition = -1;
    /**
     * String-resource ids, not text, handed to the view model to select the request for the
     * current scan type.
     */
    private int mDeleteUrl;
    private int mCodeListUrl;
    private String mBoxXTitle;
    private String mBoxHTitle;
    private TextView mTvBox;
    private TextView mTvCase;
    private TextView mTvStatus;
    /**
     * Counts of codes deleted on this screen, not totals; the header shows the entity's total
     * minus these.
     */
    private int mBoxNum = 0;
    private int mCaseNum = 0;
    private String orderCode = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ScanCodeResultDetailsViewMode.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.scan_code_bar_details_title);

        mType = getActivity().getIntent().getIntExtra("KEY_PARAMS1", 0);

        orderCode = getActivity().getIntent().getStringExtra("KEY_ORDER_CODE");

        entity = getActivity().getIntent().getParcelableExtra("KEY_PARAMS2");
        // Without the entity nothing below can be built, so the screen stays empty.
        if (entity == null) {
            ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            return;
        }

        // Other type values match no case, leaving both titles null and both resource ids 0.
        switch (mType) {
            case Config.SCAN_CODE_OUT:
                mBoxXTitle = getString(R.string.scan_code_details_out_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_out_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_scan_code_out;
                mCodeListUrl = R.string.documents_historic_records_bar_details_out;
                break;
            case Config.SCAN_CODE_WAREHOUSING:
                mBoxXTitle = getString(R.string.scan_code_details_warehousing_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_warehousing_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_scan_code_warehousing;
                mCodeListUrl = R.string.documents_historic_records_bar_details_warehousing;
                break;
            case Config.SCAN_CODE_CHECK:
                mBoxXTitle = getString(R.string.scan_code_details_check_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_check_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_inventory_check_one;
                mCodeListUrl = R.string.documents_historic_records_bar_details_check;
                break;
            case Config.SCAN_CODE_RETURN_GOODS:
                mBoxXTitle = getString(R.string.scan_code_details_return_goods_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_return_goods_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_return_goods;
                mCodeListUrl = R.string.documents_historic_records_bar_details_return_goods;
                break;
            case Config.SCAN_CODE_ALLOCATION:
                mBoxXTitle = getString(R.string.scan_code_details_allocation_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_allocation_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_allocation_one;
                mCodeListUrl = R.string.documents_historic_records_bar_details_allocation;
                break;
            case Config.SCAN_CODE_TRANSFER:
                mBoxXTitle = getString(R.string.scan_code_details_transfer_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_transfer_box_h);
                mDeleteUrl = R.string.task_incomplete_delete_transfer_one;
                mCodeListUrl = R.string.documents_historic_records_bar_details_transfer;
                break;
            case Config.SCAN_CODE_BEGINNING_CHECK:
                //期初盘点
                mBoxXTitle = getString(R.string.scan_code_details_check_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_check_box_h);
                mDeleteUrl = R.string.beginning_check_incomplete_delete;
                mCodeListUrl = R.string.beginning_check_bar_details;
                break;
            case Config.SCAN_CODE_GROUP_BUY:
                //团购单
                mBoxXTitle = getString(R.string.scan_code_details_groupBuy_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_groupBuy_box_h);
                // Group-buy orders reuse the scan-out delete and list resources.
                mDeleteUrl = R.string.task_incomplete_delete_scan_code_out;
                mCodeListUrl = R.string.documents_historic_records_bar_details_out;
                break;
        }

        addItemDecorationLine(mRecyclerView);

        // Inside this binder `entity` is the row item, while `this.entity` is the fragment's
        // product entity.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ScanCodeBarDetailsEntity>(R.layout.home_scan_code_bar_details_list_item, (holder, entity) -> {
            holder.setText(R.id.tv1, entity.getBarcode())
                    .setText(R.id.tv2, entity.getBarcodeType())
                    .setText(R.id.tv3, entity.getStatus());
            // Tapping the status cell shows the row's message only when the server sent one.
            holder.getView(R.id.tv3).setOnClickListener(v -> {
                if (!TextUtils.isEmpty(entity.getMsg())) {
                    ToastUtils.showLong(getActivity(), entity.getMsg());
                }
            });

            ImageView ivDelete = holder.getView(R.id.ivDelete);
            // Hidden first because rows are recycled; the icon appears only while the product
            // entity has no order number, matching the header's operation column.
            ivDelete.setVisibility(View.GONE);
            if (TextUtils.isEmpty(this.entity.getOrderNum())) {
                ivDelete.setVisibility(View.VISIBLE);
            }
            ivDelete.setOnClickListener(v -> HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete), entity.getBarcode(),
                    d -> {
                    }
                    , d -> {
                        getBaseActivity().setProgressVisible(true);
                        // The header view takes layout position 0, so the data index is one less,
                        // e.g. the first barcode at layout position 1 is item 0.
                        mDeletePosition = holder.getLayoutPosition() - 1;
                        // Group-buy deletes also need the order code from the intent; other types
                        // send only the barcode to delete.
                        if (mType == Config.SCAN_CODE_GROUP_BUY) {
                            mViewModel.deleteGroupBuyTask(orderCode, entity.getDelbarcode(), mDeleteUrl);//删除团购单
                        } else {
                            mViewModel.deleteIncompleteTask(entity.getDelbarcode(), mDeleteUrl);
                        }
                    }));
        }));

        // Built after the switch because it reads the titles chosen there.
        View headerView = View.inflate(getContext(), R.layout.home_scan_code_bar_details_header_item, null);
        initHeaderView(headerView);
        mAdapter.addHeaderView(headerView);

        // The spinner is shown before the first load; the list observer hides it again.
        getBaseActivity().setProgressVisible(true);
        mViewModel.getScanCodeBarDetailsList().observe(this, listResponseJson -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            if (listResponseJson.isOk()) {
                // An empty result still reaches setNewData so old rows are cleared.
                if (Lists.isEmpty(listResponseJson.data)) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
                mAdapter.setNewData(listResponseJson.data);
            } else {
                error(listResponseJson.msg);
            }
        });

        mViewModel.getDeleteIncompleteTask().observe(this, baseResponse -> {
            getBaseActivity().setProgressVisible(false);
            if (baseResponse.isOk()) {
                // A response with no recorded position changes neither counts nor list.
                if (mDeletePosition >= 0) {
                    ScanCodeBarDetailsEntity item = (ScanCodeBarDetailsEntity) mAdapter.getItem(mDeletePosition);
                    // 盒码 rows count as cases and every other type as boxes, e.g. entity caseNum 5
                    // with two 盒码 codes deleted makes the case field show 3.
                    if ("盒码".equals(item.getBarcodeType())) {
                        mCaseNum++;
                        mTvCase.setText(String.valueOf(entity.getCaseNum() - mCaseNum));
                    } else {
                        mBoxNum++;
                        mTvBox.setText(String.valueOf(entity.getBoxNum() - mBoxNum));
                    }
                    mAdapter.remove(mDeletePosition);
                    mDeletePosition = -1;
                    // When deleted codes reach the entity's combined total, e.g. 2 boxes plus 3
                    // cases after 5 deletes, the screen closes through onBackPressed so the counts
                    // are still posted.
                    if ((entity.getCaseNum() + entity.getBoxNum() - (mCaseNum + mBoxNum)) <= 0) {
                        onBackPressed();
                    }
                }

            } else {
                // Cleared so a later response cannot remove a row from a failed attempt.
                mDeletePosition = -1;
                error(baseResponse.msg);
            }
        });
    }

    /**
     * Fills the list header from the product entity; mTvBox and mTvCase are kept so delete
     * responses can rewrite them.
     */
    private void initHeaderView(View headerView) {
        TextView tvGoodsName = headerView.findViewById(R.id.tvGoodsName);
        tvGoodsName.setText(entity.getProductName());
        TextView tvGoodsNum = headerView.findViewById(R.id.tvGoodsNum);
        tvGoodsNum.setText(entity.getProductCode());

        mTvBox = headerView.findViewById(R.id.tvBoxXContent);
        mTvBox.setText(String.valueOf(entity.getBoxNum()));

        mTvCase = headerView.findViewById(R.id.tvBoxHContent);
        mTvCase.setText(String.valueOf(entity.getCaseNum()));

        mTvStatus = headerView.findViewById(R.id.tvOperateCondition);

        TextView tvBoxXName = headerView.findViewById(R.id.tvBoxXName);
        tvBoxXName.setText(mBoxXTitle);

        TextView tvBoxHName = headerView.findViewById(R.id.tvBoxHName);
        tvBoxHName.setText(mBoxHTitle);

        //团购单，显示计划箱数和盒数
        if (mType == Config.SCAN_CODE_GROUP_BUY) {
            headerView.findViewById(R.id.tvPlanBoxXName).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.tvPlanBoxHName).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.tvPlanBoxXContent).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.tvPlanBoxHContent).setVisibility(View.VISIBLE);

            TextView textView = headerView.findViewById(R.id.tvPlanBoxXContent);
            textView.setText(String.valueOf(entity.getPlanBoxNum()));

            textView = headerView.findViewById(R.id.tvPlanBoxHContent);
            textView.setText(String.valueOf(entity.getPlanCaseNum()));
        }

        if (TextUtils.isEmpty(entity.getOrderNum())) {
            headerView.findViewById(R.id.tvOperation).setVisibility(View.VISIBLE);
        }

        // Only warehousing and stock checks get the status filter. Normal and exceptions filter by
        // their own status, and anything else sends all statuses.
        if (mType == Config.SCAN_CODE_WAREHOUSING || mType == Config.SCAN_CODE_CHECK) {
            mTvStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_barcode_status_dropdown_triangle_ic_selector), null);
            mTvStatus.setOnClickListener(v -> HeroDialogUtils.showMessageListPopupWindow(v, Lists.newArrayList(getString(R.string.common_all), getString(R.string.scan_code_bar_details_status_normal), getString(R.string.scan_code_bar_details_status_exceptions)),
                    (parent, view, position, id) -> {
                        // The chosen text is compared with the same string resources used to build
                        // the menu to map it to a status constant.
                        String status = (String) parent.getAdapter().getItem(position);
                        String barcodeStatus;
                        if (getString(R.string.scan_code_bar_details_status_normal).equals(status)) {
                            barcodeStatus = Config.BARCODE_STATUS_NORMAL;
                        } else if (getString(R.string.scan_code_bar_details_status_exceptions).equals(status)) {
                            barcodeStatus = Config.BARCODE_STATUS_EXCEPTIONS;
                        } else {
                            barcodeStatus = Config.BARCODE_STATUS_ALL;
                        }
                        // Reloads the list for the same order and product with the chosen status.
                        mViewModel.getScanCodeBarDetailsListInfo(entity.getOrderNum(), entity.getProductCode(), barcodeStatus, mCodeListUrl);
                    }));
        }
    }

    @Override
    public void search() {
        super.search();
        mViewModel.getScanCodeBarDetailsListInfo(entity.getOrderNum(), entity.getProductCode(), Config.BARCODE_STATUS_ALL, mCodeListUrl);
    }

    @Override
    public boolean onBackPressed() {
        // The event is posted only when at least one code was deleted here.
        if ((mBoxNum + mCaseNum) > 0) {
            EventBus.getDefault().post(new DeleteIncompleteTaskEvent(mBoxNum, mCaseNum));
        }

        finish();
        return super.onBackPressed();
    }
}
