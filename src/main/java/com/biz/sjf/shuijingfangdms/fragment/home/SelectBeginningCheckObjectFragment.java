/*
 * Lists the objects open for a beginning check and opens the scan screen for the one picked.
 * initView builds the list and hooks the object list from the HomeViewModel, and search asks that
 * model for the list with no filter or paging. Load-more is switched off after the first response,
 * so the list comes back in a single load. An EventBus event carrying a negative count closes the
 * screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.BeginningCheckObjectEntity;
import com.biz.sjf.shuijingfangdms.event.DeleteIncompleteTaskEvent;
import com.biz.sjf.shuijingfangdms.viewmodel.HomeViewModel;
import com.biz.util.IntentBuilder;

import org.greenrobot.eventbus.Subscribe;

/**
 * 选择核对对象
 */
public class SelectBeginningCheckObjectFragment extends BaseListFragment<HomeViewModel> {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creates mViewModel at attach time so the observer and search in this class can use it.
        initViewModel(HomeViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.beginning_check_object_title);
        addItemDecorationLine(mRecyclerView, 32);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<BeginningCheckObjectEntity>(R.layout.common_one_tv_iocn_item, (helper, item) -> {
            helper.setGone(R.id.ivIcon, false);
            helper.setText(R.id.tvTitle, getString(R.string.merchant_name) + item.getName());
        }));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            BeginningCheckObjectEntity item = (BeginningCheckObjectEntity) adapter.getItem(position);
            // Every pick opens ScanCodeActivity for a beginning check; no unfinished-task check is
            // made here.
            IntentBuilder.Builder()
                    .setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", Config.SCAN_CODE_BEGINNING_CHECK)
                    .putExtra("KEY_PARAMS3", item.getCode())
                    .startActivity();
        });
        // Enabled first and then turned off once a response arrives, because the whole list comes
        // back in one call and there is no next page.
        mRefreshLayout.setEnableLoadMore(true);
        mViewModel.getBeginningCheckObjectList().observe(this, list -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setEnableLoadMore(false);
            // Each response replaces every row, because search sends no page number.
            mAdapter.setNewData(list);
        });
    }

    @Override
    public void search() {
        super.search();
        // Passes no filter, so any paging or search state set by super.search does not reach this
        // request.
        mViewModel.getBeginningCheckObjectListInfo();
    }

    /**
     * Handles a DeleteIncompleteTaskEvent when the event bus delivers one to this fragment.
     */
    @Subscribe
    public void onMessageEvent(DeleteIncompleteTaskEvent event) {
        // Only a negative count closes the screen; zero or any positive count leaves it open.
        if (event.getAllNum() < 0) {
            finish();
        }
    }
}
