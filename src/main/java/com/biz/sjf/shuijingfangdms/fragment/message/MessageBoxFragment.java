/*
 * Shows message categories as a list filtered by a tab strip, with pull-to-refresh. Choosing a tab
 * stores a status code in MessageBoxViewModel and triggers a refresh. The refresh listener calls
 * messageBox, and the messageBoxData observer turns the returned entity into list rows through
 * initData. Each row gets an icon picked from its label text and an unread badge. A tap opens
 * MessageDetailFragment with the row's label and type code. Refreshes start on view creation, on
 * every resume and on lazy load.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.base.BaseLazyFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxItemEntity;
import com.biz.sjf.shuijingfangdms.entity.TabEntity;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxFragment extends BaseLazyFragment<MessageBoxViewModel> {

    private CommonTabLayout tabLayout;
    /**
     * Parallel to status by index: tab i sends status.get(i). For example tab 2 "异常情况" sends "7",
     * and tab 0 sends an empty status.
     */
    private List<String> titles = Lists.newArrayList("全部", "日常达成", "异常情况", "消息公告");
    private List<String> status = Lists.newArrayList("", "6", "7", "8");

    private BaseQuickAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragmentViewModel(MessageBoxViewModel.class);
        // Error responses reach error(), which also ends the refresh animation so the spinner does
        // not stay up.
        observeErrorLiveData(mViewModel);
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        mRefreshLayout.finishRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_box_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("消息盒子");
        // Clears the toolbar's navigation icon, so this screen has no back arrow.
        mToolbar.setNavigationIcon(null);

        tabLayout = view.findViewById(R.id.tabLayout);
        ArrayList<CustomTabEntity> list = Lists.newArrayList();
        for (String s : titles) {
            list.add(new TabEntity(s));
        }
        tabLayout.setTabData(list);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Sets the filter first, so the refresh started next calls onRefresh → search →
                // messageBox with the new status.
                mViewModel.setStatus(status.get(position));
                mRefreshLayout.autoRefresh();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });


        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // Adds divider spacing of 10 between rows.
        addItemDecorationLine(mRecyclerView, 10);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<MessageBoxItemEntity>(R.layout.item_message_box_layout, (helper, entity) -> {

            helper.setText(R.id.title, entity.getTitleChild());
            AppCompatImageView icon = helper.getView(R.id.icon);

             // The first substring match on the label set in initData wins. "可用库存差异问题" and the
             // three 【样酒】 labels share one icon. "消息公告" matches none of these and gets the default
             // notice icon. A null label also gets the default.
             if (entity.getTitleChild() != null && entity.getTitleChild().contains("待签收单")) {
                icon.setImageResource(R.drawable.vector_message_box_order);
            }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("负库存问题")){
                 icon.setImageResource(R.drawable.vector_message_box_stock);
             }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("可用库存差异问题")){
                 icon.setImageResource(R.drawable.vector_message_box_stock_change);
             }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("【样酒】下游T1超过1个月未签收")){
                 icon.setImageResource(R.drawable.vector_message_box_stock_change);
             }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("【样酒】下游T1实际签收方异常")){
                 icon.setImageResource(R.drawable.vector_message_box_stock_change);
             }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("【样酒】下游T1实际签收数量异常")){
                 icon.setImageResource(R.drawable.vector_message_box_stock_change);
             }else if(entity.getTitleChild() != null && entity.getTitleChild().contains("问卷提醒")){
                 icon.setImageResource(R.drawable.vector_message_box_quest);
             } else {
                icon.setImageResource(R.drawable.vector_message_box_notice);
            }
            // The badge shows only for a positive unread count. Its text is set either way, so 0
            // leaves a hidden "0".
            if (entity.getNotReadNum() <= 0) {
                helper.setVisible(R.id.textRead, false);
            } else {
                helper.setVisible(R.id.textRead, true);
            }
            helper.setText(R.id.textRead, entity.getNotReadNum() + "");
            helper.setText(R.id.time, entity.getShowTime());
            helper.setText(R.id.text, entity.getMessageTitle());
        }));

        // A 10-pixel-high empty view added as a list header gives spacing above the first row.
        View headerView = new View(getContext());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        mAdapter.addHeaderView(headerView);


        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            MessageBoxItemEntity item = (MessageBoxItemEntity) adapter.getItem(position);

            // Passes the row's label and the type code assigned in initData (for example "2" for
            // negative stock) to MessageDetailFragment.
            IntentBuilder.Builder()
                    .putExtra("KEY_TITLE", item.getTitleChild())
                    .putExtra("KEY_DATA", item.getType())
                    .startParentActivity(baseActivity, MessageDetailFragment.class);
        });


        // Each response hides the progress indicator, ends the refresh and rebuilds the whole
        // list.
        mViewModel.messageBoxData.observe(this, entity -> {
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            initData(entity);
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                search();
            }
        });

        // Only pull-to-refresh is enabled; the list is not paged.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.autoRefresh();

        // Shows an empty list until the first response arrives, since a null entity adds no rows.
        initData(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        mRefreshLayout.autoRefresh();
    }

    /**
     * Builds the rows in a fixed order and skips every section missing from the response. The
     * order is 待签收单 "1", 负库存问题 "2", 可用库存差异问题 "3", the three 【样酒】 checks "11", "12", "13", 问卷提醒
     * "4", then 消息公告 "5". Each section object is changed in place: it is marked open and given a
     * type code, a category title and a label. The item binder's icon choice and the click handler
     * read that label and type.
     */
    private void initData(MessageBoxEntity messageBoxEntity) {
        List<MessageBoxItemEntity> list = Lists.newArrayList();

        if (messageBoxEntity != null && messageBoxEntity.getWaitForSign() != null) {
            messageBoxEntity.getWaitForSign().setOpen(true);
            messageBoxEntity.getWaitForSign().setType("1");
            messageBoxEntity.getWaitForSign().setTitle("日常达成");
            messageBoxEntity.getWaitForSign().setTitleChild("待签收单");
            list.add(messageBoxEntity.getWaitForSign());
        }

        if (messageBoxEntity != null && messageBoxEntity.getNegativeStorage() != null) {
            messageBoxEntity.getNegativeStorage().setOpen(true);
            messageBoxEntity.getNegativeStorage().setType("2");
            messageBoxEntity.getNegativeStorage().setTitle("异常情况");
            messageBoxEntity.getNegativeStorage().setTitleChild("负库存问题");
            list.add(messageBoxEntity.getNegativeStorage());
        }

        if (messageBoxEntity != null && messageBoxEntity.getAvailStorageOffset() != null) {
            messageBoxEntity.getAvailStorageOffset().setOpen(true);
            messageBoxEntity.getAvailStorageOffset().setType("3");
            messageBoxEntity.getAvailStorageOffset().setTitle("异常情况");
            messageBoxEntity.getAvailStorageOffset().setTitleChild("可用库存差异问题");
            list.add(messageBoxEntity.getAvailStorageOffset());
        }

        if (messageBoxEntity != null && messageBoxEntity.getOneMonthNotSign() != null) {
            messageBoxEntity.getOneMonthNotSign().setOpen(true);
            messageBoxEntity.getOneMonthNotSign().setType("11");
            messageBoxEntity.getOneMonthNotSign().setTitle("异常情况");
            messageBoxEntity.getOneMonthNotSign().setTitleChild("【样酒】下游T1超过1个月未签收");
            list.add(messageBoxEntity.getOneMonthNotSign());
        }

        if (messageBoxEntity != null && messageBoxEntity.getAbnormalWarehousing() != null) {
            messageBoxEntity.getAbnormalWarehousing().setOpen(true);
            messageBoxEntity.getAbnormalWarehousing().setType("12");
            messageBoxEntity.getAbnormalWarehousing().setTitle("异常情况");
            messageBoxEntity.getAbnormalWarehousing().setTitleChild("【样酒】下游T1实际签收方异常");
            list.add(messageBoxEntity.getAbnormalWarehousing());
        }

        if (messageBoxEntity != null && messageBoxEntity.getInconsistentReceipt() != null) {
            messageBoxEntity.getInconsistentReceipt().setOpen(true);
            messageBoxEntity.getInconsistentReceipt().setType("13");
            messageBoxEntity.getInconsistentReceipt().setTitle("异常情况");
            messageBoxEntity.getInconsistentReceipt().setTitleChild("【样酒】下游T1实际签收数量异常");
            list.add(messageBoxEntity.getInconsistentReceipt());
        }

        if (messageBoxEntity != null && messageBoxEntity.getQuestionaire() != null) {
            messageBoxEntity.getQuestionaire().setOpen(true);
            messageBoxEntity.getQuestionaire().setType("4");
            messageBoxEntity.getQuestionaire().setTitle("消息公告");
            messageBoxEntity.getQuestionaire().setTitleChild("问卷提醒");
            list.add(messageBoxEntity.getQuestionaire());
        }

        if (messageBoxEntity != null && messageBoxEntity.getAnnoucement() != null) {
            messageBoxEntity.getAnnoucement().setOpen(true);
            messageBoxEntity.getAnnoucement().setType("5");
            messageBoxEntity.getAnnoucement().setTitle("消息公告");
            messageBoxEntity.getAnnoucement().setTitleChild("消息公告");
            list.add(messageBoxEntity.getAnnoucement());
        }


        // Replaces the adapter's data with the new list rather than appending to it.
        mAdapter.setNewData(list);

    }


    @Override
    public void lazyLoad() {
        // Runs when the lazy fragment becomes visible and starts the same refresh path as a tab
        // change.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Called from the refresh listener; the result comes back on messageBoxData.
     */
    public void search() {
        mViewModel.messageBox();
    }

}
