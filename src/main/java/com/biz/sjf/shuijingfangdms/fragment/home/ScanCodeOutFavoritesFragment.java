/*
 * Lists the consignees marked as favorites for scanning out, reusing the scan-out consignee row
 * layout with shop rows showing an extra line. Pages come from the view model's favorites list:
 * page 1 replaces the rows and later pages are appended. Tapping a row's collect button sends that
 * consignee's type and code to the view model and removes the row once the response arrives.
 * Tapping a row opens scanning out for that consignee and closes this list, and Back opens the
 * scan-out screen in place of this one.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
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

/**
 * 扫码出库收藏列表
 */
public class ScanCodeOutFavoritesFragment extends BaseSearchListFragment<ScanCodeOutViewModel> {
    /**
     * Layout position of the row whose collect button was last tapped, or -1; no header is added
     * here, so it is also the data index.
     */
    private int deletePosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initViewModel(ScanCodeOutViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.scan_code_out_collect_title);
        // The search box from the base class is hidden, so no keyword input is offered.
        mEtSearch.setVisibility(View.GONE);

        addItemDecorationLine(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ConsigneeListEntity>(R.layout.home_scan_code_out_tab_item, (holder, entity) -> {
            // Shop rows use the fifth line and different labels. ll5 is set in both branches
            // because rows are recycled.
            if (entity.getType() == Config.SCAN_CODE_OUT_TYPE_SHOP) {
                holder.getView(R.id.ll5).setVisibility(View.VISIBLE);
                holder.setText(R.id.tvBoxHName, entity.getName() + "  " + entity.getQuicklyCode())
                        .setText(R.id.tvBoxXContent, entity.getLicenseName())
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
                holder.setText(R.id.tvBoxHName, entity.getName() + "  " + entity.getQuicklyCode())
                        .setText(R.id.tvBoxXContent, entity.getAddress())
                        .setText(R.id.tvPerson, entity.getManager())
                        .setText(R.id.tvPhoto, entity.getPhone())
                        .setText(R.id.tvType, entity.getTypeName());
                holder.setText(R.id.tvLeft1, R.string.scan_code_out_address)
                        .setText(R.id.tvLeft2, R.string.scan_code_out_person)
                        .setText(R.id.tvLeft3, R.string.scan_code_out_photo)
                        .setText(R.id.tvLeft4, R.string.scan_code_out_type);
            }

            TextView textView = holder.getView(R.id.tvCollect);
            // Every row here is a favorite, so the button always shows the collected text and
            // icon.
            textView.setText(R.string.scan_code_out_collect_yes);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_scan_code_out_collect_yes_ic_selector), null, null);
            textView.setOnClickListener(v -> {
                // Remembered before the request so the response handler knows which row to drop.
                deletePosition = holder.getLayoutPosition();
                getBaseActivity().setProgressVisible(true);
                mViewModel.setFavoritesInfo(entity.getType(), entity.getCode());
            });
        }));

        mViewModel.getFavoritesList().observe(this, list -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            // An empty later page means paging has ended: a toast is shown and the rows are left
            // alone; an empty first page falls through so setNewData clears the list.
            if (Lists.isEmpty(list)) {
                if(pageName != 1) {
                    ToastUtils.showLong(getContext(),R.string.common_data_is_all);
                    return;
                } else {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
            }

            // pageName is the page number from the base class; page 1 means a fresh load.
            if(pageName == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData(list);
            }
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ConsigneeListEntity entity = (ConsigneeListEntity) adapter.getItem(position);
            // Opens scanning out for the chosen consignee, then closes this list.
            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_OUT)
                    .putExtra("KEY_PARAMS2", entity.getType())
                    .putExtra("KEY_PARAMS3", entity.getCode())
                    .startActivity();
            finish();
        });

        // Runs on any favorites response: it hides the spinner and removes the remembered row,
        // then clears the position so a repeated response removes nothing.
        mViewModel.getFavorites().observe(this, json -> {
            getBaseActivity().setProgressVisible(false);
            if(deletePosition >= 0) {
                mAdapter.remove(deletePosition);
                deletePosition = -1;
            }
        });
    }

    @Override
    public void search() {
        super.search();
        // uploadFilter comes from the base class and carries the paging state for the request.
        mViewModel.getFavoritesListInfo(uploadFilter);
    }

    @Override
    public boolean onBackPressed() {
        // Starts the scan-out screen in a new parent activity before the default back handling
        // runs.
        FragmentParentActivity.startActivity(getBaseActivity(), ScanCodeOutFragment.class);
        return super.onBackPressed();
    }
}
