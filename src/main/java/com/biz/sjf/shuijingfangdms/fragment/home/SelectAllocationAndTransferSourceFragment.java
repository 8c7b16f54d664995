/*
 * Lets the user pick the source merchant for an allocation or a transfer, and opens the scan
 * screen for it. The activity's KEY_PARAMS1 picks the title, the label, and the string-resource
 * ids used as delete and list endpoints. The first list load is chained after the unfinished-task
 * query: its observer stores the task, adds a header for it and then calls search. A stored task
 * blocks row clicks until it is deleted or continued.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.AllocationAndTransferEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.holder.IncompleteTaskViewHolder;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.AllocationAndTransferViewMode;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

public class SelectAllocationAndTransferSourceFragment extends BaseSearchListFragment<AllocationAndTransferViewMode> {
    private int mType;
    private IncompleteTaskEntity entity;
    private String objName;
    /**
     * String resource id passed to the view model as the delete endpoint for the unfinished task.
     */
    private int deleteUrl;
    /**
     * String resource id passed to the view model as the list endpoint in search.
     */
    private int listUrl;
    /**
     * Hint view, made visible only for allocation.
     */
    private TextView tv_msg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(AllocationAndTransferViewMode.class);
    }

    @Override
    protected void initView() {
        // This defaults to allocation when the extra is missing. A type other than allocation or
        // transfer leaves deleteUrl and listUrl at 0 and sends no unfinished-task query.
        mType = getActivity().getIntent().getIntExtra("KEY_PARAMS1", Config.SCAN_CODE_ALLOCATION);
        tv_msg = findViewById(R.id.tv_msg);
        switch (mType) {
            case Config.SCAN_CODE_ALLOCATION://配货
                setTitle(R.string.allocation_select_source_title);
                objName = getString(R.string.scan_code_details_allocation_source);
                deleteUrl = R.string.task_incomplete_delete_allocation;
                listUrl = R.string.task_select_allocation_goods_list;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_allocation);
                tv_msg.setVisibility(View.VISIBLE);
                break;
            case Config.SCAN_CODE_TRANSFER:
                setTitle(R.string.transfer_select_source_title);
                objName = getString(R.string.scan_code_details_transfer_source);
                deleteUrl = R.string.task_incomplete_delete_transfer;
                listUrl = R.string.task_scan_transfer_sd_list;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_transfer);
                break;
        }
        addItemDecorationLine(mRecyclerView, 32);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<AllocationAndTransferEntity>(R.layout.common_one_tv_iocn_item, (helper, item) -> {
            helper.setGone(R.id.ivIcon, false);
            helper.setText(R.id.tvTitle, getString(R.string.merchant_name) + item.getName());
        }));
        // Opens the scan screen with the type and merchant code only, and sends no KEY_PARAMS2,
        // unlike the scan-out tab.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            AllocationAndTransferEntity item = (AllocationAndTransferEntity) adapter.getItem(position);
            if (entity != null) {//去别的界面 ，但是会上一个未完成任务
                ToastUtils.showLong(getBaseActivity(), R.string.common_incomplete_task_remind);
            } else {
                IntentBuilder.Builder()
                        .setClass(getActivity(), ScanCodeActivity.class)
                        .putExtra("KEY_PARAMS1", mType)
                        .putExtra("KEY_PARAMS3", item.getCode())
                        .startActivity();
            }
        });

        // Runs when the unfinished-task query answers. A null task adds no header, and in either
        // case the first list page is then requested.
        mViewModel.getIncompleteTaskEntity().observe(this, taskEntity -> {
            entity = taskEntity;
            if (entity != null) {
                initData(entity);
            }
            search();
        });
        // The empty-list handling here differs from the scan-out tab: an empty first page always
        // shows the "no data" toast.
        mViewModel.getAllocationAndTransferEntityList().observe(this, list -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (Lists.isEmpty(list)) {
                if (pageName != 1) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                    return;
                } else {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
            }
            // Page 1 replaces the rows; later pages are appended to them.
            if (pageName == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData(list);
            }
        });
        // A successful delete clears the task and removes its header so row clicks go through;
        // otherwise the error message is shown.
        mViewModel.getDeleteIncompleteTask().observe(this, json -> {
            getBaseActivity().setProgressVisible(false);
            if (json.isOk()) {
                entity = null;
                mAdapter.removeAllHeaderView();
            } else {
                error(json.msg);
            }
        });
    }

    // Shows the unfinished task as a list header with delete and continue actions
    private void initData(IncompleteTaskEntity entity) {
        // The first label, objName, is set from the type in initView, so the header reads as an
        // allocation source or a transfer source.
        mAdapter.addHeaderView(IncompleteTaskViewHolder.createViewHolder(getContext(), entity.getCreateDate(),
                Lists.newArrayList(objName, getString(R.string.scan_code_out_documents_code_box_x), getString(R.string.scan_code_out_documents_code_box_h), getString(R.string.common_statr)),
                Lists.newArrayList(entity.getObjName(), String.valueOf(entity.getBoxNum()), String.valueOf(entity.getCaseNum()), entity.getStatus()),
                v -> {
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete),
                            getString(R.string.common_confirm_delete_contrnt),
                            a -> {
                            }, a -> {
                                // Deletes through deleteUrl, which is 0 when the type matched
                                // neither case.
                                getBaseActivity().setProgressVisible(true);
                                mViewModel.deleteIncompleteTask(deleteUrl);
                            });
                }, v -> {
                    // Resumes the task with the activity's type, the task's object code and its
                    // box counts, then closes this picker.
                    IntentBuilder.Builder()
                            .setClass(getActivity(), ScanCodeActivity.class)
                            .putExtra("KEY_PARAMS1", mType)
                            .putExtra("KEY_PARAMS3", entity.getObjCode())
                            .putExtra("KEY_PARAMS4", entity.getBoxNum())
                            .putExtra("KEY_PARAMS5", entity.getCaseNum())
                            .startActivity();
                    finish();
                })
                .setTextColor(R.id.tvContent3, R.color.color_common_red)
                .getItemView());
    }

    @Override
    public void search() {
        // super.search prepares uploadFilter, and listUrl picks the allocation or transfer list
        // endpoint.
        super.search();
        mViewModel.getAllocationAndTransferEntityListInfo(uploadFilter, listUrl);
    }
}
