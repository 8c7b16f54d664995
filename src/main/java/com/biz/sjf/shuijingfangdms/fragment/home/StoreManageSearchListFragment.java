/*
 * Searches one store's entries by keyword and lets the user bind or relieve each result from the
 * list. nowCode comes from the activity intent. search() adds it and type 3 to the shared filter,
 * and calls the view model only when searchCondition holds text; otherwise it clears the list and
 * stops the loading indicators. Results arrive on storeManageListEntityBinding. Binding and
 * relieve results are both observed here, and each success reruns search().
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.StoreManageListEntity;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.StoreManageViewMode;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

public class StoreManageSearchListFragment extends BaseSearchListFragment<StoreManageViewMode> {
    private String nowCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(StoreManageViewMode.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.store_manage_search_supply_manage_title);
        // StoreManageFragment opens this screen with its store code under this extra.
        nowCode = getActivity().getIntent().getStringExtra("KEY_PARAMS1");

        addItemDecorationLine(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<StoreManageListEntity>(R.layout.home_store_manage_list_item,
                (holder, item) -> {
                    // Made visible on every bind. The icon follows relevance: 1 gets the binding
                    // selector drawable, and any other value gets the relieve one.
                    TextView textView = holder.getView(R.id.tvWorkType);
                    textView.setVisibility(View.VISIBLE);
                    if (item.getRelevance() == 1) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_store_manage_binding_ic_selector),
                                null, null, null);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_store_manage_relieve_ic_selector),
                                null, null, null);
                    }
                    holder.setText(R.id.tvWorkName, item.getName())
                            .setText(R.id.tvWorkRegion, item.getAreaName())
                            .setText(R.id.tvWorkContacts, item.getContactsName());

                }));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            StoreManageListEntity item = (StoreManageListEntity) adapter.getItem(position);
            // Uses the same rule as the list tab: relevance 1 asks to relieve, anything else asks
            // to bind, and the second dialog callback sends the request.
            if (item.getRelevance() == 1) {
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                        getString(R.string.store_manage_supply_manage_relieve_describe), o -> {
                        }, o -> {
                            mViewModel.getRelieveStoreInfo(item.getCode(), nowCode);
                        });
            } else {
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                        getString(R.string.store_manage_supply_manage_binding_describe), o -> {
                        }, o -> {
                            mViewModel.getBindingStoreInfo(item.getCode(), nowCode);
                        });
            }

        });

        mViewModel.getBindingStore().observe(this, responseJson -> {
            if (responseJson.isOk()) {
                // Reruns the search with the same keyword, so the changed entry is requested again
                // with its new relevance and icon. Unlike the tabs, no progress indicator is shown
                // here.
                search();
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                        getString(R.string.store_manage_binding_success), getString(R.string.common_confirm), o -> {
                        });
            } else {
                error(responseJson.msg);
            }
        });

        mViewModel.getRelieveStore().observe(this, responseJson -> {
            if (responseJson.isOk()) {
                search();
                HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                        getString(R.string.store_manage_relieve_success), getString(R.string.common_confirm), o -> {
                        });
            } else {
                error(responseJson.msg);
            }
        });

        // Hidden by each list emission, or by search() when there is no keyword.
        getBaseActivity().setProgressVisible(true);
        // Only this list is observed, matching the binding type passed to
        // getStoreManageListEntityInfo in search().
        mViewModel.storeManageListEntityBinding.observe(this, datas -> {
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            if (Lists.isEmpty(datas)) {
                // An empty page after the first rolls pageName back and keeps the rows. An empty
                // page 1 shows the "no data" toast and then clears the list through setNewData.
                if (pageName != 1) {
                    pageName--;
                    ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                    return;
                } else {
                    ToastUtils.showLong(getContext(), R.string.common_data_is_null);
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
        uploadFilter.put("code", nowCode);
        // The filter carries type 3, while the view model call below is given the binding type.
        uploadFilter.put("type", 3);

        // The keyword is read from searchCondition in uploadFilter; a null or empty value counts
        // as no keyword.
        String keyword = (String) uploadFilter.get("searchCondition");
        if (TextUtils.isEmpty(keyword)) {
            // With no keyword, no request is sent. The list is emptied and both the progress and
            // the refresh and load-more indicators are stopped here, because no observer emission
            // will do it.
            mAdapter.setNewData(Lists.newArrayList());
            getBaseActivity().setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            return;
        }

        // The binding type is passed to match storeManageListEntityBinding, the only list observed
        // in initView.
        mViewModel.getStoreManageListEntityInfo(uploadFilter, StoreManageListFragment.STORE_MANAGE_BINDING);
    }
}
