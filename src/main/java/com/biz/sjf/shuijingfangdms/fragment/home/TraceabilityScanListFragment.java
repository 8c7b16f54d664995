/*
 * Lists the traceability scan history with search. Each search sends the search key as
 * "searchParam" through the view model, and the observed result list goes to handleCallback for
 * display. Tapping a row opens TraceabilityScanRecordFragment with that row's entity under
 * "KEY_DATA", and any ScanEvent closes this screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseSearchListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.TraceabilityScanEntity;
import com.biz.sjf.shuijingfangdms.event.ScanEvent;
import com.biz.sjf.shuijingfangdms.viewmodel.ScanCodeOutViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.RxUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * 扫码记录界面
 */
public class TraceabilityScanListFragment extends BaseSearchListFragment<ScanCodeOutViewModel> {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(ScanCodeOutViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle("溯源记录列表");
        addItemDecorationLine(mRecyclerView, 32, R.color.color_D8D8D8);
        // Each row shows createTime as its heading, followed by three label and value pairs. The
        // address status value always uses color_complete, whatever its text.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<TraceabilityScanEntity>(R.layout.traceability_scan_item, (helper, entity) -> {
            helper.setText(R.id.tvTitle, entity.createTime)
                    .setText(R.id.tvTitle1, R.string.traceability_info_goods_name)
                    .setText(R.id.tvContent1, entity.productName)
                    .setText(R.id.tvTitle2, getString(R.string.traceability_info_traceability_code))
                    .setText(R.id.tvContent2, entity.barcode)
                    .setText(R.id.tvTitle3, getString(R.string.traceability_info_address_result))
                    .setText(R.id.tvContent3, entity.addStatus);
            helper.setTextColor(R.id.tvContent3,getColor(R.color.color_complete));
            RxUtil.click(helper.itemView).subscribe(o -> {
                IntentBuilder.Builder().putExtra("KEY_DATA", entity)
                        .startParentActivity(getActivity(), TraceabilityScanRecordFragment.class);
            });
        }));
        // Every list delivered by the view model, including later search results, goes through
        // handleCallback.
        mViewModel.getTraceabilityScanList().observe(this, list -> {
            handleCallback(list);
        });
    }

    @Override
    public void search() {
        // The base search runs first, then the current searchKey overwrites "searchParam" in the
        // filter map before the request is sent.
        super.search();
        uploadFilter.put("searchParam", searchKey);
        mViewModel.getTraceabilityScanHistoryList(uploadFilter);
    }

    @Subscribe
    public void onMessageEvent(ScanEvent event) {
        // Any non-null ScanEvent closes this list, whatever the event contains.
        if (event != null) {
            finish();
        }
    }
}
