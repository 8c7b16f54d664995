/*
 * Base for paged list fragments. onViewCreated binds the list, refresh layout and buttons, adds
 * divider lines, runs the subclass's initView, and requests page 1 through search before it
 * listens for refresh and load-more. Each refresh sets pageName back to 1 and each load-more
 * raises it by one before search rebuilds uploadFilter. handleCallback consumes the result, and
 * error undoes a failed load-more.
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

public abstract class BaseListFragment<T extends BaseViewModel> extends BaseLiveDataFragment<T>
        implements OnRefreshListener, OnLoadMoreListener {

    protected RecyclerView mRecyclerView;
    protected Button mButton1;
    protected Button mButton2;
    protected SmartRefreshLayout mRefreshLayout;

    protected BaseQuickAdapter mAdapter;

    protected HashMap<String, Object> uploadFilter = new HashMap<>();
    protected int pageName = 1;
    /**
     * Sent as rows, and also the threshold that decides whether more pages may exist.
     */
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
        // Dividers are added before initView, so a subclass finds them already on the
        // RecyclerView.
        addItemDecorationLine(mRecyclerView);
        initView();
        search();
        // The listeners are set after the first search, so that first request does not pass
        // through onRefresh.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    protected abstract void initView();


    protected void handleCallback(List resultList) {
        getBaseActivity().setProgressVisible(false);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // A result shorter than PAGE_SIZE is taken as the last page: 19 rows disable load-more,
        // while 20 rows keep it on.
        if (!Lists.isEmpty(resultList) && resultList.size() >= PAGE_SIZE) {
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRefreshLayout.setEnableLoadMore(false);
        }

        if (Lists.isEmpty(resultList)) {
            // Example: after load-more moved pageName from 2 to 3, an empty page 3 sets it back to
            // 2, shows the all-loaded message and leaves the list unchanged.
            if (pageName != 1) {
                pageName--;
                ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                return;
            } else {
                // An empty page 1 shows the no-data message and still reaches setNewData below,
                // which clears any old rows.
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
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }


    /**
     * Resets the filter to just page and rows, dropping any keys set earlier; when the map is null
     * it returns without doing anything.
     */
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
