/*
 * Hosts two StoreManageListFragment tabs for the store whose code arrives in the activity intent,
 * together with a search entry and an object-type filter. onViewCreated reads the code and finds
 * the views before initData builds the tabs, so both tab fragments get that code. The objType
 * field holds the chosen filter. It is pushed to both tabs whenever the filter changes, and to a
 * tab whenever that tab is selected; each push resets that tab to page 1 and reloads it. The
 * search box opens StoreManageSearchListFragment with the same code.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentAdapter;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.util.Lists;
import com.biz.util.RxUtil;

import java.util.List;

public class StoreManageFragment extends BaseLiveDataFragment {
    /**
     * Parallel to fragments by index. FragmentAdapter pairs each title with a fragment, and tab
     * positions 0 and 1 index into fragments in the listener below.
     */
    private List<String> titles = Lists.newArrayList();
    private List<Fragment> fragments = Lists.newArrayList();

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView tv_msg;
    private String code;
    /**
     * null means no object-type filter, which is also the "all" choice.
     */
    private Integer objType = null;


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_store_manage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.store_manage_supply_manage_title);
        // Callers open this screen with FragmentParentActivity.startActivityWithString and the
        // store code, and the code is read back from that extra.
        code = getActivity().getIntent().getStringExtra("KEY_PARAMS1");

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.vp_layout);
        tv_msg = findViewById(R.id.tv_msg);

        // Must run after code is read and the views are found, because the tab fragments are built
        // with code and the views are used directly.
        initData();
    }

    private void initData() {
        titles.add(getString(R.string.store_manage_supply_manage_binding));
        titles.add(getString(R.string.store_manage_supply_manage_relieve));

        // Tab 0 is built with the relieve type and tab 1 with the binding type. These choose which
        // list and which action result each tab observes.
        fragments.add(StoreManageListFragment.getInstance(StoreManageListFragment.STORE_MANAGE_RELIEVE,code));
        fragments.add(StoreManageListFragment.getInstance(StoreManageListFragment.STORE_MANAGE_BINDING,code));

        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, titles));
        // The limit equals the tab count (2), so both list pages stay alive with their rows and
        // observers. This also keeps fragments.get(0) and get(1) usable for the setObjType calls
        // below.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setAnimationCacheEnabled(false);

        //与ViewPager建立关联
        mTabLayout.setupWithViewPager(mViewPager);

        // Visible at start because tab 0 is selected first. The listener then shows it only while
        // tab 0 is selected.
        tv_msg.setVisibility(View.VISIBLE);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((StoreManageListFragment)fragments.get(tab.getPosition())).setObjType(objType);

                if (tab.getPosition() == 0) {
                    tv_msg.setVisibility(View.VISIBLE);

                } else if (tab.getPosition() == 1) {
                    tv_msg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

//search
        EditText et_search = findViewById(R.id.et_search);
        // Not focusable, so a tap goes to the click handler below and opens the search screen
        // instead of bringing up the keyboard.
        et_search.setFocusable(false);

        RxUtil.click(et_search).subscribe(o ->
                FragmentParentActivity.startActivityWithString(getBaseActivity(), StoreManageSearchListFragment.class, code));

        TextView tvCollect = findViewById(R.id.tvCollect);
        RxUtil.click(tvCollect)
                .subscribe(o -> HeroDialogUtils.showMessageListPopupWindow(tvCollect,
                        Lists.newArrayList(getString(R.string.common_all), getString(R.string.store_manage_obj_type_sd), getString(R.string.store_manage_obj_type_t1), getString(R.string.store_manage_obj_type_t2)),
                        (parent, view, position, fromId) -> {
                            // The tapped label. The filter is chosen from this text, not from the
                            // position.
                            String item = (String) parent.getAdapter().getItem(position);
                            tvCollect.setText(item);

                            // Matched by displayed text: sd, t1 and t2 give their object types, and
                            // "all" gives null, which drops the filter. The labels must stay
                            // distinct in every locale. Both tabs are then reloaded from page 1.
                            if (getString(R.string.store_manage_obj_type_sd).equals(item)) {
                                objType = Config.OBJ_TYPE_SD;
                            } else if (getString(R.string.store_manage_obj_type_t1).equals(item)) {
                                objType = Config.OBJ_TYPE_T1;
                            } else if (getString(R.string.store_manage_obj_type_t2).equals(item)) {
                                objType = Config.OBJ_TYPE_T2;
                            } else {
                                objType = null;
                            }

                            ((StoreManageListFragment)fragments.get(0)).setObjType(objType);
                            ((StoreManageListFragment)fragments.get(1)).setObjType(objType);
                        }));
    }






}
