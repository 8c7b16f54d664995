/*
 * Builds the scan-out consignee screen: a search box, a favorites link, a history menu item and a
 * pager of consignee list tabs. Two answers must arrive before the tabs are built: the incomplete
 * scan-out task, kept in entity, and, for T1 users only, the first page of T1 consignees, kept in
 * mList. initDataOK works as a latch, so whichever of the two answers comes second calls initData.
 * initData adds tabs by the user's objType and hands the task to each page. While a task is
 * pending, taps on search and favorites are refused with a toast, and switching tabs drops the
 * task once any page has cleared its own copy.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentAdapter;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.ConsigneeListEntity;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.fragment.mine.HistoricRecordsDocumentsFragment;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeOutViewModel;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Consignee picker for scan-out with one tab per consignee type. The tabs are built once the
 * incomplete-task check has answered and, for T1 users, the first consignee page has too.
 */
public class ScanCodeOutFragment extends BaseLiveDataFragment<ScanCodeOutViewModel> {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Titles and pages stay index-aligned: initData adds each title and its fragment in the same
     * order, and FragmentAdapter receives both lists together.
     */
    private List<String> titles = Lists.newArrayList();
    private List<Fragment> fragments = Lists.newArrayList();
    /**
     * Written by the tab listener on each selection.
     */
    private int selectedTabPosition = 0;
    /**
     * Set after the first incomplete-task answer, so later emissions of that LiveData don't
     * rebuild the tabs.
     */
    private boolean isInit = false;
    /**
     * True once one of the two awaited answers has arrived, or from the start for non-T1 users,
     * who wait only on the task check; the next answer then calls initData.
     */
    private boolean initDataOK = false;

    /**
     * The pending incomplete scan-out task, or null when there is none; it gates the search and
     * favorites taps and is handed to every tab page.
     */
    private IncompleteTaskEntity entity;

    /**
     * First page of T1 consignees; when it is non-empty, a T1 user gets the extra T2 tab.
     */
    List<ConsigneeListEntity> mList = Lists.newArrayList();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_scan_code_out_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.scan_code_out_select_consignee);

        mTabLayout = findViewById(R.id.tab);
        mViewPager = findViewById(R.id.viewpager);

        // The listener below ignores the item id, so any toolbar menu item opens the history
        // records of scanning out.
        mToolbar.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.scan_code_out_history_data).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item -> {
            FragmentParentActivity.startActivityWithInt(getBaseActivity(), HistoricRecordsDocumentsFragment.class, Config.SCAN_CODE_OUT);
            return false;
        });

        // Favorites opens only when no task is pending; in both cases this screen finishes
        // afterwards.
        RxUtil.click(findViewById(R.id.tvCollect)).subscribe(o -> {
            if (entity == null) {
                FragmentParentActivity.startActivity(getBaseActivity(), ScanCodeOutFavoritesFragment.class);
            } else {
                ToastUtils.showLong(getBaseActivity(), R.string.common_incomplete_task_remind);
            }
            finish();
        });

        // T1 users request page 1 of 20 rows with an empty search condition before the tabs can be
        // built.
        if (UserModel.getInstance().getLoginInfo() != null && UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_T1) {
            HashMap<String, Object> para = new HashMap<>();
            para.put("page", 1);
            para.put("rows", 20);
            para.put("searchCondition", "");
            mViewModel.getConsigneeListInfoT1(para);

            mViewModel.consigneeT1ForTabs.observe(this, values -> {
                // A null answer is treated as an empty list, so the T2 tab is left out.
                mList.clear();
                if (values != null) {
                    mList.addAll(values);
                }
                if (initDataOK) {
                    initData();
                } else {
                    initDataOK = true;
                }
            });
        } else {
            initDataOK = true;
        }

        // The task request is made for every user, and its first answer, null or not, counts
        // toward the latch.
        mViewModel.getIncompleteScanCodeOutInfo();
        mViewModel.getIncompleteScanCodeOut().observe(this, task -> {
            entity = task;
            if (!isInit) {
                if (initDataOK) {
                    initData();
                } else {
                    initDataOK = true;
                }
                isInit = true;
            }
        });
    }

    private void initData() {
        // objType SD or below (0 or 1) always gets a leading T1 tab. objType T1 gets a T2 tab only
        // if the first page had consignees. Anyone else gets just the four fixed tabs. Both leading
        // tabs pass the T1 out type, dealer out.
        if (UserModel.getInstance().getLoginInfo() != null && UserModel.getInstance().getLoginInfo().getObjType() <= Config.OBJ_TYPE_SD) {
            titles.add(getString(R.string.scan_code_out_type_t1));
            fragments.add(ScanCodeOutTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_T1, entity));
        } else if (UserModel.getInstance().getLoginInfo() != null && UserModel.getInstance().getLoginInfo().getObjType() == Config.OBJ_TYPE_T1 && Lists.isNotEmpty(mList)) {
            titles.add(getString(R.string.scan_code_out_type_t2));
            fragments.add(ScanCodeOutTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_T1, entity));
        }

        titles.add(getString(R.string.scan_code_out_type_shop));
        titles.add(getString(R.string.scan_code_out_type_groupon));
        titles.add(getString(R.string.scan_code_out_type_ka));
        titles.add(getString(R.string.scan_code_out_type_other));
        fragments.add(ScanCodeOutStoreTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_SHOP, entity));
        fragments.add(ScanCodeOutTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_GROUPON, entity));
        fragments.add(ScanCodeOutTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_KA, entity));
        fragments.add(ScanCodeOutTabFragment.getInstance(Config.SCAN_CODE_OUT_TYPE_OTHER, entity));

        // Made unfocusable so a tap never brings up the keyboard; the box only opens the search
        // screen.
        EditText et = findViewById(R.id.et);
        et.setFocusable(false);
        RxUtil.click(et).subscribe(o -> {
            if (entity == null) {
                FragmentParentActivity.startActivity(getBaseActivity(), ScanCodeOutSearchFragment.class);
            } else {
                ToastUtils.showLong(getBaseActivity(), R.string.common_incomplete_task_remind);
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position, not the type code given to getInstance. Without the leading
                // tab, positions are shifted by one.
                selectedTabPosition = tab.getPosition();
                // Once any page reports a null task, for example after its header's delete
                // succeeded on a shop page, this fragment clears its own copy. It passes null to
                // the selected page only when that page is a ScanCodeOutTabFragment.
                if (entity != null && isAnyTabEntityNull()) {
                    entity = null;
                    if (fragments.get(selectedTabPosition) instanceof ScanCodeOutTabFragment) {
                        ((ScanCodeOutTabFragment) fragments.get(selectedTabPosition)).setEntity(null);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, titles));
        // A limit equal to the page count keeps every tab page alive, so their lists and observers
        // are not recreated when switching tabs.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAnimationCacheEnabled(false);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public void setEntity(IncompleteTaskEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns true if at least one shop or generic tab page holds no task; other fragment types
     * are ignored. With pages holding task, null and task, the second page makes the result true.
     */
    private boolean isAnyTabEntityNull() {
        boolean entityNull = false;
        for (Fragment fragment : fragments) {
            if (fragment instanceof ScanCodeOutStoreTabFragment) {
                entityNull = entityNull || ((ScanCodeOutStoreTabFragment) fragment).getEntity() == null;
            } else if (fragment instanceof ScanCodeOutTabFragment) {
                entityNull = entityNull || ((ScanCodeOutTabFragment) fragment).getEntity() == null;
            }
        }
        return entityNull;
    }
}
