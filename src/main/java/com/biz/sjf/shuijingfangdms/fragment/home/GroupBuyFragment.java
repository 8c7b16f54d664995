/*
 * Hosts the group-buy order tabs. It asks ScanCodeOutViewModel for the unfinished group-buy scan
 * task, and on the first answer it builds four GroupBuyListFragment pages, numbered 0 to 3, in a
 * ViewPager. The child pages reach back through getEntity, setEntity and getSearchKey, so this
 * fragment owns both the task and the search filter the pages share. A search fires from the
 * search text button or from the keyboard's search action, and both push the field's text into
 * searchKey.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.FragmentAdapter;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeOutViewModel;
import com.biz.util.Lists;
import com.biz.util.RxUtil;

import java.util.List;

/**
 * Group-buy orders in four tabs (all, to ship, shipped, cancelled) with a search box over them.
 * The unfinished group-buy scan task is looked up first and the tabs are built only then, because
 * the tabs read it as soon as their lists arrive.
 */
public class GroupBuyFragment extends BaseLiveDataFragment<ScanCodeOutViewModel> {

    /**
     * The unfinished group-buy scan task, or null. A tab clears it after deleting the task.
     */
    private IncompleteTaskEntity entity;

    /**
     * The order-name filter. Every tab refreshes on each new value.
     */
    private final MutableLiveData<String> searchKey = new MutableLiveData<>();

    /**
     * Guards initTabs so the tabs are built only once; later emissions of the incomplete task only
     * replace entity.
     */
    private boolean isInit = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created on attach so mViewModel already exists when onViewCreated
        // calls and observes it.
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_buy_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.fragment_group_buy);

        EditText etSearch = view.findViewById(R.id.etGroupBuySearch);
        // Each click pushes the current text even when it has not changed, and LiveData dispatches
        // every setValue, so every tab reloads on each search.
        RxUtil.click(view.findViewById(R.id.tvGroupBuySearch)).subscribe(o -> searchKey.setValue(etSearch.getText().toString()));
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchKey.setValue(etSearch.getText().toString());
                // Returning true consumes the search action; any other editor action returns false
                // and keeps its default handling.
                return true;
            }
            return false;
        });

        // The spinner stays up until the observer below receives the first task answer.
        getBaseActivity().setProgressVisible(true);
        // "1": the unfinished task of a group-buy order rather than of a plain scan-out.
        mViewModel.getIncompleteScanCodeOutInfo("1");
        // The observer is tied to the fragment's lifecycle. A null task still builds the tabs, so
        // the order list shows even when nothing is unfinished.
        mViewModel.getIncompleteScanCodeOut().observe(this, task -> {
            getBaseActivity().setProgressVisible(false);
            entity = task;
            if (!isInit) {
                isInit = true;
                initTabs(view);
            }
        });
    }

    private void initTabs(View view) {
        List<String> titles = Lists.newArrayList(getString(R.string.common_all), getString(R.string.group_buy_status_wait_out),
                getString(R.string.group_buy_status_out), getString(R.string.group_buy_status_cancel));
        List<Fragment> fragments = Lists.newArrayList();
        // type equals the tab index in titles: 0 all, 1 to ship, 2 shipped, 3 cancelled.
        for (int type = 0; type < titles.size(); type++) {
            fragments.add(GroupBuyListFragment.Companion.getInstance(type));
        }
        ViewPager viewPager = view.findViewById(R.id.groupBuyViewPager);
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, titles));
        // Keeping all four pages alive keeps each one attached and observing searchKey, so every
        // tab refreshes on a search and not only the visible one.
        viewPager.setOffscreenPageLimit(fragments.size());
        ((TabLayout) view.findViewById(R.id.groupBuyTab)).setupWithViewPager(viewPager);
        // The first value makes every tab load its first page.
        searchKey.setValue("");
    }

    public IncompleteTaskEntity getEntity() {
        return entity;
    }

    /**
     * Changes only this field; the view model's LiveData keeps its last value.
     */
    public void setEntity(IncompleteTaskEntity entity) {
        this.entity = entity;
    }

    /**
     * Exposed as read-only LiveData so the tabs can observe the filter while only this fragment
     * sets it.
     */
    public LiveData<String> getSearchKey() {
        return searchKey;
    }
}
