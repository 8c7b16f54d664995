/*
 * Base for lazily loaded, paged list fragments. onViewCreated binds the list, refresh layout and
 * two buttons, calls the subclass's initView, runs search once for page 1, then registers itself
 * for pull-to-refresh and load-more. Refresh resets pageName to 1 and load-more advances it before
 * each search, which rebuilds uploadFilter. handleCallback and error then settle the page number,
 * the refresh indicators and the adapter.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.biz.base.BaseLazyFragment;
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

public abstract class BaseLazyListFragment<T extends BaseViewModel> extends BaseLazyFragment<T>
        implements OnRefreshListener, OnLoadMoreListener {

    protected RecyclerView mRecyclerView;
    protected Button mButton1;
    protected Button mButton2;
    protected SmartRefreshLayout mRefreshLayout;

    protected BaseQuickAdapter mAdapter;

    /**
     * Rebuilt on every search call, so keys put in before that call are lost.
     */
    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    /**
     * One-based number of the page most recently requested.
     */
    protected int pageName = 1;
    protected int PAGE_SIZE = 20;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mButton1 = view.findViewById(R.id.btn_1);
        mButton2 = view.findViewById(R.id.btn_2);
        initView();
        search();
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    protected abstract void initView();


    protected void handleCallback(List resultList) {
        getBaseActivity().setProgressVisible(false);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // Load-more stays on only when a full page came back: with PAGE_SIZE 20, a 20-item result
        // enables it and a 15-item or empty result disables it.
        if (!Lists.isEmpty(resultList) && resultList.size() >= PAGE_SIZE) {
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.setEnableLoadMore(false);
        }

        if (Lists.isEmpty(resultList)) {
            // An empty later page means there is no more data: pageName steps back so it again
            // names the last page that had rows, and the adapter keeps its items. An empty first
            // page falls through and clears the adapter.
            if (pageName != 1) {
                pageName--;
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
            }
        }
        // Page 1 replaces the adapter's data; later pages are appended.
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
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }


    public void search() {
        if (uploadFilter == null) {
            return;
        }
        uploadFilter.clear();
        uploadFilter.put("page", pageName);
        uploadFilter.put("rows", PAGE_SIZE);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageName = 1;
        search();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageName++;
        search();
    }
}
