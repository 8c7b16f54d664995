/*
 * Hosts the real-time stock screen. A toolbar search button toggles a right-side drawer holding
 * ThisInventoryNowFilterFragment, and two tabs switch between a list for 本品酒 and one for 赠品酒.
 * Choosing a tab writes the matching status into ThisInventoryViewModel, clears its search and
 * runs a new one, then hides one child list and shows the other. agentCode is set from the
 * DealerEntity at attach time. A ThisInventoryNowFilterEvent, received on the main thread, closes
 * the drawer and reloads through lazyLoad().
 */
package com.biz.sjf.shuijingfangdms.fragment.reportsform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseDrawerFragment;
import com.biz.sjf.shuijingfangdms.entity.DealerEntity;
import com.biz.sjf.shuijingfangdms.entity.TabEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ThisInventoryViewModel;
import com.biz.util.Lists;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当期实时库存
 */
public class ThisInventoryNowMainFragment extends BaseDrawerFragment<ThisInventoryViewModel> {


    /**
     * Header container in this fragment's layout that holds the tab bar; the stock list looks up
     * its summary views under this same id in this fragment's view.
     */
    private LinearLayout listHeadLayout;

    private CommonTabLayout tabLayout;

    private ThisInventoryNowFilterFragment thisInventoryNowFilterFragment;

    /**
     * Child fragments kept across view rebuilds; onViewCreated() reuses them or finds them by tag
     * before creating new ones.
     */
    private ThisInventoryNowFragment thisInventoryNowFragment;

    private ThisInventoryGiftNowFragment thisInventoryGiftNowFragment;

    public static ThisInventoryNowMainFragment newInstance(DealerEntity dealerEntity) {
        Bundle args = new Bundle();
        // This same Bundle is later handed to ThisInventoryNowFragment through getArguments().
        args.putParcelable("KEY_DATA", dealerEntity);
        ThisInventoryNowMainFragment fragment = new ThisInventoryNowMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragmentViewModel(ThisInventoryViewModel.class);
        observeErrorLiveData(mViewModel);

        // The dealer is read from the host intent's "KEY_DATA" extra; with none, agentCode becomes
        // an empty string.
        entity =   getIntent().getParcelableExtra("KEY_DATA");
        mViewModel.agentCode = entity==null?"": entity.agentCode;
    }

    /**
     * titles and status are parallel by index: tab 0 (本品酒) searches with status "1" and tab 1
     * (赠品酒) with "2", so a new tab needs an entry in both.
     */
    private List<String> titles = Lists.newArrayList("本品酒","赠品酒"),status = Lists.newArrayList("1","2");
    DealerEntity entity;

    @Override
    public boolean onBackPressed() {
        // An open drawer takes the back key: it is closed and false is returned, so
        // super.onBackPressed() is not reached.
        if(mDrawerLayout.isDrawerOpen(Gravity.END)){
            mDrawerLayout.closeDrawer(Gravity.END);
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void error(String text) {
        super.error(text);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout supplies filterFrame, frameMainLayout and listHeadLayout, all looked up
        // below.
        return inflater.inflate(R.layout.fragment_filter_tab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.reports_form_menu_this_inventory);
        //应用bar
        mToolbar.getMenu().add(Menu.NONE,0x01,Menu.NONE,"查询").setIcon(R.drawable.vector_toolbar_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Item 0x01 toggles the drawer, closing it when open and opening it when closed.
        mToolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId()==0x01){
                if(mDrawerLayout.isDrawerOpen(Gravity.END)){
                    mDrawerLayout.closeDrawer(Gravity.END);
                    return false;
                }
                mDrawerLayout.openDrawer(Gravity.END);
            }
            return false;
        });
        // Must be found before initHeader(), which fills it and assigns the tabLayout used just
        // below.
        listHeadLayout = view.findViewById(R.id.listHeadLayout) ;

        initHeader();
        List<CustomTabEntity> tabEntityList = Lists.newArrayList();
        for(String title :titles){
            tabEntityList.add(new TabEntity(title));
        }
        tabLayout.setTabData((ArrayList<CustomTabEntity>) tabEntityList);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The status is set and the old search state cleared before search(), so the
                // request uses the new tab's filter; the visible list is swapped afterwards.
                mViewModel.status = status.get(position);
                mViewModel.clearSearch();
                search();
                if(position ==0){
                    getChildFragmentManager().beginTransaction().hide(thisInventoryGiftNowFragment).show(thisInventoryNowFragment).commit();
                }else{
                    getChildFragmentManager().beginTransaction().hide(thisInventoryNowFragment).show(thisInventoryGiftNowFragment).commit();
                }

            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Only hides progress here; the stock list handles the result through its own observer.
        mViewModel.requestLiveData.observe(this,result ->{
            setProgressVisible(false);
        });
        if(thisInventoryNowFilterFragment == null){
            thisInventoryNowFilterFragment = new ThisInventoryNowFilterFragment();
        }
        // replace() keeps a single filter fragment in filterFrame even when the view is rebuilt.
        getChildFragmentManager().beginTransaction().replace(R.id.filterFrame,thisInventoryNowFilterFragment).commit();

        // A recreated screen finds the lists that the child manager restored.
        if(thisInventoryNowFragment == null){
            thisInventoryNowFragment = (ThisInventoryNowFragment) getChildFragmentManager().findFragmentByTag("0");
            thisInventoryGiftNowFragment = (ThisInventoryGiftNowFragment) getChildFragmentManager().findFragmentByTag("1");
        }
        if(thisInventoryNowFragment == null){
            // The stock list receives this fragment's arguments, the Bundle built in
            // newInstance().
            thisInventoryNowFragment = ThisInventoryNowFragment.newInstance(getArguments());
        }
        if(thisInventoryGiftNowFragment == null){
            thisInventoryGiftNowFragment = new ThisInventoryGiftNowFragment();
        }
        // Both lists are added once, and hide/show swaps them, so switching tabs keeps each list's
        // state. A recreated view finds them added already.
        if(!thisInventoryNowFragment.isAdded()){
            // Tags "0" and "1" are the ones looked up above, matching the tab positions.
            getChildFragmentManager().beginTransaction().add(R.id.frameMainLayout,thisInventoryNowFragment,"0").add(R.id.frameMainLayout,thisInventoryGiftNowFragment,"1").hide(thisInventoryGiftNowFragment).show(thisInventoryNowFragment).commit();
        }


    }

    private void initHeader() {
        View headerView = View.inflate(getContext(), R.layout.reports_form_this_inventory_now_header,null);

        tabLayout = headerView.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        listHeadLayout.removeAllViews();
        listHeadLayout.addView(headerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(ThisInventoryNowFilterEvent filterEvent){
        // Clears the loaded flag and calls lazyLoad() directly, which shows progress and searches
        // with the filter now held in the view model.
        if(filterEvent != null){
            mDrawerLayout.closeDrawer(Gravity.END);
            setHasLoaded(false);
            lazyLoad();
        }
    }

    @Override
    public void lazyLoad() {
        setProgressVisible(true);
        search();
    }

    public void search() {
        // Progress is hidden again by the requestLiveData observer above or by the list's result
        // observer.
        setProgressVisible(true );
        mViewModel.search();
    }
}
