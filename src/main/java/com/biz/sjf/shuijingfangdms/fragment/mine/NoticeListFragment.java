/*
 * Shows a paged, refreshable list of notices through the search-list base class. search() asks the
 * view model for a page using the current filter, and the observer set up in initView fills or
 * extends the adapter depending on pageName. Tapping a notice opens either a web view or a PDF
 * viewer, passing a title and a source in the KEY_PARAMS1 and KEY_PARAMS2 extras. The back key can
 * also start the login screen, depending on how this screen was launched.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.LoginActivity;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.NoticeListEntity;
import com.biz.sjf.shuijingfangdms.fragment.PdfViewFragment;
import com.biz.sjf.shuijingfangdms.fragment.login.WebViewFragment;
import com.biz.sjf.shuijingfangdms.viewmodel.NoticeViewMode;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

/**
 * Description : 通知列表
 */
public class NoticeListFragment extends BaseSearchListFragment<NoticeViewMode> {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(NoticeViewMode.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.notice_list_title);
        // Adds a divider line between list items, with 32 passed as its size argument.
        addItemDecorationLine(mRecyclerView, 32);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<NoticeListEntity>(R.layout.mine_notice_list_item,
                (helper, item) -> helper
                        .setText(R.id.tv_notice_list_item_content, item.getName())
                        .setText(R.id.tv_notice_list_item_time, item.getUpdateTime())
        ));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            NoticeListEntity item = (NoticeListEntity) adapter.getItem(position);
            Intent intent = new Intent();
            // Uses the notice name as the title, or the generic notice-list title when the name is
            // empty.
            intent.putExtra("KEY_PARAMS1", TextUtils.isEmpty(item.getName()) ? getString(R.string.notice_list_title) : item.getName());
            // An empty dicTwo means the notice has no file, so the web view is given the
            // user_notice_info string with the item id appended; otherwise dicTwo is handed to the
            // PDF viewer.
            if (TextUtils.isEmpty(item.getDicTwo())) {
                intent.putExtra("KEY_PARAMS2", getString(R.string.user_notice_info) + item.getId());
                FragmentParentActivity.startActivity(getActivity(), WebViewFragment.class, intent);
            } else {
                intent.putExtra("KEY_PARAMS2", item.getDicTwo());
                FragmentParentActivity.startActivity(getActivity(), PdfViewFragment.class, intent);
            }
        });
        // Shows progress before the first load; the observer hides it again on every emission,
        // whether the list is empty or not.
        getBaseActivity().setProgressVisible(true);
        mViewModel.getNoticeListEntity().observe(this, list -> {
            getBaseActivity().setProgressVisible(false);
            // Both refresh and load-more are finished on every result, because the same observer
            // serves pull-to-refresh and paging.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            if (Lists.isEmpty(list)) {
                // An empty page after the first means there is no more data: with pageName at 3,
                // it drops back to 2 and returns without touching the adapter, so the items
                // already shown stay.
                if (pageName != 1) {
                    pageName--;
                    ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                    return;
                } else {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                }
            }
            // Page 1 replaces the adapter's contents, which also clears the list when the first
            // page comes back empty; later pages are appended.
            if (pageName == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData(list);
            }
        });
    }

    @Override
    public void search() {
        super.search();
        // Loads using uploadFilter after the base search() has run.
        mViewModel.getNoticeListInfo(uploadFilter);
    }


    @Override
    public boolean onBackPressed() {
        //KEY_PARAMS1 为 "2" 时，返回前跳转到登录页面
        if ("2".equals(getActivity().getIntent().getStringExtra("KEY_PARAMS1"))) {
            // Starts the login activity, then still lets the base class handle back, so this
            // screen closes as usual.
            IntentBuilder.Builder().setClass(getActivity(), LoginActivity.class).startActivity();
        }
        return super.onBackPressed();
    }
}
