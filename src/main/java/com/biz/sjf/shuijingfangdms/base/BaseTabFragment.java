/*
 * Builds the tab screen in code: a vertical LinearLayout with a TabLayout on top and a ViewPager
 * filling the rest. onCreateView only makes the views. onViewCreated resets the shared titles and
 * fragments lists, lets the subclass fill them, hands both to one FragmentAdapter and then links
 * the tab strip to the pager, so the lists must be complete when initData returns.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.base.FragmentAdapter;
import com.biz.sjf.shuijingfangdms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager of child fragments. Subclasses fill titles and fragments in initData(),
 * which runs in onViewCreated; back presses reach the current child.
 */
public abstract class BaseTabFragment extends BaseLiveDataFragment<BaseViewModel> {

    protected List<String> titles = new ArrayList<>();
    protected List<Fragment> fragments = new ArrayList<>();

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mTabLayout = new TabLayout(inflater.getContext());
        mTabLayout.setId(R.id.tab_layout);
        layout.addView(mTabLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mViewPager = new ViewPager(inflater.getContext());
        // A view made in code has no id; the pager needs one so its state can be saved and
        // restored.
        mViewPager.setId(R.id.vp_layout);
        layout.addView(mViewPager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing first stops a rebuilt view, such as one rebuilt after returning from the back
        // stack, from adding every title and fragment a second time.
        titles.clear();
        fragments.clear();
        initData();
        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, titles));
        // Keeps every page alive once it is created, so moving between tabs does not rebuild it.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // Runs after setAdapter so the tabs are made from the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
