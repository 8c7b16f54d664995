/*
 * Shows one scanned document, either out, warehousing, stock check, return, allocation, transfer,
 * beginning check or group-buy, and lets the user submit it. The header is built from the
 * HistoricRecordsDocumentsEntity passed in the intent, and the per-product rows are loaded through
 * the view model. initView reads the intent extras and picks a title, row labels and list and
 * commit endpoints for the type. It then wires the adapter, the footer buttons, the header and the
 * LiveData observers that react to each view-model request. commit checks that location, phone and
 * device id are present, ignores repeat taps within three seconds, asks for confirmation and sends
 * the document. A successful result reopens this same fragment in committed mode with the returned
 * document, posts a DeleteIncompleteTaskEvent and closes this instance. The entity, mType, the
 * location fields and the header holders are shared across these paths; a holder stays null when
 * the type's init method does not create it.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.location.Attendance;
import com.biz.location.BDLocationHelper;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HistoricRecordsDocumentsEntity;
import com.biz.sjf.shuijingfangdms.entity.ScanCodeResultDetailsEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.event.DeleteScanCodeEvent;
import com.biz.sjf.shuijingfangdms.event.InventoryEvent;
import com.biz.sjf.shuijingfangdms.event.SubmitCodeErrorEvent;
import com.biz.sjf.shuijingfangdms.holder.TwoTextViewHolder;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.utils.PhoneUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeResultDetailsViewMode;
import com.biz.util.Lists;
import com.biz.util.SysTimeUtil;
import com.biz.util.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The view-model type parameter gives mViewModel, whose LiveData streams (delete, commit, list,
 * status, resubmit) are all observed inside initView.
 */
