/*
 * Shows the stock in-and-out report (进销存) for one dealer, with a tab for regular product (本品酒) and
 * one for gift product (赠品酒), a time picker and a filter drawer. In onAttach it binds the
 * EnterOutFormsViewModel and copies the dealer's agentCode from the host intent. In onViewCreated
 * it sets the toolbar, header, tabs and default month, then adds the filter and list child
 * fragments before running the first search. Every query goes through search(), which rebuilds the
 * header title from the view model's chooseDateEntity and then calls the view model's search. Tab
 * changes, time picks and filter events all change view-model state first and then call search().
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment;
import com.biz.sjf.shuijingfangdms.entity.ChooseDateEntity;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.TabEntity;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.EnterOutFormsViewModel;
import com.biz.util.Lists;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterOutFormsMainFragment extends BaseDrawerFragment<EnterOutFormsViewModel> {

    /**
     * Placed in filterFrame with replace; the field keeps the same instance if the view is created
     * again.
     */
    private EnterOutFormsFilterFragment enterOutFormsFilterFragment;

    /**
     * Both list fragments are added to frameMainLayout under tags "0" and "1", and only one is
     * shown at a time; the tab listener swaps them.
     */
    private EnterOutFormsFragment enterOutFormsFragment;
    private EnterOutFormsGiftFragment enterOutFormsGiftFragment;
    private LinearLayout listHeadLayout;//头部layout
    private TextView tvTitleTime;//时间标题
    private CommonTabLayout tabLayout;


    /**
     * Paired by index with status: tab i shows titles.get(i) and sends status.get(i) to the view
     * model, so the gift tab at index 1 queries status "2".
     */
    private List<String> titles = Lists.newArrayList("本品酒", "赠品酒");//tab栏目
    private List<String> status = Lists.newArrayList("1", "2");//tab栏目

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model must exist before the error observer and agentCode assignment below can
        // use mViewModel.
        initFragmentViewModel(EnterOutFormsViewModel.class);
        observeErrorLiveData(mViewModel);
        // The dealer comes from the host activity's intent; without one, agentCode keeps whatever
        // value the view model already holds.
        DealerEntity dealer = getIntent().getParcelableExtra("KEY_DATA");
        if (dealer != null) {
            mViewModel.agentCode = dealer.agentCode;
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open end drawer and returns false; the base class handles back only
        // when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return false;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_tab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.reports_form_menu_enter_out_forms);
        // Clearing first keeps items 0 and 1 from piling up when the view is created again.
        mToolbar.getMenu().clear();
        mToolbar.getMenu().add(Menu.NONE, 0, 0, R.string.enter_out_forms_data_select)
                .setIcon(R.drawable.reports_form_data_select_ic_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.getMenu().add(Menu.NONE, 1, 0, "查询")
                .setIcon(R.drawable.vector_toolbar_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Item 0 opens the time picker and item 1 toggles the filter drawer; the listener returns
        // false on every path.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                //时间选择
                HeroDialogUtils.createTimePickerDialog(getContext(), chooseDateEntity -> {
                    // The picked period replaces chooseDateEntity before search(), so both the
                    // title and the query use it; progress is hidden when a list LiveData emits.
                    getBaseActivity().setProgressVisible(true);
                    mViewModel.chooseDateEntity = chooseDateEntity;
                    search();
                });
            } else if (item.getItemId() == 1) {
                //数据筛选
                if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                    return false;
                }
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
            return false;
        });//时间

        listHeadLayout = view.findViewById(R.id.listHeadLayout);
        // Must run before the tab setup, because initHeader is what assigns tabLayout from the
        // inflated header.
        initHeader();//初始化头部
        List<CustomTabEntity> tabEntityList = Lists.newArrayList();//初始化tab
        for (String title : titles) {
            tabEntityList.add(new TabEntity(title));
        }
        tabLayout.setTabData((ArrayList<CustomTabEntity>) tabEntityList);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Status is set and clearSearch runs before search(), so the query goes out with
                // the newly selected tab's status.
                mViewModel.status = status.get(position);
                mViewModel.clearSearch();

                search();

                if (position == 0) {
                    //本品酒
                    getChildFragmentManager().beginTransaction()
                            .hide(enterOutFormsGiftFragment)
                            .show(enterOutFormsFragment)
                            .commit();
                } else {
                    //赠品酒
                    getChildFragmentManager().beginTransaction()
                            .hide(enterOutFormsFragment)
                            .show(enterOutFormsGiftFragment)
                            .commit();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });//tab

        //筛选框默认初始化：当前年月
        mViewModel.chooseDateEntity = new ChooseDateEntity();//新建筛选
        Calendar calendar = Calendar.getInstance();//日历
        mViewModel.chooseDateEntity.year = String.valueOf(calendar.get(Calendar.YEAR));//当前年
        mViewModel.chooseDateEntity.isQuarter = false;//是否是季度
        // Calendar.MONTH is zero-based, hence the +1, and single digits get a leading zero: March
        // gives 2 → 3 → "03", November gives 10 → 11 → "11".
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            mViewModel.chooseDateEntity.month = "0" + (calendar.get(Calendar.MONTH) + 1);//当前月
        } else {
            mViewModel.chooseDateEntity.month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        }
        // Progress is shown before the first query; an emission from either list LiveData hides
        // it, whichever tab is showing.
        getBaseActivity().setProgressVisible(true);
        mViewModel.enterOutFormsEntityList.observe(this, enterOutFormsEntityResponseJson -> {
            getBaseActivity().setProgressVisible(false);
        });
        mViewModel.enterOutFormsGiftList.observe(this, enterOutFormsEntityResponseJson -> {
            getBaseActivity().setProgressVisible(false);
        });
        // Reuse existing instances, or the lists the child manager restored with a recreated
        // screen, so a recreated view neither builds nor adds the child fragments again.
        if (enterOutFormsFilterFragment == null) {
            enterOutFormsFilterFragment = new EnterOutFormsFilterFragment();
        }
        // replace keeps filterFrame at a single filter fragment even when this runs again.
        getChildFragmentManager().beginTransaction().replace(R.id.filterFrame, enterOutFormsFilterFragment).commit();
        if (enterOutFormsFragment == null) {
            enterOutFormsFragment = (EnterOutFormsFragment) getChildFragmentManager().findFragmentByTag("0");
            enterOutFormsGiftFragment = (EnterOutFormsGiftFragment) getChildFragmentManager().findFragmentByTag("1");
        }
        if (enterOutFormsFragment == null) {
            enterOutFormsFragment = new EnterOutFormsFragment();
        }
        if (enterOutFormsGiftFragment == null) {
            enterOutFormsGiftFragment = new EnterOutFormsGiftFragment();
        }
        // The add runs only when the product list is not yet attached, so fragments restored by
        // the child manager keep their current hidden and shown state.
        if (!enterOutFormsFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frameMainLayout, enterOutFormsFragment, "0")
                    .add(R.id.frameMainLayout, enterOutFormsGiftFragment, "1")
                    .hide(enterOutFormsGiftFragment)
                    .show(enterOutFormsFragment)
                    .commit();
        }

        // The first query runs only after the default month and the child fragments are in place.
        search();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EnterOutFormsFilterEvent event) {
        if (event != null) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            setHasLoaded(false);
            lazyLoad();
        }
    }

    @Override
    public void error(String message) {
        super.error(message);
    }

    /**
     * 初始化标题头部
     */
    private void initHeader() {
        View view = View.inflate(getContext(), R.layout.reports_form_enter_out_forms_header, null);
        tvTitleTime = view.findViewById(R.id.titleTime);
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        listHeadLayout.removeAllViews();
        listHeadLayout.addView(view);
    }

    /**
     * 查询本店本品进销存
     */
    public void search() {
        // The title is the report name, then the year, then either the quarter label for season
        // "1" to "4" (other season values add nothing) or the month. For example, month "03" gives
        // name（year年03月).
        setProgressVisible(true);
        //时间
        if (mViewModel.chooseDateEntity != null) {
            StringBuffer stringBuffer = new StringBuffer(getString(R.string.reports_form_menu_enter_out_forms));
            stringBuffer.append("（");
            stringBuffer.append(mViewModel.chooseDateEntity.year);//选择的年
            stringBuffer.append("年");

            if (mViewModel.chooseDateEntity.isQuarter) {
                if ("1".equals(mViewModel.chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_1));//季度
                } else if ("2".equals(mViewModel.chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_2));
                } else if ("3".equals(mViewModel.chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_3));
                } else if ("4".equals(mViewModel.chooseDateEntity.season)) {
                    stringBuffer.append(getString(R.string.dialog_time_switch_quarter_4));
                }
            } else {
                stringBuffer.append(mViewModel.chooseDateEntity.month);//月
                stringBuffer.append("月");
            }
            stringBuffer.append(")");
            tvTitleTime.setText(stringBuffer.toString());
        } else {
            // This branch runs when no period is chosen and uses the current month without
            // padding, so March adds "3月" instead of "03月".
            Calendar calendar = Calendar.getInstance();
            StringBuffer stringBuffer = new StringBuffer(getString(R.string.reports_form_menu_enter_out_forms))
                    .append("（").append(calendar.get(Calendar.YEAR)).append("年")
                    .append(calendar.get(Calendar.MONTH) + 1).append("月").append(")");
            tvTitleTime.setText(stringBuffer.toString());
        }
        // The view-model query runs after the title is set, so the title shows the period being
        // queried.
        mViewModel.search();
    }

    @Override
    public void lazyLoad() {
        search();
    }
}
