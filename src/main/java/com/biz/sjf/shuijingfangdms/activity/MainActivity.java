package com.biz.sjf.shuijingfangdms.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.biz.base.BaseActivity;
import com.biz.base.BaseLiveDataFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.TabEntity;
import com.biz.sjf.shuijingfangdms.event.MainFinishEvent;
import com.biz.sjf.shuijingfangdms.fragment.HomeFragment;
import com.biz.sjf.shuijingfangdms.fragment.MineFragment;
import com.biz.sjf.shuijingfangdms.fragment.ReportsFormFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageBoxFragment;
import com.biz.sjf.shuijingfangdms.fragment.message.MessageBoxRedCountEvent;
import com.biz.sjf.shuijingfangdms.fragment.message.OpenMessageBoxEvent;
import com.biz.util.Lists;
import com.biz.utils.StatusBarUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The main screen: home, reports, message box and mine as bottom tabs. All four tab fragments are
 * added to R.id.homeFrame at once and shown one at a time, so message alerts added to the same
 * container later always lie on top. Started again while it exists (singleTask), it shows home.
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_HOME = 0;
    private static final int TAB_MESSAGE = 2;
    private static final String TAB_TAG = "MainTab";

    private CommonTabLayout mTabLayout;
    private final Fragment[] mFragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            StatusBarUtils.setStatusBar(this, true, getColor(R.color.white), true);
        }
        EventBus.getDefault().register(this);

        mTabLayout = findViewById(R.id.mainTabLayout);
        ArrayList<CustomTabEntity> tabs = Lists.newArrayList();
        tabs.add(new TabEntity(getString(R.string.main_home), R.drawable.main_tab_home_selected, R.drawable.main_tab_home_normal));
        tabs.add(new TabEntity(getString(R.string.main_reports), R.drawable.main_tab_reports_selected, R.drawable.main_tab_reports_normal));
        tabs.add(new TabEntity(getString(R.string.main_message), R.drawable.main_tab_message_selected, R.drawable.main_tab_message_normal));
        tabs.add(new TabEntity(getString(R.string.main_mine), R.drawable.main_tab_mine_selected, R.drawable.main_tab_mine_normal));
        mTabLayout.setTabData(tabs);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // After a re-creation the fragment manager has brought the tabs back already.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = fragmentManager.findFragmentByTag(TAB_TAG + i);
            if (mFragments[i] == null) {
                mFragments[i] = newTab(i);
                transaction.add(R.id.homeFrame, mFragments[i], TAB_TAG + i);
            }
        }
        transaction.commit();
        // A re-created screen gets its selected tab and the hidden tabs back from the saved state.
        if (savedInstanceState == null) {
            showTab(TAB_HOME);
        }
    }

    private Fragment newTab(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new ReportsFormFragment();
            case 2:
                return new MessageBoxFragment();
            default:
                return new MineFragment();
        }
    }

    private void showTab(int position) {
        mTabLayout.setCurrentTab(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == position) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTab(TAB_HOME);
    }

    /**
     * The shown tab may keep the back press (false), otherwise the app's main screen closes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = mFragments[mTabLayout.getCurrentTab()];
        if (fragment instanceof BaseLiveDataFragment && !((BaseLiveDataFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onMessageEvent(MainFinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenMessageBoxEvent event) {
        showTab(TAB_MESSAGE);
    }

    /**
     * The unread count on the message tab; none hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageBoxRedCountEvent event) {
        if (event.count > 0) {
            mTabLayout.showMsg(TAB_MESSAGE, event.count);
        } else {
            mTabLayout.hideMsg(TAB_MESSAGE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
