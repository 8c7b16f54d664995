/*
 * Shows one searchable consignee list for a single scan-out type, with an optional header for a
 * pending incomplete task. getInstance packs the type and the task into arguments. initView reads
 * them, builds the row adapter, adds the task header when a task is present and observes only the
 * view-model list that matches the type. While a task is held, row taps show a reminder instead of
 * opening the scanner; the header's delete asks the view model to remove the task and, on success,
 * clears the field and the header. search() sends the current keyword with the base filter, and
 * each answer goes through initList.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.ConsigneeListEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.holder.IncompleteTaskViewHolder;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeOutViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

import java.util.List;

public class ScanCodeOutStoreTabFragment extends BaseListFragment<ScanCodeOutViewModel> {

    /**
     * Consignee type code from the arguments. It picks the observed list and is sent with
     * favorite, scan and search requests.
     */
    private int type;
    private ConsigneeListEntity favoriteEntity;
    /**
     * Set by searchText; null or empty is sent as an empty searchCondition.
     */
    private String mKeywords;
    private TextView mTvCollect;
    /**
     * Pending incomplete task, or null. The parent reads it through getEntity to decide whether to
     * drop its own copy.
     */
    private IncompleteTaskEntity entity;

    /**
     * The task may be null. It is stored as a Parcelable in the arguments, which Android keeps
     * with the fragment when it is recreated.
     */
    public static ScanCodeOutStoreTabFragment getInstance(int type, IncompleteTaskEntity entity) {
        ScanCodeOutStoreTabFragment fragment = new ScanCodeOutStoreTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PARAMS1", type);
        bundle.putParcelable("KEY_PARAMS2", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Override
    protected void initView() {
        type = getArguments().getInt("KEY_PARAMS1");
        entity = getArguments().getParcelable("KEY_PARAMS2");

        addItemDecorationLine(mRecyclerView);
        // Inside this lambda and the item-click lambda, entity names the row; the task is
        // this.entity.
        mAdapter = new CommonAdapter<ConsigneeListEntity>(R.layout.home_scan_code_out_store_tab_item, (holder, entity) -> {
            holder.setText(R.id.tvName, entity.getName() + "  " + entity.getQuicklyCode())
                    .setText(R.id.tvBusinessLicenseName, entity.getLicenseName())
                    .setText(R.id.tvCode, entity.getAddress())
                    .setText(R.id.tvStoreContactInformation, entity.getManager() + " " + entity.getPhone())
                    .setText(R.id.tvSalesContactInformation, entity.getSalesman() + " " + entity.getSalesmanPhone())
                    .setText(R.id.tvStoreType, entity.getTypeName());
            holder.setText(R.id.tv_store, R.string.if_chain_body);
            TextView tv = holder.getView(R.id.tvCollect);

            if (entity.getIscollect() != 0) {
                tv.setText(R.string.scan_code_out_collect_yes);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_yes_ic_selector), null, null);
            } else {
                tv.setText(R.string.scan_code_out_collect_no);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_not_ic_selector), null, null);
            }
            tv.setOnClickListener(v -> {
                mTvCollect = (TextView) v;
                favoriteEntity = entity;
                getBaseActivity().setProgressVisible(true);
                // Sends this tab's type rather than the row's own type.
                mViewModel.setFavoritesInfo(type, entity.getCode());
            });
        });

        mRecyclerView.setAdapter(mAdapter);

        // The header is added only when the fragment starts with a task; setEntity never adds one.
        if (entity != null) {
            initData(entity);
        }

        // While a task is held, row taps are refused with a toast. Otherwise the scanner opens in
        // scan-out mode with this tab's type and the row's code, and this screen stays open.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ConsigneeListEntity entity = (ConsigneeListEntity) adapter.getItem(position);
            if (this.entity != null) {
                ToastUtils.showLong(getBaseActivity(), R.string.common_incomplete_task_remind);
            } else {
                IntentBuilder.Builder()
                        .setClass(getActivity(), ScanCodeActivity.class)
                        .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                        .putExtra("KEY_PARAMS2", type)
                        .putExtra("KEY_PARAMS3", entity.getCode())
                        .startActivity();
            }
        });

        // Each type observes only its own LiveData, so answers for other types never reach this
        // list; a type not listed here observes nothing.
        switch (type) {
            case Config.SCAN_CODE_OUT_TYPE_T1: {
                mViewModel.consigneeT1List.observe(this, consigneeListEntities -> initList(consigneeListEntities));
                break;
            }
            case Config.SCAN_CODE_OUT_TYPE_SHOP: {
                mViewModel.consigneeShopList.observe(this, consigneeListEntities -> initList(consigneeListEntities));
                break;
            }
            case Config.SCAN_CODE_OUT_TYPE_GROUPON: {
                mViewModel.consigneeGrouponList.observe(this, consigneeListEntities -> initList(consigneeListEntities));
                break;
            }
            case Config.SCAN_CODE_OUT_TYPE_KA: {
                mViewModel.consigneeKaList.observe(this, consigneeListEntities -> initList(consigneeListEntities));
                break;
            }
            case Config.SCAN_CODE_OUT_TYPE_OTHER: {
                mViewModel.consigneeOtherList.observe(this, consigneeListEntities -> initList(consigneeListEntities));
                break;
            }
        }

        // 删除未完成任务状态
        mViewModel.getDeleteIncompleteTask().observe(this, json -> {
            // On success this clears the task and the header, which unblocks row taps and lets the
            // parent's tab listener see a null task. On failure it shows the message and keeps
            // both.
            getBaseActivity().setProgressVisible(false);
            if (json.isOk()) {
                this.entity = null;
                mAdapter.removeAllHeaderView();
            } else {
                error(json.msg);
            }
        });

        mViewModel.getFavorites().observe(this, json -> {
            // Flips the remembered row between 0 and 1; a row at 0 becomes 1 and shows the
            // collected label and icon.
            getBaseActivity().setProgressVisible(false);
            if (mTvCollect != null && favoriteEntity != null) {
                if (favoriteEntity.getIscollect() == 0) {
                    favoriteEntity.setIscollect(1);
                    mTvCollect.setText(R.string.scan_code_out_collect_yes);
                    mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_yes_ic_selector), null, null);
                } else {
                    favoriteEntity.setIscollect(0);
                    mTvCollect.setText(R.string.scan_code_out_collect_no);
                    mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_not_ic_selector), null, null);
                }
            }
        });
    }

    private void initList(List<ConsigneeListEntity> values) {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // An empty later page keeps the rows already shown. An empty first page clears the list,
        // but only the T1 type shows the empty toast.
        if (Lists.isEmpty(values)) {
            if (pageName != 1) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else if (type == Config.SCAN_CODE_OUT_TYPE_T1) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            }
        }
        // Page 1 replaces the rows; later pages append to them.
        if (pageName == 1) {
            mAdapter.setNewData(values);
        } else {
            mAdapter.addData(values);
        }
    }

    private void initData(IncompleteTaskEntity entity) {
        // Pairs four labels with the task's objName, boxNum, caseNum and status, matched by
        // position, and draws tvContent3 in red.
        mAdapter.addHeaderView(IncompleteTaskViewHolder.createViewHolder(getContext(), entity.getCreateDate(),
                Lists.newArrayList(getString(R.string.scan_code_out_receiving_firm),
                        getString(R.string.scan_code_out_documents_code_box_x),
                        getString(R.string.scan_code_out_documents_code_box_h),
                        getString(R.string.common_statr)),
                Lists.newArrayList(entity.getObjName(), String.valueOf(entity.getBoxNum()), String.valueOf(entity.getCaseNum()), entity.getStatus()),
                v -> {
                    // delete
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete), getString(R.string.common_confirm_delete_contrnt), a -> {
                    }, b -> {
                        // Only the second dialog callback acts; the first does nothing.
                        getBaseActivity().setProgressVisible(true);
                        mViewModel.deleteIncompleteTask(R.string.task_incomplete_delete_scan_code_out);
                    });
                }, v -> {
                    // continue
                    IntentBuilder.Builder()
                            .setClass(getActivity(), ScanCodeActivity.class)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                            .putExtra("KEY_PARAMS2", entity.getType())
                            .putExtra("KEY_PARAMS3", entity.getObjCode())
                            .putExtra("KEY_PARAMS4", entity.getBoxNum())
                            .putExtra("KEY_PARAMS5", entity.getCaseNum())
                            .startActivity();
                    // Runs after the scanner is launched with the task's type, objCode and its box
                    // and case counts.
                    finish();
                }).setTextColor(R.id.tvContent3, R.color.color_common_red).getItemView());
    }

    /**
     * Resets to page 1 before searching, so the answer replaces the rows instead of appending to
     * them.
     */
    public void searchText(String text) {
        pageName = 1;
        mKeywords = text;
        search();
    }

    /**
     * Stores the given task and removes all header views, whatever value is passed; the header is
     * not added again.
     */
    public void setEntity(IncompleteTaskEntity entity) {
        this.entity = entity;
        mAdapter.removeAllHeaderView();
    }

    /**
     * Read by the parent's isAnyTabEntityNull.
     */
    public IncompleteTaskEntity getEntity() {
        return entity;
    }

    @Override
    public void search() {
        super.search();
        // Does nothing until the base class has an uploadFilter and the view model is set. The
        // keyword is written into the shared filter map before the request is sent.
        if (uploadFilter == null)
            return;
        uploadFilter.put("searchCondition", TextUtils.isEmpty(mKeywords) ? "" : mKeywords);
        if (mViewModel == null)
            return;
        mViewModel.getConsigneeListInfo(uploadFilter, type);
    }
}
