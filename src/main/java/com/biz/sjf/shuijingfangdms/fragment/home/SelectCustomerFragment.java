/*
 * Lists customers in pages, searched by name through the shared check-goods view model. Tapping a
 * row stores that customer's code in UserModel. Only rows with status 1 go on to the stock-check
 * mode page.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;

import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.CustomerEntity;
import com.biz.sjf.shuijingfangdms.model.UserModel;
import com.biz.sjf.shuijingfangdms.viewmodel.CheckGoodsViewModl;
import com.biz.util.RxUtil;

import java.util.HashMap;

/**
 * 选择客户页面
 */

public class SelectCustomerFragment extends BaseSearchListFragment<CheckGoodsViewModl> {

    /**
     * One request map, reused across searches. Each search overwrites the page, rows and name
     * keys.
     */
    private HashMap<String,Object> map = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(CheckGoodsViewModl.class);
    }

    @Override
    protected void initView() {
        setTitle("选择客户");
        addItemDecorationLine(mRecyclerView);
        mRefreshLayout.setEnableLoadMore(false);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<CustomerEntity>(R.layout.item_customer,(helper,item) -> {
            helper.setText(R.id.ic_name,item.getName())
                    .setText(R.id.ic_type,item.getStatusString());
            RxUtil.click(helper.itemView).subscribe(obj ->{
                // The code is stored for every tapped row, even one whose status does not open the
                // next page.
                UserModel.setCustomerCode(item.getCode());
                if (item.getStatus() ==1){
                    FragmentParentActivity.startActivity(getBaseActivity(),SelectCheckModeFragment.class);
                }
            });
        }));
        mViewModel.getCustomerLiveData().observe(this,list ->{
            // The base class handleCallback receives each loaded page.
            handleCallback(list);

        });
    }

    @Override
    public void search() {
        super.search();
        // Paging comes from the base class's page counter and PAGE_SIZE, and the name filter comes
        // from the search box.
        map.put("page",pageName);
        map.put("rows",PAGE_SIZE);
        map.put("name",searchKey);
        mViewModel.getAgentList(map);

    }
}
