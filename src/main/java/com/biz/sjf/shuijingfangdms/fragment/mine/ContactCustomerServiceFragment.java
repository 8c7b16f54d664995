/*
 * Shows a single-page list of customer service contacts, each row with a name and a phone number,
 * and opens the phone dialer prefilled with the number of a tapped row. The view model is created
 * on attach. initView builds the adapter, shows a progress indicator and observes the view model's
 * list; each result hides the indicator, ends the refresh and replaces the rows. search asks the
 * view model to reload that list.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.ContactCustomerServiceEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ContactCustomerServiceViewModel;

/**
 * 说明：联系客服
 *
 */

public class ContactCustomerServiceFragment extends BaseListFragment<ContactCustomerServiceViewModel> {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, before the fragment's views are built, so mViewModel is ready when
        // initView observes it.
        initViewModel(ContactCustomerServiceViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle(R.string.mine_settings_customer_service);

        addItemDecorationLine(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<ContactCustomerServiceEntity>(R.layout.mine_contact_customer_service_item,
                (holder, item) -> {
                    holder.setText(R.id.tvContactCustomerService, item.getCustomerService())
                            .setText(R.id.tvPhoto, item.getPhone());
                }));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ContactCustomerServiceEntity contactCustomerServiceEntity = (ContactCustomerServiceEntity) adapter.getItem(position);
            Intent intent = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + contactCustomerServiceEntity.getPhone()));  //电话号码
            startActivity(intent);
        });

        getBaseActivity().setProgressVisible(true);

        // Every result replaces all rows through setNewData, so load-more is turned off.
        mRefreshLayout.setEnableLoadMore(false);    // 设置不可加载

        mViewModel.getContactCustomerServiceEntityList().
                observe(this, contactCustomerServiceEntityList -> {
                    getBaseActivity().setProgressVisible(false);
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(contactCustomerServiceEntityList);
                });
    }

    @Override
    public void search() {
        super.search();
        mViewModel.getContactCustomerServiceEntityListInfo();
    }
}