public class ScanCodeResultDetailsFragment extends BaseListFragment<ScanCodeResultDetailsViewMode> {
    /**
     * Row labels for the box and case counts, chosen per type in initView and read by the
     * adapter's bind lambda each time a row is bound.
     */
    private String mBoxXTitle;
    private String mBoxHTitle;
    /**
     * String resource ids whose text is the list endpoint and the commit endpoint; mCommitUrl is
     * resolved with getResources().getString only when the user submits.
     */
    private int mListUrl;
    private int mCommitUrl;
    /**
     * Document type from KEY_PARAMS1, defaulting to 0 when absent; it selects the title,
     * endpoints, header rows, delete call and submit flow, and a value matching no case leaves
     * labels null and both endpoint ids 0.
     */
    private int mType;
    /**
     * Header rows are assigned only by the type's init method, and state only when the entity has
     * an order number, so every later use checks for null first.
     */
    private TwoTextViewHolder orderNumHolder, time;
    private TwoTextViewHolder addressHolder, boxNumHolder, caseNumHolder, targetNum, completeNum,differenceNum,state;
    /**
     * Document from KEY_PARAMS2; its box, case and received counts are changed locally when delete
     * events or task refreshes arrive, and commit reads those updated values.
     */
    private HistoricRecordsDocumentsEntity entity;
    private Button mBtnGoOn;
    private Button mBtnCommit;
    private View headerView;
    /**
     * True when the screen was reopened after a successful submit (KEY_BOOLEAN); it enables
     * refresh and load-more on that screen and makes search() query the status instead of the
     * list.
     */
    private boolean isCommit = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creates mViewModel at attach time, the earliest fragment callback, so it is in place
        // before initView registers its observers.
        initViewModel(ScanCodeResultDetailsViewMode.class);
    }


    @Override
    protected void onToolbarRightClicked() {
        // The delete action is offered only for stock-check drafts. Group-buy orders are deleted
        // through their own call with the order code.
        HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt)
                , getString(R.string.scan_end_prompt), getString(R.string.common_cancel), getString(R.string.common_delete), o -> {}, o -> {
            // The first lambda is the cancel action and does nothing; only the delete button
            // reaches this point, and the non-group-buy result comes back through
            // getDeleteIncompleteTask, observed in initView.
            setProgressVisible(true);
            if(mType == Config.SCAN_CODE_GROUP_BUY){
                mViewModel.deleteGroupBuyTask(orderCode,"",R.string.task_incomplete_delete_inventory_check);
            }else {
                mViewModel.deleteIncompleteTask("", R.string.task_incomplete_delete_inventory_check);
            }

        });
    }

    @Override
    protected void initView() {
        // The location permissions are requested first; the position is fetched only if they are
        // granted and DONOT_SHOULD_LOCATION_INIT is not true, which the relaunch after a
        // successful submit sets. The subscription is asynchronous, so the rest of initView runs
        // at once.
        new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted && !getIntent().getBooleanExtra("DONOT_SHOULD_LOCATION_INIT", false)) {
                        //初始化定位功能
                        getPosition();
                    }
                });
        // A successful delete posts DeleteScanCodeEvent so that subscribers can drop the draft,
        // then closes; a failure shows the message through the base error handler.
        mViewModel.getDeleteIncompleteTask().observe(this, responseJson -> {
            if (responseJson.isOk()) {
                EventBus.getDefault().post(new DeleteScanCodeEvent());
                finish();
            } else {
                error(responseJson.msg);
            }
        });
        // Phone number and IMEI are read eagerly; commit and the submit-result observer read them
        // again if either is still empty.
        getEquiAndMobile();
        // modeType is compared only in commit, where a return in RESULT_GOODS_MODE_ENTER mode gets
        // an extra stock-update warning before the summary.
        modeType = getIntent().getIntExtra("KEY_PARAMS3", 0);
        mType = getActivity().getIntent().getIntExtra("KEY_PARAMS1", 0);
        entity = getActivity().getIntent().getParcelableExtra("KEY_PARAMS2");
        isCommit = getActivity().getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        orderCode = getActivity().getIntent().getStringExtra("KEY_ORDER_CODE");
        // The header and the list both read entity, so without it the screen stays empty and only
        // shows a toast; the delete observer above is already registered at this point.
        if (entity == null) {
            ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            return;
        }
        // Sets the title, row labels, list endpoint and commit endpoint for each type. Any other
        // value leaves the labels null and the endpoint ids 0.
        switch (mType) {
            case Config.SCAN_CODE_OUT://出库
                setTitle(R.string.scan_code_details_out_title);
                mBoxXTitle = getString(R.string.scan_code_details_out_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_out_box_h);
                mListUrl = R.string.documents_historic_records_details_out;
                mCommitUrl = R.string.task_scan_code_out_commit;
                break;
            case Config.SCAN_CODE_WAREHOUSING://入库
                setTitle(R.string.scan_code_details_warehousing_title);
                mBoxXTitle = getString(R.string.scan_code_details_warehousing_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_warehousing_box_h);
                mListUrl = R.string.documents_historic_records_details_warehousing;
                mCommitUrl = R.string.task_scan_code_warehousing_commit;
                break;
            case Config.SCAN_CODE_CHECK://盘库
                setTitle(R.string.scan_code_details_check_title);
                mBoxXTitle = getString(R.string.scan_code_details_check_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_check_box_h);
                String selectedDealerCode = getIntent().getStringExtra("SLECTED_DEALER");
                // Small-shop (XS) users use the salesman list endpoint unless the selected-dealer
                // extra is exactly "true".
                if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS && !TextUtils.equals(selectedDealerCode, "true")) {
                    mListUrl = R.string.documents_historic_records_details_check_salesman;
                } else {
                    mListUrl = R.string.documents_historic_records_details_check;
                }
                mCommitUrl = R.string.task_scan_check_goods_commit;
                break;
            case Config.SCAN_CODE_RETURN_GOODS://退货
                setTitle(R.string.scan_code_details_return_goods_title);
                mBoxXTitle = getString(R.string.scan_code_details_return_goods_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_return_goods_box_h);
                mListUrl = R.string.documents_historic_records_details_return_goods;
                mCommitUrl = R.string.task_scan_return_goods_commit;
                break;
            case Config.SCAN_CODE_ALLOCATION://调拨
                setTitle(R.string.scan_code_details_allocation_title);
                mBoxXTitle = getString(R.string.scan_code_details_allocation_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_allocation_box_h);
                mListUrl = R.string.documents_historic_records_details_allocation;
                mCommitUrl = R.string.task_scan_allocation_commit;
                break;
            case Config.SCAN_CODE_TRANSFER://调货
                setTitle(R.string.scan_code_details_transfer_title);
                mBoxXTitle = getString(R.string.scan_code_details_transfer_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_transfer_box_h);
                mListUrl = R.string.documents_historic_records_details_transfer;
                mCommitUrl = R.string.task_scan_transfer_commit;
                break;
            // A beginning check reuses the stock-check box and case labels but has its own list
            // and commit endpoints.
            case Config.SCAN_CODE_BEGINNING_CHECK://期初盘库
                setTitle(R.string.scan_code_details_beginning_check_title);
                mBoxXTitle = getString(R.string.scan_code_details_check_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_check_box_h);
                mListUrl = R.string.beginning_check_documents_historic_records_details;
                mCommitUrl = R.string.beginning_check_scan_commit;
                break;
            case Config.SCAN_CODE_GROUP_BUY:
                setTitle(R.string.scan_code_details_groupBuy_title);
                mBoxXTitle = getString(R.string.scan_code_details_groupBuy_box_x);
                mBoxHTitle = getString(R.string.scan_code_details_groupBuy_box_h);
                //团购出库历史记录与出库类型一致
                mListUrl = R.string.documents_historic_records_details_out;
                //团购出库commit地址与出库统一
                mCommitUrl = R.string.task_scan_code_out_commit;
                break;
            default:
                break;
        }
        // Each row shows the product code after a prefix, the name, and the box and case counts
        // under the type's labels.
        addItemDecorationLine(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ScanCodeResultDetailsEntity>(R.layout.home_scan_code_result_details_list_item, (holder, item) -> {
            holder.setText(R.id.tvGoodsNum, getString(R.string.scan_code_details_goods_num) + item.getProductCode())
                    .setText(R.id.tvGoodsName, item.getProductName())
                    .setText(R.id.tvBoxXTitle, mBoxXTitle)
                    .setText(R.id.tvtvBoxXContent, String.valueOf(item.getBoxNum()))
                    .setText(R.id.tvBoxHTitle, mBoxHTitle)
                    .setText(R.id.tvBoxHContent, String.valueOf(item.getCaseNum()));
            View layoutPurpose = holder.getView(R.id.layoutPurpose);
            // The purpose row is hidden when getProductUse is empty; otherwise it shows
            // getProductUseCH, so the check and the displayed text come from two different fields.
            if (TextUtils.isEmpty(item.getProductUse())) {
                layoutPurpose.setVisibility(View.GONE);
            } else {
                layoutPurpose.setVisibility(View.VISIBLE);
                holder.setText(R.id.tvGoodsPurpose, item.getProductUseCH());
            }
            // Only a stock check gets the comparison table. A beginning check is also an inventory
            // check but takes the plain layout.
            if (mType == Config.SCAN_CODE_CHECK) {
                // text11 and text21 show the getMatterBox/getMatterCas and
                // getUsabelBox/getUsabelCas pairs; text12 and text22 both repeat the scanned box
                // and case count for comparison.
                holder.setText(R.id.text11, getString(R.string.text_box_boxes, item.getMatterBox(), item.getMatterCas()));
                holder.setText(R.id.text12, getString(R.string.text_box_boxes, item.getBoxNum(), item.getCaseNum()));
                holder.setText(R.id.text21, getString(R.string.text_box_boxes, item.getUsabelBox(), item.getUsabelCas()));
                holder.setText(R.id.text22, getString(R.string.text_box_boxes, item.getBoxNum(), item.getCaseNum()));
                // Each difference is the scanned count minus the reference count. Scanned 5 boxes
                // against getMatterBox 3 gives +2 in the first colour, and scanned 1 against 3
                // gives -2 in the second colour.
                int boxDiffBook = item.getBoxNum() - item.getMatterBox();
                int caseDiffBook = item.getCaseNum() - item.getMatterCas();
                int boxDiffUsable = item.getBoxNum() - item.getUsabelBox();
                int caseDiffUsable = item.getCaseNum() - item.getUsabelCas();
                TextView text13 = holder.getView(R.id.text13);
                TextView text23 = holder.getView(R.id.text23);
                // The box part and the case part get separate font tags so each can be coloured on
                // its own sign; for example, +2 boxes with -1 case renders as "+2箱" then "-1盒".
                text13.setText(Html.fromHtml("<font color=\"" + getHtmlColor(boxDiffBook) + "\">" + addSymbol(boxDiffBook) + "箱</font>" +
                        "<font color=\"" + getHtmlColor(caseDiffBook) + "\">" + addSymbol(caseDiffBook) + "盒</font>"));
                text23.setText(Html.fromHtml("<font color=\"" + getHtmlColor(boxDiffUsable) + "\">" + addSymbol(boxDiffUsable) + "箱</font>" +
                        "<font color=\"" + getHtmlColor(caseDiffUsable) + "\">" + addSymbol(caseDiffUsable) + "盒</font>"));
                holder.setGone(R.id.tabLayout, true);
                holder.setGone(R.id.ll2, false);
                // In a stock check the case label and value are replaced by the fixed "盘库方式："
                // label and the item's inventory type, in a neutral text colour.
                holder.setText(R.id.tvBoxHTitle, "盘库方式：")
                        .setText(R.id.tvBoxHContent, item.getInventoryType())
                        .setTextColor(R.id.tvBoxHContent, getColor(R.color.color_333333));
                // A quantity-type check with product use "1" or "2" sets the same toggles on
                // tableRow2 and tableRow3. Use "2" alone swaps them, and anything else passes true
                // for both.
                if (TextUtils.equals(item.getInventoryType(), "数量盘库") && "1".equals(item.getProductUse())) {
                    holder.setGone(R.id.tableRow3, false);
                    holder.setGone(R.id.tableRow2, true);
                }else if (TextUtils.equals(item.getInventoryType(), "数量盘库") && "2".equals(item.getProductUse())){
                    holder.setGone(R.id.tableRow3, false);
                    holder.setGone(R.id.tableRow2, true);
                } else if ("2".equals(item.getProductUse())) {
                    holder.setGone(R.id.tableRow2, false);
                    holder.setGone(R.id.tableRow3, true);
                } else {
                    holder.setGone(R.id.tableRow3, true);
                    holder.setGone(R.id.tableRow2, true);
                }
            } else {
                holder.setGone(R.id.tabLayout, false);
                holder.setGone(R.id.ll2, true);
                holder.setGone(R.id.ll3, true);
            }
            // The same getInvenType() == 2 test also blocks opening the row's bar-code details in
            // the click listener below.
            if (entity.getInvenType() == 2) {
                holder.getView(R.id.tvProceedComplete).setVisibility(View.GONE);
            }
        }));
        //两个按钮
        View twoBtnLayout = View.inflate(getContext(), R.layout.common_two_btn_item, null);
        mBtnGoOn = twoBtnLayout.findViewById(R.id.btn_1);
        // Only group-buy shows the continue button, and it simply closes this screen; for other
        // types it is hidden, and initHeaderView may hide it again for submitted documents.
        if (mType == Config.SCAN_CODE_GROUP_BUY) {
            mBtnGoOn.setText("继续扫码");
            mBtnGoOn.setOnClickListener(v -> {
                finish();
            });
        } else {
            mBtnGoOn.setVisibility(View.GONE);
        }
        mBtnCommit = twoBtnLayout.findViewById(R.id.btn_2);
        mBtnCommit.setText(R.string.common_commit);
        // The commit button is always wired here; initHeaderView hides it for a document that
        // already has an order number, and the status observer can show it again as a resubmit.
        mBtnCommit.setOnClickListener(v -> {
            commit();
        });
        // The progress shown here is cleared by the list observer when the first page arrives.
        getBaseActivity().setProgressVisible(true);
        loadList();
        mViewModel.getHistoricRecordsDocumentsEntity().observe(this, responseJson -> {
            getBaseActivity().setProgressVisible(false);
            // IS_CHECK and IS_CHECK_DELETED show a dialog that cannot be dismissed by tapping
            // outside or pressing back. Confirming it clears the incomplete task and closes the
            // screen.
            if (TextUtils.equals(ScanCodeResultDetailsViewMode.IS_CHECK, responseJson.code) || TextUtils.equals(ScanCodeResultDetailsViewMode.IS_CHECK_DELETED, responseJson.code)) {
                Dialog dialog = HeroDialogUtils.showMessageDialog(getActivity(), getString(R.string.common_prompt),
                        responseJson.msg, getString(R.string.common_confirm), o -> {
                            //检查条码报错完成，删除待完成任务数据
                            EventBus.getDefault().post(new DeleteIncompleteTaskEvent(-1, -1));
                            finish();
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            } else {
                // A non-null data result means the submit succeeded. Location or phone is
                // refreshed if missing, but getPosition is asynchronous, so the values passed to
                // getSaveInSalesInfo may still be empty on that call.
                if (responseJson.data != null) {
                    // Because this is else-if, phone and IMEI are reloaded only when both
                    // coordinates are already present.
                    if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                        getPosition();
                    } else if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(equipmentNo)) {
                        getEquiAndMobile();
                    }
                    mViewModel.getSaveInSalesInfo(responseJson.data.getOrderNum(), mType, longitude, latitude, mobile, equipmentNo);
                    // The returned document reopens this fragment with KEY_BOOLEAN true and
                    // location init suppressed. If that document carries an order number, the new
                    // instance shows the state row and hides the buttons.
                    Intent intent = new Intent();
                    intent.putExtra("KEY_PARAMS1", mType);
                    intent.putExtra("KEY_PARAMS2", responseJson.data);
                    intent.putExtra("DONOT_SHOULD_LOCATION_INIT", true);
                    intent.putExtra("KEY_BOOLEAN", true);
                    intent.putExtra("KEY_ORDER_CODE", orderCode);
                    FragmentParentActivity.startActivity(getActivity(), ScanCodeResultDetailsFragment.class, intent);
                    // The (-1, -1) event tells other subscribers that the draft is done; this
                    // screen's own handler ignores it because the total is not positive.
                    EventBus.getDefault().post(new DeleteIncompleteTaskEvent(-1, -1));
                    if (mType == Config.SCAN_CODE_CHECK) {
                        EventBus.getDefault().post(new InventoryEvent());
                    }
                    finish();
                } else {
                    // Even without returned data the draft is cleared and the screen closes, so
                    // the user is never left on a screen that was already submitted.
                    EventBus.getDefault().post(new DeleteIncompleteTaskEvent(-1, -1));
                    finish();
                }
            }
        });
        // initHeaderView runs after the footer buttons exist, so it can hide mBtnCommit and
        // mBtnGoOn for a submitted document; calling it earlier would leave them null at that
        // check.
        mAdapter.addFooterView(twoBtnLayout);
        headerView = View.inflate(getContext(), R.layout.common_ll_item, null);
        initHeaderView(headerView);
        mAdapter.addHeaderView(headerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            //若该单据为转正式单,则不能查看详情
            if (entity.getInvenType() == 2) {
                return;
            }
            // The row's order number is overwritten with the document's order number before it is
            // passed on, so the details screen can query by document.
            ScanCodeResultDetailsEntity item = (ScanCodeResultDetailsEntity) adapter.getItem(position);
            Intent intent = new Intent();
            item.setOrderNum(entity.getOrderNum());
            intent.putExtra("KEY_PARAMS1", mType);
            intent.putExtra("KEY_PARAMS2", item);
            intent.putExtra("KEY_ORDER_CODE", orderCode);
            FragmentParentActivity.startActivityForResult(getBaseActivity(), ScanCodeBarDetailsFragment.class, intent);
        });
        // Replaces the rows and stops both refresh animations. On a draft, shown by the visible
        // commit button, the header totals are then overwritten from the first row's scan totals;
        // for example, getScanCaseNum 12 sets the case row to "12".
        mViewModel.getScanCodeResultDetailsList().observe(this, scanCodeResultDetailsEntities -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            mAdapter.setNewData(scanCodeResultDetailsEntities);
            if (Lists.isNotEmpty(scanCodeResultDetailsEntities) && mBtnCommit.getVisibility() == View.VISIBLE) {
                ScanCodeResultDetailsEntity scanCodeResultDetailsEntity = scanCodeResultDetailsEntities.get(0);
                if (scanCodeResultDetailsEntity.getScanCaseNum() != null && caseNumHolder != null) {
                    caseNumHolder.setText(R.id.tvContent, scanCodeResultDetailsEntity.getScanCaseNum() + "");
                }
                if (scanCodeResultDetailsEntity.getScanBoxNum() != null && boxNumHolder != null) {
                    boxNumHolder.setText(R.id.tvContent, scanCodeResultDetailsEntity.getScanBoxNum() + "");
                }
            }
        });
        // Answers the warehousing re-query made in onMessageEvent. A null task or a received count
        // of zero or less closes the screen. Otherwise the completed row updates and the
        // difference is clamped at zero: target 10 with 12 received shows 0.
        mViewModel.getIncompleteTaskEntity().observe(this, incompleteTaskEntity -> {
            if (incompleteTaskEntity == null || incompleteTaskEntity.getAlreadyReceivingNum() <= 0) {
                //判断已完成量是否小于等于0
                finish();
            } else {
                if (completeNum != null) {
                    entity.setAlreadyReceivingNum(incompleteTaskEntity.getAlreadyReceivingNum());
                    completeNum.setText(R.id.tvContent, String.valueOf(entity.getAlreadyReceivingNum()));
                }
                if (differenceNum != null) {
                    int num = entity.getShouldReceivingNum() - entity.getAlreadyReceivingNum();
                    differenceNum.setText(R.id.tvContent, String.valueOf(num < 0 ? 0 : num));
                }
            }
        });
        // Answers getUpdateInfo for a submitted document. The state row takes the server status,
        // and if that status equals the failed-status string, the commit button reappears labelled
        // for resubmission.
        mViewModel.getUpdate().observe(this, responseJson -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (responseJson.isOk() && responseJson.data != null) {
                if (state != null)
                    state.setText(R.id.tvContent, responseJson.data.getStatus());
                if (getString(R.string.scan_code_warehousing_statr_fail).equals(state.getText(R.id.tvContent))) {
                    mBtnCommit.setVisibility(View.VISIBLE);
                    mBtnCommit.setText(R.string.scan_code_warehousing_again_submit);
                }
            }
        });
        // Whatever the resubmit result, both buttons are hidden and the status is fetched again;
        // the status observer above brings the button back if the document is still in the failed
        // state.
        mViewModel.getAgainSubmit().observe(this, responseJson -> {
            mBtnCommit.setVisibility(View.GONE);
            mBtnGoOn.setVisibility(View.GONE);
            mViewModel.getUpdateInfo(entity.getOrderNum(), mType);
        });
    }

    private void initHeaderView(View header) {
        // The container is cleared first so that rebuilding the header never duplicates rows.
        LinearLayout llCommon = header.findViewById(R.id.llCommon);
        llCommon.removeAllViews();
        // Group-buy has no case here. Its header holders stay null, so only the state row can be
        // added below.
        switch (mType) {
            case Config.SCAN_CODE_OUT://出库
                initOut(llCommon);
                break;
            case Config.SCAN_CODE_WAREHOUSING://入库
                initWarehousing(llCommon);
                break;
            case Config.SCAN_CODE_CHECK://盘库
                initCheck(llCommon);
                break;
            case Config.SCAN_CODE_RETURN_GOODS://退货
                initReturnGoods(llCommon);
                break;
            case Config.SCAN_CODE_ALLOCATION://调拨
                initAllocation(llCommon);
                break;
            case Config.SCAN_CODE_TRANSFER://调货
                initTransfer(llCommon);
                break;
            case Config.SCAN_CODE_BEGINNING_CHECK://期初盘库
                initCheck(llCommon);
                break;
            default:
                break;
        }
        // An order number marks a submitted document. The state row is added, the order number and
        // time rows are revealed, the buttons and the target and difference rows are hidden, and
        // refresh follows isCommit.
        if (!TextUtils.isEmpty(entity.getOrderNum())) {
            state = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_state)
                    , entity.getStatus()).setTextColor(getColor(R.color.color_complete));
            if (orderNumHolder != null)
                orderNumHolder.setVisibility(View.VISIBLE);
            if (time != null)
                time.setVisibility(View.VISIBLE);
            if (mBtnCommit != null) {
                mBtnCommit.setVisibility(View.GONE);
                mBtnGoOn.setVisibility(View.GONE);
            }
            if (targetNum != null)
                targetNum.setVisibility(View.GONE);
            if (differenceNum != null)
                differenceNum.setVisibility(View.GONE);
            mRefreshLayout.setEnableRefresh(isCommit);
            mRefreshLayout.setEnableLoadMore(isCommit);
        } else if (addressHolder != null) {
            if (attendance != null && TextUtils.isEmpty(addressHolder.getText(R.id.tvContent))) {
                addressHolder.setText(R.id.tvContent, attendance.getAddress());
            } else {
                getPosition();
            }
            // Tapping the address shows progress and calls getPosition; once coordinates are known
            // this only hides the progress after one second and does not relocate.
            TextView tv_address = addressHolder.getView(R.id.tvContent);
            tv_address.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_address_refresh_ic_selector, 0);
            tv_address.setOnClickListener(view -> {
                getBaseActivity().setProgressVisible(true);
                getPosition();
            });
            if (Config.SCAN_CODE_CHECK == mType) {
                // Setting the toolbar text is what exposes onToolbarRightClicked, and it happens
                // only for a stock-check draft.
                setToolbarRightText("删除");
            }
        }
    }

    /**
     * Out header: the group-buy order row appears only when the entity has an order code, and the
     * order number and time rows start hidden until the document is submitted. boxNumHolder and
     * caseNumHolder are later updated by delete events and by the list observer.
     */
    private void initOut(LinearLayout llCommon) {
        if(!TextUtils.isEmpty(entity.getOrderCode())){
            TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.group_buy_order_no)
                    , entity.getOrderCode());
        }
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_out_num), entity.getOrderNum()).setVisibility(View.GONE);
        // For the T1 out type, the label depends on user type: SD uses the t1 string, anything else
        // uses t2. Shop, groupon and KA map to their own labels; any other value maps to the other
        // label.
        TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_out_type), entity.getType() == Config.SCAN_CODE_OUT_TYPE_T1 ?
                getString(UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_SD ? R.string.scan_code_out_type_t1 : R.string.scan_code_out_type_t2) :
                entity.getType() == Config.SCAN_CODE_OUT_TYPE_SHOP ? getString(R.string.scan_code_out_type_shop) : entity.getType() == Config.SCAN_CODE_OUT_TYPE_GROUPON ?
                        getString(R.string.scan_code_out_type_groupon) : entity.getType() == Config.SCAN_CODE_OUT_TYPE_KA ? getString(R.string.scan_code_out_type_ka) :
                        getString(R.string.scan_code_out_type_other));
        // Uses the out-specific label for the counterparty name taken from getObjName.
        TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_out_objects)
                , entity.getObjName());
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        boxNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_out_box_x)
                , String.valueOf(entity.getBoxNum())).setTextColor(getColor(R.color.color_common_red));
        caseNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_out_box_h)
                , String.valueOf(entity.getCaseNum())).setTextColor(getColor(R.color.color_common_red));
    }

    /**
     * Warehousing tracks received units rather than boxes and cases, so boxNumHolder and
     * caseNumHolder stay null and the delete-event path for this type never touches them.
     */
    private void initWarehousing(LinearLayout llCommon) {
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_warehousing_num), entity.getOrderNum()).setVisibility(View.GONE);
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_in_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        targetNum = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_target_num)
                , String.valueOf(entity.getShouldReceivingNum())).setTextColor(getColor(R.color.color_common_red))
                .setVisibility(View.GONE);
        completeNum = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_complete_num)
                , String.valueOf(entity.getAlreadyReceivingNum())).setTextColor(getColor(R.color.color_common_red));
        // The remaining quantity never goes below zero: target 20 with 15 received shows 5, and
        // with 25 received shows 0.
        int diff = entity.getShouldReceivingNum() - entity.getAlreadyReceivingNum();
        differenceNum = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_difference_num)
                , String.valueOf(diff < 0 ? 0 : diff)).setTextColor(getColor(R.color.color_common_red)).setVisibility(View.GONE);
    }

    /**
     * Used for both stock check and beginning check, so both get the check labels and the
     * check-object row.
     */
    private void initCheck(LinearLayout llCommon) {
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_check_num), entity.getOrderNum()).setVisibility(View.GONE);
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.inventory_check_objects)
                , entity.getObjName());
        boxNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_check_box_x)
                , String.valueOf(entity.getBoxNum())).setTextColor(getColor(R.color.color_common_red));
        caseNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_check_box_h)
                , String.valueOf(entity.getCaseNum())).setTextColor(getColor(R.color.color_common_red));
    }

    /**
     * The return header has no counterparty row, only order number, time, address and the two
     * count rows.
     */
    private void initReturnGoods(LinearLayout llCommon) {
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_return_goods_num), entity.getOrderNum()).setVisibility(View.GONE);
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        boxNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_return_goods_box_x)
                , String.valueOf(entity.getBoxNum())).setTextColor(getColor(R.color.color_common_red));
        caseNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_return_goods_box_h)
                , String.valueOf(entity.getCaseNum())).setTextColor(getColor(R.color.color_common_red));
    }

    /**
     * The allocation header shows the source party from getObjName between the address and the
     * counts.
     */
    private void initAllocation(LinearLayout llCommon) {
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_allocation_num), entity.getOrderNum()).setVisibility(View.GONE);
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_allocation_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_allocation_source)
                , entity.getObjName());
        boxNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_allocation_box_x)
                , String.valueOf(entity.getBoxNum())).setTextColor(getColor(R.color.color_common_red));
        caseNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_allocation_box_h)
                , String.valueOf(entity.getCaseNum())).setTextColor(getColor(R.color.color_common_red));
    }

    /**
     * The transfer header has the same layout as allocation, with transfer-specific labels.
     */
    private void initTransfer(LinearLayout llCommon) {
        orderNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon
                , getString(R.string.scan_code_details_transfer_num), entity.getOrderNum()).setVisibility(View.GONE);
        time = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_transfer_time)
                , entity.getCreateDate()).setVisibility(View.GONE);
        addressHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_address)
                , entity.getAddress());
        TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_transfer_source)
                , entity.getObjName());
        boxNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_transfer_box_x)
                , String.valueOf(entity.getBoxNum())).setTextColor(getColor(R.color.color_common_red));
        caseNumHolder = TwoTextViewHolder.createViewHolder(getContext(), llCommon, getString(R.string.scan_code_details_transfer_box_h)
                , String.valueOf(entity.getCaseNum())).setTextColor(getColor(R.color.color_common_red));
    }

    /**
     * Time of the last accepted submit in milliseconds from SysTimeUtil; it starts at 0, so the
     * first submit passes the three-second check.
     */
    private long timeStaret;
    /**
     * Order code from KEY_ORDER_CODE. It is passed to group-buy listing, deletion and submission
     * and forwarded to screens opened from here; it may be null when the extra is absent.
     */
    private String orderCode = null;

    /**
     * 获取手机号码和设备唯一标识吗
     */
    private void getEquiAndMobile() {
        //获取手机号
        mobile = UserModel.getInstance().getLoginInfo().getPhone();
        //设备唯一标识码
        equipmentNo = PhoneUtils.getIMEI();
    }

    /**
     * 地址定位
     */
    private BDLocationHelper locationHelper;
    /**
     * Last fix reported by the location helper; initHeaderView reads its address when the address
     * row is empty.
     */
    Attendance attendance;
    /**
     * Coordinates are kept as strings. Empty values trigger relocation wherever they are checked,
     * and commit also treats the literal "null" as missing.
     */
    private String longitude;
    private String latitude;
    private String mobile;
    private String equipmentNo;
    /**
     * Created once by getPosition and shown again on later calls; onStop dismisses it if it is
     * showing.
     */
    Dialog locationDialog;
    private int modeType;

    private void getPosition() {
        // Acts only while a coordinate is missing. The first call builds the helper with a
        // callback that stores the coordinates and fills an empty address row; later calls restart
        // the existing helper.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            if (locationHelper == null) {
                locationHelper = new BDLocationHelper(getActivity(), true, location -> {
                    getBaseActivity().setProgressVisible(false);
                    attendance = locationHelper.getAttendance();
                    if (attendance != null) {
                        longitude = String.valueOf(attendance.getLongitude());
                        latitude = String.valueOf(attendance.getLatitude());
                        if (addressHolder != null && TextUtils.isEmpty(addressHolder.getText(R.id.tvContent))) {
                            addressHolder.setText(R.id.tvContent, attendance.getAddress());
                        }
                    }
                });
            } else {
                locationHelper.start();
            }
            // When the helper reports location is off, progress is hidden and a dialog that cannot
            // be dismissed offers a choice: cancel closes the screen, and confirm asks the helper
            // to open the GPS settings.
            if (!locationHelper.isOpen()) {
                getBaseActivity().setProgressVisible(false);
                if (locationDialog == null) {
                    locationDialog = HeroDialogUtils.showMessageDialog(getActivity(),
                            getString(R.string.login_open_location_title),
                            getString(R.string.login_open_location_content),
                            getString(R.string.common_cancel), getString(R.string.common_confirm),
                            o -> {
                                finish();
                            }, o -> {
                                locationHelper.openGPS(getActivity());
                            });
                    locationDialog.setCanceledOnTouchOutside(false);
                    locationDialog.setCancelable(false);
                } else {
                    locationDialog.show();
                }
            }
        } else {
            // With coordinates already known there is nothing to locate, so this only clears the
            // progress started by an address tap, after a one-second delay.
            mRecyclerView.postDelayed(() -> {
                getBaseActivity().setProgressVisible(false);
            }, 1000);
        }
    }

    private void commit() {
        // Missing location stops the submit before the timestamp is recorded, so the user can
        // retry straight away once a fix arrives.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)
                || "null".equals(longitude) || "null".equals(latitude)) {
            getPosition();
            ToastUtils.showLong(getActivity(), "位置信息为空，正在定位，请稍后再试！");
            return;
        }
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(equipmentNo)) {
            getEquiAndMobile();
        }
        //3秒内不重复提交
        if (SysTimeUtil.getSysTime(getBaseActivity()) - timeStaret < 3000) {
            return;
        }
        timeStaret = SysTimeUtil.getSysTime(getBaseActivity());

        // A document whose status is the failed string is sent through getAgainSubmitInfo, with no
        // summary dialog; getAgainSubmit then hides the buttons and refreshes the status.
        if (state != null
                && getString(R.string.scan_code_warehousing_statr_fail).equals(state.getText(R.id.tvContent))) {
            getBaseActivity().setProgressVisible(true);
            mViewModel.getAgainSubmitInfo(entity.getOrderNum(), mType, longitude, latitude, mobile, equipmentNo);
        } else {
            // Warehousing summarises only the received count in case units. Other types show boxes,
            // two spaces, then cases.
            StringBuffer sb = new StringBuffer(getString(R.string.scan_code_details_this_num));
            if (mType == Config.SCAN_CODE_WAREHOUSING) {//入库
                sb.append(entity.getAlreadyReceivingNum());
                sb.append(getString(R.string.common_unit_box_h));
            } else {
                sb.append(entity.getBoxNum());
                sb.append(getString(R.string.common_unit_box_x));
                sb.append(getString(R.string.common_spacebar));
                sb.append(getString(R.string.common_spacebar));
                sb.append(entity.getCaseNum());
                sb.append(getString(R.string.common_unit_box_h));
            }
            // A stock check asks twice: first the check information, then the summary. The submit
            // runs only from the second dialog's confirm lambda, and the empty lambdas are the
            // cancel actions.
            if (mType == Config.SCAN_CODE_CHECK) {//盘库
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt)
                        , getString(R.string.scan_code_details_check_info), o -> {}, o -> {
                            HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit)
                                    , sb.toString(), o1 -> {}, o1 -> {
                                        getBaseActivity().setProgressVisible(true);
                                        if (mType == Config.SCAN_CODE_GROUP_BUY) {
                                            entity.setType(1);
                                            mViewModel.commitGroupHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                                    getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo, orderCode);
                                        } else {
                                            mViewModel.commitHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                                    getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo);
                                        }
                                    });
                        });
            } else if (mType == Config.SCAN_CODE_RETURN_GOODS && modeType == SelectResultGoodsModeFragment.RESULT_GOODS_MODE_ENTER) {
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit)
                        , "退货后会更新您的库存数据，请确认是否提交退货数据", o -> {}, o -> {
                            HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit)
                                    , sb.toString(), o1 -> {}, o1 -> {
                                        getBaseActivity().setProgressVisible(true);
                                        if (mType == Config.SCAN_CODE_GROUP_BUY) {
                                            entity.setType(1);
                                            mViewModel.commitGroupHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                                    getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo, orderCode);
                                        } else {
                                            mViewModel.commitHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                                    getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo);
                                        }
                                    });
                        });
            } else {
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_submit)
                        , sb.toString(), o -> {}, o -> {
                            getBaseActivity().setProgressVisible(true);
                            if (mType == Config.SCAN_CODE_GROUP_BUY) {
                                entity.setType(1);
                                mViewModel.commitGroupHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                        getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo, orderCode);
                            } else {
                                mViewModel.commitHistoricRecordsDocumentsEntity(addressHolder != null ? addressHolder.getText(R.id.tvContent) : "", entity.getType(),
                                        getResources().getString(mCommitUrl), longitude, latitude, mobile, equipmentNo);
                            }
                        });
            }
        }
    }

    @Override
    public void error(String code, String msg) {
        super.error(code, msg);
        // After the base handling, code "-9002" posts SubmitCodeErrorEvent with the message and
        // closes this screen so that another screen can report the error.
        if (TextUtils.equals(code, "-9002")) {
            //检查条码时，发生错误时提示的弹窗报错
            EventBus.getDefault().post(new SubmitCodeErrorEvent(msg));
            finish();
        }
    }

    private String addSymbol(int num) {
        // Only positive numbers get a "+" prefix. Negative numbers already carry "-", and zero
        // shows as "0".
        return (num > 0 ? "+" : "") + num;
    }

    @Override
    public void search() {
        // A submitted screen refreshes only the server status, because its rows do not change; a
        // draft reloads the list.
        super.search();
        if (isCommit) {
            mViewModel.getUpdateInfo(entity.getOrderNum(), mType);
            return;
        }
        loadList();
    }

    private void loadList() {
        // Group-buy also passes orderCode to the list query, while its endpoint id is the out
        // history endpoint chosen in initView.
        if(mType == Config.SCAN_CODE_GROUP_BUY){
            //团购出库的查询传入orderCode
            mViewModel.getScanCodeResultDetailsListInfo(entity.getOrderNum(),orderCode, mListUrl);
        }else{
            mViewModel.getScanCodeResultDetailsListInfo(entity.getOrderNum(), mListUrl);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The location dialog is dismissed on stop; getPosition shows the same instance again when
        // it is next needed.
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only if getPosition ran, so the null check avoids releasing a helper
        // that was never created.
        if (locationHelper != null) {
            //每次用完停止定位释放资源
            locationHelper.onDestory();
        }
    }

    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent deleteIncompleteTaskEvent) {
        // Only events with a positive total act here. The (-1, -1) events this screen posts itself
        // are ignored. Warehousing (inbound) re-queries the remaining count from the server. Every
        // other type adjusts its local box and case totals instead.
        if (deleteIncompleteTaskEvent != null && deleteIncompleteTaskEvent.getAllNum() > 0) {//发送删除事件返回大于0时
            //复刷回调后查询入库剩余量
            if (mType == Config.SCAN_CODE_WAREHOUSING) {
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_scan_code_warehousing);
            } else {
                if (entity.getBoxNum() + entity.getCaseNum() - deleteIncompleteTaskEvent.getAllNum() <= 0) {
                    //提交之前全部删除时结束界面
                    finish();
                    return;
                } else {
                    if (boxNumHolder != null) {
                        entity.setBoxNum(entity.getBoxNum() - deleteIncompleteTaskEvent.getBoxNum());
                        boxNumHolder.setText(R.id.tvContent, String.valueOf(entity.getBoxNum()));
                    }
                    if (caseNumHolder != null) {
                        entity.setCaseNum(entity.getCaseNum() - deleteIncompleteTaskEvent.getCaseNum());
                        caseNumHolder.setText(R.id.tvContent, String.valueOf(entity.getCaseNum()));
                    }
                }
            }
            loadList();
        }
    }

    private String getHtmlColor(int num) {
        // Returns the first colour for zero or positive differences and the second for negative
        // ones; the adapter inserts it into a font tag for the difference text.
        return num >= 0 ? "#3cca23" : "#d1212a";
    }
}
