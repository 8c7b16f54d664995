/*
 * Shows the one unfinished task of the business type passed as KEY_PARAMS1, and lets the user
 * delete it or continue it in ScanCodeActivity. initView picks per type the title, the column
 * label and two string resource ids: one fetches the task and one deletes it. The fetched task is
 * shown as a header view built in initData. Continuing a stock count first goes through
 * continueLast on the server, while other types open the scan screen directly. An error with code
 * -9001 is forwarded as SubmitCodeErrorEvent and closes the screen.
 */
package com.biz.sjf.shuijingfangdms.fragment.home;

import android.content.Context;
import android.text.TextUtils;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.activity.ScanCodeActivity;
import com.biz.sjf.shuijingfangdms.base.BaseListFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.base.Config;
import com.biz.sjf.shuijingfangdms.entity.IncompleteTaskEntity;
import com.biz.sjf.shuijingfangdms.event.SubmitCodeErrorEvent;
import com.biz.sjf.shuijingfangdms.holder.IncompleteTaskViewHolder;
import com.biz.sjf.shuijingfangdms.utils.HeroDialogUtils;
import com.biz.sjf.shuijingfangdms.viewmodel.IncompleteTaskViewModl;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 未完成任务列表
 */
public class IncompleteTaskFragment extends BaseListFragment<IncompleteTaskViewModl> {

    /**
     * Business type read from KEY_PARAMS1, defaulting to 0, and passed on unchanged as KEY_PARAMS1
     * to the scan screen.
     */
    private int mType;
    /**
     * 各业务类型对应的对象标题
     */
    private String objectsTitle = "";

    /**
     * A string resource id, not URL text. It stays 0 when the type matches no case.
     */
    private int deleteUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel(IncompleteTaskViewModl.class);
    }

    @Override
    protected void initView() {
        // Read from the host activity's intent, not from fragment arguments.
        mType = getActivity().getIntent().getIntExtra("KEY_PARAMS1", 0);

        // An unmatched type sets no title and sends no fetch request, so the list stays empty.
        switch (mType) {
            //初始盘点管理
            case Config.SCAN_CODE_BEGINNING_CHECK:
                setTitle(R.string.beginning_check_management_incomplete);
                objectsTitle = getString(R.string.inventory_check_objects);
                deleteUrl = R.string.beginning_check_incomplete_delete;
                mViewModel.getIncompleteTaskEntityInfo(R.string.beginning_check_incomplete_scan_code);
                break;
            //退货管理
            case Config.SCAN_CODE_RETURN_GOODS:
                setTitle(R.string.return_goods_management_incomplete);
                objectsTitle = getString(R.string.return_goods_management_objects);
                deleteUrl = R.string.task_incomplete_delete_return_goods;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_return_goods);
                break;
            //库存盘点
            case Config.SCAN_CODE_CHECK:
                setTitle(R.string.inventory_check_incomplete);
                objectsTitle = getString(R.string.inventory_check_objects);
                deleteUrl = R.string.task_incomplete_delete_inventory_check;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_inventory_check);
                break;
            //扫码入库
            case Config.SCAN_CODE_WAREHOUSING:
                setTitle(R.string.scan_code_warehousing_incomplete);
                objectsTitle = getString(R.string.scan_code_warehousing_objects);
                deleteUrl = R.string.task_incomplete_delete_scan_code_warehousing;
                mViewModel.getIncompleteTaskEntityInfo(R.string.task_incomplete_scan_code_warehousing);
                break;
            default:
                break;
        }

        // The item binder is empty. All visible content is the header added by initData.
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<IncompleteTaskEntity>(R.layout.home_scan_code_out_tab_item, (holder, entity) -> {

        }));

        // A null task shows a toast and no header.
        mViewModel.getIncompleteTaskEntity().observe(this, entity -> {
            setProgressVisible(false);
            if (entity == null) {
                ToastUtils.showLong(getContext(), R.string.common_data_is_null);
                return;
            }
            initData(entity);
        });

        // On success the screen closes. Otherwise the reply message goes to error.
        mViewModel.getDeleteIncompleteTask().observe(this, json -> {
            if (json.isOk()) {
                finish();
            } else {
                error(json.msg);
            }
        });
        // Only a stock count goes through continueLast. The scan screen is then started with the entity
        // returned by the server, not the listed one.
        mViewModel.getContinueLastSuccess().observe(this, entity -> {
            setProgressVisible(false);

            IntentBuilder.Builder().setClass(getActivity(), ScanCodeActivity.class)
                    .putExtra("KEY_PARAMS1", mType)//请求类型
                    .putExtra("KEY_PARAMS2", entity.getType())//单据类型
                    .putExtra("KEY_PARAMS3", entity.getObjCode())//对象编号
                    .putExtra("KEY_PARAMS4", entity.getBoxNum())//箱数
                    .putExtra("KEY_PARAMS5", entity.getCaseNum())//盒数
                    .startActivity();
            finish();
        });


    }

    /**
     * Builds a header of four label and value pairs: object, box count, case count and status.
     * Counts are shown through String.valueOf, so a box count of 3 displays as "3". The fourth
     * value, the status, is coloured red.
     */
    private void initData(IncompleteTaskEntity entity) {
        mAdapter.addHeaderView(IncompleteTaskViewHolder.createViewHolder(getContext(),
                entity.getCreateDate(),
                Lists.newArrayList(objectsTitle, getString(R.string.scan_code_out_documents_code_box_x), getString(R.string.scan_code_out_documents_code_box_h), getString(R.string.common_statr)),
                Lists.newArrayList(entity.getObjName(), String.valueOf(entity.getBoxNum()), String.valueOf(entity.getCaseNum()), entity.getStatus()),
                (view) -> {
                    HeroDialogUtils.showMessageDialog(getContext(), getString(R.string.common_confirm_delete), getString(R.string.common_confirm_delete_contrnt), o -> {
                    }, o -> {
                        // deleteUrl was chosen in initView from mType.
                        mViewModel.deleteIncompleteTask(deleteUrl);
                    });
                },
                (view) -> {
                    // A stock count must resume on the server first. Other types open the
                    // scan screen directly with the listed task's values.
                    if (mType == Config.SCAN_CODE_CHECK) {
                        setProgressVisible(true);
                        mViewModel.continueLast(entity);
                    } else {
                        IntentBuilder.Builder().setClass(getActivity(), ScanCodeActivity.class)
                                .putExtra("KEY_PARAMS1", mType)//请求类型
                                .putExtra("KEY_PARAMS2", entity.getType())//单据类型
                                .putExtra("KEY_PARAMS3", entity.getObjCode())//对象编号
                                .putExtra("KEY_PARAMS4", entity.getBoxNum())//箱数
                                .putExtra("KEY_PARAMS5", entity.getCaseNum())//盒数
                                .startActivity();
                        finish();
                    }
                }).setTextColor(R.id.tvContent4, R.color.color_common_red).getItemView());
    }

    /**
     * Code "-9001" posts the message as SubmitCodeErrorEvent and closes this screen. All other
     * codes take the base handling.
     */
    @Override
    public void error(String code, String message) {
        if (TextUtils.equals(code, "-9001")) {
            EventBus.getDefault().post(new SubmitCodeErrorEvent(message));
            finish();
        } else {
            super.error(code, message);
        }
    }
}
