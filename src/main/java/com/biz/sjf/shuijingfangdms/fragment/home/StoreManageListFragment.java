/*
 * One tab of the store management screen: a paged list of entries for a store code, where tapping
 * an entry asks for confirmation and then relieves or binds it depending on its relevance. The
 * type argument picks which view-model list the tab shows and which action result it follows. The
 * binding type shows storeManageListEntityBinding and reacts to relieve results, while the relieve
 * type shows storeManageListEntityRelieve and reacts to binding results. search() builds the
 * filter from the code, the type and an optional object type, and setObjType resets to page 1
 * before searching.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.os.Bundle;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.StoreManageListEntity;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.StoreManageViewMode;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

public class StoreManageListFragment extends BaseListFragment<StoreManageViewMode> {
    /**
     * These values are sent both as "type" in the filter and as the second argument of
     * getStoreManageListEntityInfo.
     */
    public static final int STORE_MANAGE_BINDING = 1;
    public static final int STORE_MANAGE_RELIEVE = 2;
    private int type;
    private String nowCode;
    /**
     * When null, search() adds no objectType key.
     */
    private Integer mObjType = null;

    /**
     * Type and code are kept in the arguments bundle, which Android restores when it recreates the
     * fragment. initView reads them back under the same keys.
     */
    public static StoreManageListFragment getInstance(int type, String code) {
        StoreManageListFragment fragment = new StoreManageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PARAMS1", type);
        bundle.putString("KEY_PARAMS2", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(StoreManageViewMode.class);
    }

    @Override
    protected void initView() {
        // getArguments() is non-null only when the fragment was built through getInstance.
        type = getArguments().getInt("KEY_PARAMS1");
        nowCode = getArguments().getString("KEY_PARAMS2");

        addItemDecorationLine(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<StoreManageListEntity>(R.layout.home_store_manage_list_item,
                (holder, item) -> holder.setText(R.id.tvWorkName, item.getName())
                        .setText(R.id.tvWorkRegion, item.getAreaName())
                        .setText(R.id.tvWorkContacts, item.getContactsName())
                ));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            StoreManageListEntity item = (StoreManageListEntity) adapter.getItem(position);
            // Relevance 1 offers relieve, and any other value offers binding. The first dialog
            // callback does nothing; the second sends the request with the entry's code and the
            // store code.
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

        getBaseActivity().setProgressVisible(true);
        // The search screen also passes STORE_MANAGE_BINDING and observes this same list.
        if (type == STORE_MANAGE_BINDING) {
            mViewModel.storeManageListEntityBinding.observe(this, datas -> {
                getBaseActivity().setProgressVisible(false);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();

                if (Lists.isEmpty(datas)) {
                    // An empty page after the first rolls pageName back (for example 3 to 2) and
                    // keeps the rows. An empty page 1 shows no toast here and falls through to
                    // setNewData, which clears the list.
                    if (pageName != 1) {
                        pageName--;
                        ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                        return;
                    }
                }

                if (pageName == 1) {
                    mAdapter.setNewData(datas);
                } else {
                    mAdapter.addData(datas);
                }
            });

            // Only this tab type follows relieve results. On success the list is requested again
            // with the current filter. The progress shown here is hidden when the new list
            // arrives, or stays up if the request fails to emit.
            mViewModel.getRelieveStore().observe(this, responseJson -> {
                if (responseJson.isOk()) {
                    search();
                    getBaseActivity().setProgressVisible(true);
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                            getString(R.string.store_manage_relieve_success), getString(R.string.common_confirm),
                            o -> {
                            });
                } else {
                    // A failed action leaves the list unchanged and passes the server message to
                    // the base error handler.
                    error(responseJson.msg);
                }
            });
        } else {
            mViewModel.storeManageListEntityRelieve.observe(this, datas -> {
                getBaseActivity().setProgressVisible(false);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();

                if (Lists.isEmpty(datas)) {
                    if (pageName != 1) {
                        pageName--;
                        ToastUtils.showLong(getContext(), R.string.common_data_is_all);
                        return;
                    }
                }

                if (pageName == 1) {
                    mAdapter.setNewData(datas);
                } else {
                    mAdapter.addData(datas);
                }
            });

            // The relieve-type tab mirrors the binding tab: it follows binding results and reloads
            // on success.
            mViewModel.getBindingStore().observe(this, responseJson -> {
                if (responseJson.isOk()) {
                    search();
                    getBaseActivity().setProgressVisible(true);
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_prompt),
                            getString(R.string.store_manage_binding_success), getString(R.string.common_confirm),
                            o -> {
                            });

                } else {
                    error(responseJson.msg);
                }
            });
        }

    }

    public void setObjType(Integer objType){
        // Resetting to 1 makes the next result replace the rows through setNewData instead of
        // being appended to a later page.
        this.pageName =1;
        mObjType = objType;
        search();
    }

    @Override
    public void search() {
        // The base search() runs before the code, type and optional objectType are added to
        // uploadFilter.
        super.search();
        uploadFilter.put("code", nowCode);
        uploadFilter.put("type", type);
        if (mObjType != null) {
            uploadFilter.put("objectType", mObjType);
        }
        // type is passed separately as well. The search screen passes STORE_MANAGE_BINDING here and
        // observes storeManageListEntityBinding.
        mViewModel.getStoreManageListEntityInfo(uploadFilter, type);
    }
}
