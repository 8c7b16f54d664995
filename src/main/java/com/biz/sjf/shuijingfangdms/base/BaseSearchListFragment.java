/*
 * Base for paged list fragments with a search box. onViewCreated binds the views, adds divider
 * lines and runs initView, then wires three triggers: text changes, pull-to-refresh and load-more.
 * The first two reset pageName to 1 and the third advances it before search rebuilds uploadFilter
 * with the search text and paging keys. No search is called directly at start; autoRefresh starts
 * the first one through the refresh listener. handleCallback and error settle paging, indicators
 * and the adapter.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

public abstract class BaseSearchListFragment<T extends BaseViewModel> extends BaseLiveDataFragment<T> {

    protected RecyclerView mRecyclerView;
    protected EditText mEtSearch;
    protected Button mButton1;
    protected Button mButton2;
    protected SmartRefreshLayout mRefreshLayout;

    protected BaseQuickAdapter mAdapter;

    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    /**
     * Current search text, never null: the watcher stores an empty string when the box is empty.
     */
    protected String searchKey = "";
    protected int pageName = 1;
    protected int PAGE_SIZE = 20;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_search_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mEtSearch = findViewById(R.id.et_search);
        mButton1 = view.findViewById(R.id.btn_1);
        mButton2 = view.findViewById(R.id.btn_2);
        addItemDecorationLine(mRecyclerView);
        initView();
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a new first-page search with the
                // box's current text.
                searchKey = TextUtils.isEmpty(mEtSearch.getText().toString())?"":mEtSearch.getText().toString();
                pageName = 1;
                search();
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageName = 1;
                search();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageName++;
                search();
            }
        });

        // Fires the refresh listener set above, which runs the first page-1 search, so the
        // listeners have to be in place before this call.
        mRefreshLayout.autoRefresh();

    }

    protected abstract void initView();


    protected void handleCallback(List resultList) {
        getBaseActivity().setProgressVisible(false);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // Load-more is enabled only for a full page; fewer than PAGE_SIZE rows, or none at all,
        // end paging.
        if (!Lists.isEmpty(resultList) && resultList.size() >= PAGE_SIZE) {
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.setEnableLoadMore(false);
        }

        if (Lists.isEmpty(resultList)) {
            // An empty page after the first undoes the increment from load-more and leaves the
            // list untouched; an empty first page, such as a search with no match, clears the
            // list.
            if (pageName != 1) {
                pageName--;
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            }
        }
        if (pageName == 1)
            mAdapter.setNewData(resultList);
        else
            mAdapter.addData(resultList);
    }


    @Override
    public void error(String msg) {
        super.error(msg);
        setProgressVisible(false);
        // A failed load-more steps the page back, so the next load-more asks for that page again.
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            pageName--;
        }
        // Passing false ends both operations as failed rather than successful.
        mRefreshLayout.finishRefresh(false);
        mRefreshLayout.finishLoadMore(false);
    }


    /**
     * Besides page and rows, the map always carries searchCondition; an empty box sends an empty
     * string rather than leaving the key out.
     */
    public void search() {
        uploadFilter.clear();
        uploadFilter.put("searchCondition", searchKey);
        uploadFilter.put("page", pageName);
        uploadFilter.put("rows", PAGE_SIZE);
    }

}
