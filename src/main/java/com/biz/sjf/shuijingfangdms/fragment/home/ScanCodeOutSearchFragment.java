/*
 * Searches consignees of all types in one list, so the user can start a scan-out for one of them
 * or toggle it as a favorite. search() asks the view model for a filtered list with type -1, and
 * the rows come from consigneeAllList, where page 1 replaces the list and later pages append. A
 * row tap opens the scanner in scan-out mode with the row's type and code, then closes this
 * screen. A favorite tap remembers the tapped label and row, and the favorites answer flips both.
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
import com.biz.sjf.shuijingfangdms.entity.ConsigneeListEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeOutViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

public class ScanCodeOutSearchFragment extends BaseSearchListFragment<ScanCodeOutViewModel> {

    /**
     * Label and row of the latest favorite tap. The favorites answer updates only these two, so a
     * second tap made before the first answer arrives makes that answer apply to the newer row.
     */
    private TextView mTvCollect;
    private ConsigneeListEntity favoriteEntity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.scan_code_out_select_consignee);
        addItemDecorationLine(mRecyclerView);

        mAdapter = new CommonAdapter<ConsigneeListEntity>(R.layout.home_scan_code_out_tab_item, (holder, entity) -> {
            // Shop rows show the fifth row and five labels; other rows hide it and relabel four
            // rows. Both branches set every label because rows are recycled.
            if (entity.getType() == Config.SCAN_CODE_OUT_TYPE_SHOP) {
                holder.getView(R.id.ll5).setVisibility(View.VISIBLE);
                holder.setText(R.id.tvName, entity.getName() + "  " + entity.getQuicklyCode())
                        .setText(R.id.tvCode, entity.getLicenseName())
                        .setText(R.id.tvPerson, entity.getAddress())
                        .setText(R.id.tvPhoto, entity.getManager() + " " + entity.getPhone())
                        .setText(R.id.tvType, entity.getSalesman() + " " + entity.getSalesmanPhone())
                        .setText(R.id.tv5, entity.getTypeName());

                holder.setText(R.id.tvLeft1, R.string.text_business_license_name)
                        .setText(R.id.tvLeft2, R.string.scan_code_out_address)
                        .setText(R.id.tvLeft3, R.string.text_store_contact_information)
                        .setText(R.id.tvLeft4, R.string.text_sales_contact_information)
                        .setText(R.id.tvLeft5, R.string.text_store_type);
            } else {
                holder.getView(R.id.ll5).setVisibility(View.GONE);
                holder.setText(R.id.tvName, entity.getName() + "  " + entity.getQuicklyCode())
                        .setText(R.id.tvCode, entity.getAddress())
                        .setText(R.id.tvPerson, entity.getManager())
                        .setText(R.id.tvPhoto, entity.getPhone())
                        .setText(R.id.tvType, entity.getTypeName());
                holder.setText(R.id.tvLeft1, R.string.scan_code_out_address)
                        .setText(R.id.tvLeft2, R.string.scan_code_out_person)
                        .setText(R.id.tvLeft3, R.string.scan_code_out_photo)
                        .setText(R.id.tvLeft4, R.string.scan_code_out_type);
            }

            // Any non-zero iscollect counts as collected; zero counts as not collected.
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
                // Sends the row's own type, since rows on this screen mix consignee types.
                mViewModel.setFavoritesInfo(entity.getType(), entity.getCode());
            });
        });

        mRecyclerView.setAdapter(mAdapter);

        mViewModel.consigneeAllList.observe(this, values -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            // An empty later page keeps the existing rows and stops here. An empty first page
            // still falls through to setNewData, which clears the list.
            if (Lists.isEmpty(values)) {
                if (pageName != 1) {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                    return;
                } else {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
            }
            if (pageName == 1) {
                mAdapter.setNewData(values);
            } else {
                mAdapter.addData(values);
            }
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ConsigneeListEntity entity = (ConsigneeListEntity) adapter.getItem(position);
            // The scanner receives scan-out mode, the row's type and its code, and this screen
            // then finishes.
            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                    .putExtra("KEY_PARAMS2", entity.getType())
                    .putExtra("KEY_PARAMS3", entity.getCode())
                    .startActivity();
            finish();
        });

        // 设置收藏
        mViewModel.getFavorites().observe(this, json -> {
            // Hides the progress shown at tap time, then flips the remembered row's iscollect
            // between 0 and 1 and redraws its label and icon. For example, a row at 0 becomes 1
            // and shows the collected text; with no remembered tap nothing changes.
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

    @Override
    public void search() {
        super.search();
        // Passes -1 where the tab pages pass their own type; this screen's rows are read from
        // consigneeAllList.
        mViewModel.getConsigneeListInfo(uploadFilter, -1);
    }
}
