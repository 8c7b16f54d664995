/*
 * Lists consignees of one type for scan-code outbound, and opens the scan screen for the one the
 * user picks. getInstance stores the type and any unfinished task in the arguments, and initView
 * reads them back. initView then builds the adapter and hooks one consignee list from the view
 * model, plus the delete and favorites responses. search sends the paged filter with the keywords,
 * and initList either replaces or extends the rows. While an unfinished task is held, it shows as
 * a header and row clicks are blocked until it is deleted or continued.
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

public class ScanCodeOutTabFragment extends BaseListFragment<ScanCodeOutViewModel> {

    /**
     * The unfinished task; while it is non-null, row clicks only show a reminder instead of
     * opening the scan screen.
     */
    private IncompleteTaskEntity entity;
    /**
     * The row whose collect button was tapped last; the favorites observer flips its flag when the
     * response arrives.
     */
    private ConsigneeListEntity favoriteEntity;
    private TextView mTvCollect;
    private String mKeywords;
    private int type;

    /**
     * Packs the consignee type and the optional unfinished task under the keys that initView reads
     * back from getArguments.
     */
    public static ScanCodeOutTabFragment getInstance(int type, IncompleteTaskEntity entity) {
        ScanCodeOutTabFragment fragment = new ScanCodeOutTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PARAMS1", type);
        bundle.putParcelable("KEY_PARAMS2", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Creates mViewModel at attach time, before the view is created, so the observers set up
        // in initView have a model to hook onto.
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Override
    protected void initView() {
        type = getArguments().getInt("KEY_PARAMS1");
        entity = getArguments().getParcelable("KEY_PARAMS2");
        addItemDecorationLine(mRecyclerView);
        // Each row shows name and quick code separated by four spaces, then address, manager,
        // phone and type name.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ConsigneeListEntity>(R.layout.home_scan_code_out_tab_item, (helper, item) -> {
            helper.setText(R.id.tvTitle, item.getName() + "    " + item.getQuicklyCode())
                    .setText(R.id.tvAddress, item.getAddress())
                    .setText(R.id.tvPerson, item.getManager())
                    .setText(R.id.tvPhoto, item.getPhone())
                    .setText(R.id.tvType, item.getTypeName());
            TextView tvCollect = helper.getView(R.id.tvCollect);
            // Any non-zero iscollect counts as collected; only 0 shows the not-collected text and
            // icon.
            if (item.getIscollect() != 0) {
                tvCollect.setText(R.string.scan_code_out_collect_yes);
                tvCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_yes_ic_selector), null, null);
            } else {
                tvCollect.setText(R.string.scan_code_out_collect_no);
                tvCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_not_ic_selector), null, null);
            }
            // Remembers the tapped view and row so the favorites response can update them, then
            // shows progress until that response hides it.
            tvCollect.setOnClickListener(v -> {
                mTvCollect = (TextView) v;
                favoriteEntity = item;
                getBaseActivity().setProgressVisible(true);
                mViewModel.setFavoritesInfo(type, item.getCode());
            });
        }));

        if (entity != null) {
            initData(entity);
        }
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ConsigneeListEntity item = (ConsigneeListEntity) adapter.getItem(position);
            if (entity != null) {//去别的界面 ，但是会上一个未完成任务
                ToastUtils.showLong(getBaseActivity(), R.string.common_incomplete_task_remind);
            } else {
                IntentBuilder.Builder()
                        .setClass(getActivity(), ScanCodeActivity.class)
                        .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                        .putExtra("KEY_PARAMS2", type)
                        .putExtra("KEY_PARAMS3", item.getCode())
                        .startActivity();
            }
        });
        // Only the list for this fragment's type is observed; a type outside these five cases
        // hooks no list and no rows ever show.
        switch (type) {
            case Config.SCAN_CODE_OUT_TYPE_T1:
                mViewModel.consigneeT1List.observe(this, this::initList);
                break;
            case Config.SCAN_CODE_OUT_TYPE_SHOP:
                mViewModel.consigneeShopList.observe(this, this::initList);
                break;
            case Config.SCAN_CODE_OUT_TYPE_GROUPON:
                mViewModel.consigneeGrouponList.observe(this, this::initList);
                break;
            case Config.SCAN_CODE_OUT_TYPE_KA:
                mViewModel.consigneeKaList.observe(this, this::initList);
                break;
            case Config.SCAN_CODE_OUT_TYPE_OTHER:
                mViewModel.consigneeOtherList.observe(this, this::initList);
                break;
        }
        // A successful delete drops the task and its header, so row clicks open the scan screen
        // again; a failure reports the message and keeps both.
        mViewModel.getDeleteIncompleteTask().observe(this, json -> {
            getBaseActivity().setProgressVisible(false);
            if (json.isOk()) {
                entity = null;
                mAdapter.removeAllHeaderView();
            } else {
                error(json.msg);
            }
        });

        // Flips the stored flag and redraws the remembered button: iscollect 0 becomes 1 with the
        // collected icon, and any other value becomes 0.
        mViewModel.getFavorites().observe(this, json -> {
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

    // Shows a loaded page of consignees: replaces the list on the first page, appends otherwise
    private void initList(List<ConsigneeListEntity> list) {
        // Stops both the refresh and the load-more spinners, whichever one started this load.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        setProgressVisible(false);
        // An empty later page keeps the existing rows and returns. An empty first page still falls
        // through and clears the adapter, but the "no data" toast only shows for the T1 type.
        if (Lists.isEmpty(list)) {
            if (pageName != 1) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else {
                if (type == Config.SCAN_CODE_OUT_TYPE_T1) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
            }
        }
        // Page 1 replaces the rows, so a new search or refresh never keeps old results; later
        // pages are appended.
        if (pageName == 1) {
            mAdapter.setNewData(list);
        } else {
            mAdapter.addData(list);
        }
    }

    // Shows the unfinished task as a list header with delete and continue actions
    private void initData(IncompleteTaskEntity entity) {
        // The label list and the value list pair up by position: receiving firm with objName, the
        // two box counts with boxNum and caseNum, and the status label with status.
        mAdapter.addHeaderView(IncompleteTaskViewHolder.createViewHolder(getContext(), entity.getCreateDate(),
                Lists.newArrayList(getString(R.string.scan_code_out_receiving_firm), getString(R.string.scan_code_out_documents_code_box_x), getString(R.string.scan_code_out_documents_code_box_h), getString(R.string.common_statr)),
                Lists.newArrayList(entity.getObjName(), String.valueOf(entity.getBoxNum()), String.valueOf(entity.getCaseNum()), entity.getStatus()),
                v -> {
                    // Only the second dialog callback deletes; the first does nothing and leaves
                    // the task in place.
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete),
                            getString(R.string.common_confirm_delete_contrnt),
                            a -> {
                            }, a -> {
                                getBaseActivity().setProgressVisible(true);
                                mViewModel.deleteIncompleteTask(R.string.task_incomplete_delete_scan_code_out);

                            });
                }, v -> {
                    // Continuing reopens the scan screen with the task's own type, object code and
                    // counts, then closes this screen.
                    IntentBuilder.Builder()
                            .setClass(getActivity(), ScanCodeActivity.class)
                            .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                            .putExtra("KEY_PARAMS2", entity.getType())
                            .putExtra("KEY_PARAMS3", entity.getObjCode())
                            .putExtra("KEY_PARAMS4", entity.getBoxNum())
                            .putExtra("KEY_PARAMS5", entity.getCaseNum())
                            .startActivity();
                    finish();
                })
                .setTextColor(R.id.tvContent3, R.color.color_common_red)
                .getItemView());
    }

    /**
     * Resets to page 1 so the results for the new keywords replace the current rows instead of
     * being appended.
     */
    public void searchText(String keywords) {
        pageName = 1;
        mKeywords = keywords;
        search();
    }

    /**
     * Removes the header but does not add one for the new task, so a non-null entity here blocks
     * row clicks with no header shown.
     */
    public void setEntity(IncompleteTaskEntity entity) {
        this.entity = entity;
        mAdapter.removeAllHeaderView();
    }

    public IncompleteTaskEntity getEntity() {
        return entity;
    }

    @Override
    public void search() {
        super.search();
        // Stops when the base class has not built the filter or the view model does not exist yet,
        // because both are needed for the request.
        if (uploadFilter == null) {
            return;
        }
        // Missing or empty keywords are sent as an empty searchCondition, not left out.
        uploadFilter.put("searchCondition", TextUtils.isEmpty(mKeywords) ? "" : mKeywords);
        if (mViewModel == null) {
            return;
        }
        mViewModel.getConsigneeListInfo(uploadFilter, type);
    }
}
