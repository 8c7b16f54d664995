/*
 * Shows the reports menu as a four-column grid of icons with optional count badges. The fixed
 * entries from reports_form_menu_array are joined with the report type names fetched by
 * ReportsFormViewModel.reportModel. Each time the reportMenu LiveData emits, the combined list
 * goes through getMenu and replaces the adapter data. Pull-to-refresh calls reportModel again, and
 * the same observer rebuilds the whole grid. A tap passes the row title to onItemClick, which
 * routes by matching string resources and, for some reports, by login object type.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.HomeAndMyMenuEntity;
import com.biz.sjf.shuijingfangdms.fragment.mine.SelectCommercialTenantFragment;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.EnterOutFormsMainFragment;
import com.biz.sjf.shuijingfangdms.fragment.reportsform.ThisInventoryActivity;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.ReportsFormViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Arrays;
import java.util.List;

/**
 * mRecyclerView, mAdapter, mRefreshLayout and mToolbar come from BaseListFragment; this class
 * assigns the first two in initView.
 */
public class ReportsFormFragment extends BaseListFragment<ReportsFormViewModel> {


    /**
     * Replaced by a new list on each reportMenu emission; it starts empty, so it is not null
     * before the first one.
     */
    private List<HomeAndMyMenuEntity> menuList = Lists.newArrayList();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ReportsFormViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mian_home_and_reportse_fragment, container, false);
    }

    @Override
    protected void initView() {
        setTitle(R.string.main_reports);
        // Clearing the navigation icon leaves the toolbar with no back button.
        mToolbar.setNavigationIcon(null);
        mRecyclerView = findViewById(R.id.list);


        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 4));

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<HomeAndMyMenuEntity>(R.layout.home_menu_item, (helper, item) -> {
            helper.setText(R.id.name, item.name);
            helper.setImageResource(R.id.icon, item.image);
            TextView textView = helper.getView(R.id.icon_text);
            // The badge is hidden for a null, empty or "0" count. Any other string is shown as it
            // is, so "12" shows "12" and "00" would also be shown.
            if (TextUtils.isEmpty(item.getNum()) || "0".equals(item.getNum())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getNum());
            }
        }));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (adapter.getItem(position) instanceof HomeAndMyMenuEntity) {
                onItemClick(((HomeAndMyMenuEntity) adapter.getItem(position)).name);
            }
        });
        // Progress is shown before the first fetch, and the observer hides it when a menu arrives.
        setProgressVisible(true);
        mViewModel.reportModel();
        mViewModel.reportMenu.observe(this, reportTypeEntities -> {
            setProgressVisible(false);
            // finishRefresh ends the pull-to-refresh spinner that onRefresh started.
            mRefreshLayout.finishRefresh();
            // Arrays.asList returns a fixed-size list, so the fixed entries are copied into a new
            // list before fetched types are appended. For example, six fixed entries plus two
            // fetched types give eight tiles, with the fixed ones first.
            List<String> reportsMenu = Arrays.asList(getBaseActivity().getResources().getStringArray(R.array.reports_form_menu_array));
            List<String> strings = Lists.newArrayList();
            strings.addAll(reportsMenu);
            //更新新增报表类型
            if (Lists.isNotEmpty(reportTypeEntities)) {
                strings.addAll(reportTypeEntities);
            }
            menuList = mViewModel.getMenu(strings);
            mAdapter.setNewData(menuList);
        });
        // Only pull-down refresh is used, and load-more is off because the menu arrives as one
        // complete list.
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh only asks for the report types again; the observer registered in initView
        // handles the result, so no second observer is added.
        super.onRefresh(refreshLayout);
        setProgressVisible(true);
        mViewModel.reportModel();

    }

    /**
     * Menu names are matched against string resources. Fetched report types that match no branch
     * do nothing when tapped. Here, shop and SD logins both go through
     * SelectCommercialTenantFragment first.
     */
    private void onItemClick(String name) {
        if (TextUtils.isEmpty(name)) {
            return;

        }
        if (TextUtils.equals(name, getString(R.string.reports_form_menu_this_inventory))) {
            // Both shop (XS) and SD logins go through SelectCommercialTenantFragment first, with
            // the report kind carried in KEY_TYPE.
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS || UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_SD) {
                IntentBuilder.Builder()
                        .putExtra("KEY_TYPE", Config.NOW_INVENTORY_REPORT)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                // Other logins open ThisInventoryActivity directly as its own activity, not inside
                // FragmentParentActivity.
                IntentBuilder.Builder(getActivity(), ThisInventoryActivity.class).startActivity();
            }

        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_enter_out_forms))) {
            if (UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_XS || UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_SD) {
                IntentBuilder.Builder()
                        .putExtra("KEY_TYPE", Config.ENTER_OUT_FORMS_REPORT)
                        .startParentActivity(getActivity(), SelectCommercialTenantFragment.class);
            } else {
                FragmentParentActivity.startActivity(getBaseActivity(), EnterOutFormsMainFragment.class);
            }

        }else if (TextUtils.equals(name, getString(R.string.reports_form_menu_sd_powerbi))) {
            // The two Power BI entries open the same BiListFragment. They differ only in the
            // string KEY_TYPE value "1" or "2", and the tapped title is passed as KEY_TITLE.
            IntentBuilder.Builder()
                    .putExtra("KEY_TYPE", "1")
                    .putExtra("KEY_TITLE", name)
                    .startParentActivity(getActivity(), BiListFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_t1_powerbi))) {
            IntentBuilder.Builder()
                    .putExtra("KEY_TYPE", "2")
                    .putExtra("KEY_TITLE", name)
                    .startParentActivity(getActivity(), BiListFragment.class);
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_day_purchase))) {
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_month_purchase))) {
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_season_purchase))) {
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_day_sell))) {
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_month_sell))) {
        } else if (TextUtils.equals(name, getString(R.string.reports_form_menu_one_season_sell))) {
        }
    }
}
