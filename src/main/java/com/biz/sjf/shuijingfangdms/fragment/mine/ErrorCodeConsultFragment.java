/*
 * Lists abnormal barcode records found by a barcode search, lets the user tick rows, and passes
 * the ticked ones to the online customer service screen. search sends the search key as barCode in
 * uploadFilter to the view model. The observed result replaces the rows on page 1 and is appended
 * on later pages. The submit button copies the ticked barcodes as JSON to the clipboard, builds a
 * businessParam string from them and opens OnlineCustomerServiceFragment with KEY_CODE 2. The
 * toolbar's right text opens that screen with KEY_CODE 1 and no barcodes.
 */
package com.biz.sjf.shuijingfangdms.fragment.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.ErrorCodeEntity;
import com.biz.sjf.shuijingfangdms.viewmodel.ErrorCodeViewModel;
import com.biz.util.GsonUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.Maps;
import com.biz.util.RxUtil;
import com.biz.util.TimeUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：选择异常条码咨询
 */

public class ErrorCodeConsultFragment extends BaseSearchListFragment<ErrorCodeViewModel> {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        initViewModel(ErrorCodeViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle("选择异常条码咨询");
        addItemDecorationLine(mRecyclerView, 2, R.color.color_D8D8D8);

        mAdapter = new CommonAdapter<ErrorCodeEntity>(R.layout.item_error_code_consult_layout,
                (holder, item) -> {
                    holder.setText(R.id.text1, item.barCode)
                            .setText(R.id.text2, item.barCodeType)
                            .setText(R.id.text3, item.productCode)
                            .setText(R.id.text4, item.productName)
                            .setText(R.id.text5, item.exceptionType)
                            .setText(R.id.text6, item.orderNum)
                            .setText(R.id.text7, item.scanNode)
                            .setText(R.id.text8, TimeUtil.format(item.scanTime, "yyyy-MM-dd HH:mm:ss"));
                    holder.setChecked(R.id.checkBox, item.isSelected);
                    // Tapping a row flips isSelected on the item at the holder's current layout
                    // position, not on the item captured at bind time, and redraws that row so the
                    // checkbox follows.
                    RxUtil.click(holder.itemView).subscribe(o -> {
                        ((ErrorCodeEntity) mAdapter.getItem(holder.getLayoutPosition())).isSelected = !((ErrorCodeEntity) mAdapter.getItem(holder.getLayoutPosition())).isSelected;
                        mAdapter.notifyItemChanged(holder.getLayoutPosition());
                    });
                });
        mRecyclerView.setAdapter(mAdapter);

        mViewModel.getErrorCodeList().observe(this, errorCodeEntities -> {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            if (pageName == 1) {
                mAdapter.setNewData(errorCodeEntities);
            } else {
                mAdapter.addData(errorCodeEntities);
            }
            // More pages are offered only when this page came back full; an empty page or one
            // shorter than PAGE_SIZE ends paging.
            mRefreshLayout.setEnableLoadMore(Lists.isNotEmpty(errorCodeEntities)
                    && errorCodeEntities.size() == PAGE_SIZE);
        });

        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText("复制提交");

        RxUtil.click(mButton2).subscribe(o -> {
                    // Nothing is copied or opened unless at least one row is ticked.
                    List<ErrorCodeEntity> selected = filterSelected(mAdapter.getData());
                    if (Lists.isEmpty(selected)) {
                        ToastUtils.showLong(getActivity(), "请选择异常条码");
                        return;
                    }
                    List<Map<String, String>> list = Lists.newArrayList();
                    for (ErrorCodeEntity item : selected) {
                        // Rows with an empty barcode are left out of the clipboard JSON, which is
                        // a list of maps keyed 条码 and 异常信息类型.
                        if (!TextUtils.isEmpty(item.barCode)) {
                            Map<String, String> map = Maps.newHashMap();
                            map.put("条码", item.barCode);
                            map.put("异常信息类型", item.exceptionType);
                            list.add(map);
                        }
                    }
                    String clips = GsonUtil.toJson(list);
                    Utils.copyText(getActivity(), clips);

                    // Builds &businessParam= followed by numbered excepitionIdN:barcode pairs
                    // joined by commas. With ticked barcodes A, B and C, the loop adds
                    // excepitionId1:A, and excepitionId2:B, and the last step adds excepitionId3:C
                    // with no trailing comma.
                    businessParam = "&businessParam=";
                    for (int i = 1; i < selected.size(); i++) {
                        businessParam += "excepitionId" + i + ":" + selected.get(i - 1).barCode + ",";
                    }
                    if (Lists.isNotEmpty(selected)) {
                        businessParam += "excepitionId" + selected.size() + ":" + selected.get(selected.size() - 1).barCode;
                    }

                    IntentBuilder.Builder()
                            .putExtra("KEY_CODE", 2)
                            .putExtra("KEY_VALUE", businessParam)
                            .startParentActivity(getBaseActivity(), OnlineCustomerServiceFragment.class);
                }
        );   //提交，跳转至在线客服

        setToolbarRightText(R.string.text_ther_consult);

    }

    @Override
    protected void onToolbarRightClicked() {
        IntentBuilder.Builder()
                .putExtra("KEY_CODE", 1)
                .startParentActivity(getBaseActivity(), OnlineCustomerServiceFragment.class);   //跳转至在线客服
    }

    /**
     * Rebuilt from scratch on each submit tap and passed on as KEY_VALUE.
     */
    private String businessParam;

    /**
     * Returns a new list of the ticked items in adapter order; a null list gives an empty result.
     */
    public List<ErrorCodeEntity> filterSelected(List<ErrorCodeEntity> data) {
        List<ErrorCodeEntity> selected = new ArrayList<>();
        if (data != null) {
            for (ErrorCodeEntity item : data) {
                if (item.isSelected) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    @Override
    public void search() {
        super.search();
        // The current search key is stored under barCode in uploadFilter before the request, so
        // the view model receives it together with any other filters already in the map.
        uploadFilter.put("barCode", searchKey);
        mViewModel.getAbnormalbarCode(uploadFilter);
    }
}
