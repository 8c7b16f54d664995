/*
 * Lists stores in a paged, searchable list and opens the store management screen for a tapped
 * store, passing that store's code. The view model is created on attach, initView binds the
 * adapter and a single observer on the store list, and search() sends the shared uploadFilter to
 * the view model, whose result reaches that observer. The observer uses pageName to decide whether
 * a result replaces the rows or is appended to them.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.StoreInfoEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.StoreManageViewMode;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

public class SelectStoreFragment extends BaseSearchListFragment<StoreManageViewMode> {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created in onAttach because initView observes mViewModel.
        initViewModel(StoreManageViewMode.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.store_manage_select_store_title);
        addItemDecorationLine(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<StoreInfoEntity>(R.layout.home_select_store_item,
                (holder, item) -> holder.setText(R.id.tvWorkName, item.getSignName())
                        .setText(R.id.tvCodeContent, item.getCode())
                        .setText(R.id.tvAddressContent, item.getAddress())
                        .setText(R.id.tvContactsContent, item.getContacts())
                        .setText(R.id.tvPhoneContent, item.getPhone())
        ));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            StoreInfoEntity storeInfoEntity = (StoreInfoEntity) adapter.getItem(position);
            // The code travels as a string extra. StoreManageFragment reads it back from its
            // activity intent under "KEY_PARAMS1".
            FragmentParentActivity.startActivityWithString(getBaseActivity(), StoreManageFragment.class, storeInfoEntity.getCode());

        });

        // Shown before the first result. Every emission of the observer below hides it again.
        getBaseActivity().setProgressVisible(true);
        mViewModel.getStoreInfoList().observe(this, datas -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            if (Lists.isEmpty(datas)) {
                // An empty page after the first means the end has been reached. pageName is rolled
                // back so the next load-more asks for the same page again (for example, an empty
                // page 3 leaves pageName at 2), and the return keeps the current rows.
                if (pageName != 1) {
                    pageName--;
                    ToastUtils.showLong(getContext(),R.string.common_data_is_all);
                    return;
                } else {
                    // On page 1 an empty result shows the "no data" toast and then falls through
                    // to setNewData, which clears the list.
                    ToastUtils.showLong(getContext(),R.string.common_data_is_null);
                }
            }
            if (pageName == 1) {
                mAdapter.setNewData(datas);
            } else {
                mAdapter.addData(datas);
            }
        });
    }

    @Override
    public void search() {
        super.search();
        // The result comes back through the getStoreInfoList observer set up in initView.
        mViewModel.getStoreInfoListInfo(uploadFilter);
    }


}
