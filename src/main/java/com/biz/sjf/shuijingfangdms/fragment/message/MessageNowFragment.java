/*
 * Shows one day's messages as collapsible groups, with previous-day and next-day buttons to move
 * between days. A toolbar entry closes the screen and posts an EventBus event asking for the
 * message box to open. onViewCreated copies the Intent's KEY_BOOLEAN into the view model's
 * isFistOen flag, which selects the request used. search sends the shown day (currentDay) and the
 * direction (type) to the view model. The messageNowData observer passes each response to
 * initData, which takes the day from the response, rebuilds the groups and sets whether next-day
 * is enabled.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.base.BaseLazyFragment;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.MessageNowContentItemEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageNowEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageNowItemEntity;
import com.biz.util.Lists;
import com.biz.util.LogUtil;
import com.biz.util.RxUtil;
import com.biz.util.TimeUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zzhoujay.richtext.RichText;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageNowFragment extends BaseLazyFragment<MessageNowViewModel> {
    private RecyclerView                mRecyclerView;
    private BaseQuickAdapter mAdapter;
    private SmartRefreshLayout          mRefreshLayout;
    private Button                      mBtnPreviousDay;
    private Button                      mBtnNextDay;
    /**
     * The shown day as yyyy-MM-dd. It starts from the clock, but initData overwrites it from each
     * response and sets it to empty when there is none.
     */
    private String          currentDay   = "";
    /**
     * Direction for the next request: empty for the first load, "1" for previous and "2" for next.
     * It keeps the last pressed value.
     */
    private String          type         = "";
    private SimpleDateFormat dateFormatForDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read from KEY_BOOLEAN only when the fragment has arguments and false otherwise; copied into
     * the view model to choose the request.
     */
    private boolean isOenOpen = false ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragmentViewModel(MessageNowViewModel.class);
        observeErrorLiveData(mViewModel);
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        mRefreshLayout.finishRefresh();
        // On failure, clears the groups; initData(null) also empties currentDay and the title and
        // disables next-day.
        initData(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        if(getArguments() !=null) {
            isOenOpen = getActivity().getIntent().getBooleanExtra("KEY_BOOLEAN" ,false);
        }
        LogUtil.print("-----------isOenOpe" + isOenOpen + "-------------");
        mViewModel.isFistOen = isOenOpen ;
        // Today's date is shown at once, but initData(null) below resets it before the first
        // request.
        setTitle(currentDay = dateFormatForDay.format(System.currentTimeMillis()));
        mToolbar.getMenu().clear();
        // The toolbar gets a single item with id 1, always shown, labelled as the message box.
        mToolbar.getMenu().add(Menu.NONE,1,Menu.NONE,"消息盒子").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == 1) {
                // Finishes this screen, then posts OpenMessageBoxEvent so a subscriber can open
                // the message box. The listener returns false for every item.
                finish();
                EventBus.getDefault().post(new OpenMessageBoxEvent());
            }

            return false;
        });

        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mBtnPreviousDay = getView().findViewById(R.id.btn_1);
        mBtnNextDay = getView().findViewById(R.id.btn_2);
        addItemDecorationLine(mRecyclerView, RecyclerView.VERTICAL);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<MessageNowItemEntity>(R.layout.item_message_now_layout, (BaseViewHolder holder, MessageNowItemEntity item) -> {
            holder.setText(R.id.title, item.getTitle());
            AppCompatImageView icon = holder.getView(R.id.icon);
            View messageLayout = holder.getView(R.id.messageLayout);
            // The group body and the arrow direction follow the item's open flag, which lives on
            // the entity.
            if (item.isOpen()) {
                messageLayout.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.vector_message_arrow_upper);
            } else {
                messageLayout.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.vector_message_arrow_lower);
            }
            TextView textTitle = holder.getView(R.id.textTitle);
            textTitle.setText(item.getMessageTitle());
            if (TextUtils.isEmpty(item.getMessageTitle())) {
                textTitle.setText("");
            }
            LinearLayout textDataLayout = holder.getView(R.id.textDataLayout);
            textDataLayout.removeAllViews();
            // Same promotion rule as the detail list: with no title and exactly one non-empty
            // line, that line becomes the title and no rows are added. Otherwise an empty title is
            // hidden, and each list entry becomes a row.
            if (TextUtils.isEmpty(item.getMessageTitle()) && item.getMessageList() != null && item.getMessageList().size() == 1 && !TextUtils.isEmpty(item.getMessageList().get(0).getContent())) {
                textTitle.setText(item.getMessageList().get(0).getContent());
                textTitle.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(item.getMessageTitle())) {
                    textTitle.setVisibility(View.GONE);
                }else{
                    textTitle.setVisibility(View.VISIBLE);
                }
                if(item.getMessageList() != null) {
                    for (MessageNowContentItemEntity messageContentItem : item.getMessageList()) {
                        View itemView = LayoutInflater.from(textDataLayout.getContext()).inflate(R.layout.item_message_now_content_layout, textDataLayout, false);
                        TextView textData = itemView.findViewById(R.id.textData);
                        TextView textDatCount = itemView.findViewById(R.id.textDataCount);
                        textDatCount.setText(messageContentItem.getBoxAndCas() == null ? "" : messageContentItem.getBoxAndCas());
                        if(TextUtils.isEmpty(messageContentItem.getBoxAndCas())) {
                            textDatCount.setVisibility(View.GONE);
                        }else{
                            textDatCount.setVisibility(View.VISIBLE);
                        }
                        RichText.from(messageContentItem.getContent() == null ? "" : messageContentItem.getContent())
                            .bind(getBaseActivity())
                            .clickable(false)
                            .into(textData);
                        textDataLayout.addView(itemView);
                    }
                }
            }
            // Makes the group header a child click target for the expand/collapse toggle.
            holder.addOnClickListener(R.id.titleLayout);
        }));
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            MessageNowItemEntity item = (MessageNowItemEntity) adapter.getItem(position);
            switch (view1.getId()) {
                case R.id.titleLayout:
                    // Flips the flag stored on the entity and redraws all rows. The state survives
                    // scrolling, but initData forces every group open again on each response.
                    item.setOpen(!item.isOpen());
                    adapter.notifyDataSetChanged();
                    break;
            }
        });

        // Bound to the view's lifecycle, so no response is delivered after the view is destroyed.
        mViewModel.messageNowData.observe(getViewLifecycleOwner(), data -> {
            setProgressVisible(false);
            initData(data);
        });

        // Pull-to-refresh and load-more are both off; loading happens only from onViewCreated and
        // the day buttons.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        initBottom();
        // Clears the list, title and currentDay and disables next-day, so the first search sends
        // an empty day with an empty type.
        initData(null);
        search();
    }


    private void initData(MessageNowEntity item) {
        // The day comes from the response rather than from local arithmetic; with no response it
        // becomes empty.
        currentDay = "";
        if (item != null) {
            currentDay = item.getCurrentDay();
        }
        setTitle(currentDay != null ? currentDay : "");
        List<MessageNowItemEntity> list = Lists.newArrayList();
        // Each group present in the response is forced open and given a fixed header. Groups are
        // listed in the order wait-for-sign, negative storage, available-storage offset,
        // questionnaire, announcement. Absent groups are left out.
        if (item != null &&item.getWaitForSign() != null) {
            item.getWaitForSign().setOpen(true);
            item.getWaitForSign().setTitle("日常达成 - 待签收单");
            list.add(item.getWaitForSign());
        }
        if (item != null && item.getNegativeStorage() != null) {
            item.getNegativeStorage().setOpen(true);
            item.getNegativeStorage().setTitle("异常情况 - 负库存问题");
            list.add(item.getNegativeStorage());
        }
        if (item != null && item.getAvailStorageOffset() != null) {
            item.getAvailStorageOffset().setOpen(true);
            item.getAvailStorageOffset().setTitle("异常情况 - 可用库存差异问题");
            list.add(item.getAvailStorageOffset());
        }
        if (item != null && item.getQuestionaire() != null) {
            item.getQuestionaire().setOpen(true);
            item.getQuestionaire().setTitle("消息公告-问卷提醒");
            list.add(item.getQuestionaire());
        }
        if (item != null && item.getAnnoucement() != null) {
            item.getAnnoucement().setOpen(true);
            item.getAnnoucement().setTitle("消息公告-消息公告");
            list.add(item.getAnnoucement());
        }
        mAdapter.setNewData(list);
        // Next-day is enabled only for a day strictly before today. Both dates are parsed from
        // yyyy-MM-dd strings, so the time of day drops out. For example, currentDay equal to today
        // gives current == nowDay and disables the button, while yesterday enables it.
        if(TextUtils.isEmpty(currentDay)) {
            mBtnNextDay.setEnabled(false);
        }else {
            long nowDay = TimeUtil.parse(TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
            long current = TimeUtil.parse(currentDay, "yyyy-MM-dd");
            if (current >= nowDay) {
                mBtnNextDay.setEnabled(false);
            }else{
                mBtnNextDay.setEnabled(true);
            }
        }
    }

    private void initBottom() {
        mBtnPreviousDay.setText("上一天");
        mBtnPreviousDay.setBackgroundResource(R.drawable.btn_message_list_left_selector);
        mBtnPreviousDay.setVisibility(View.VISIBLE);
        mBtnPreviousDay.setTextColor(Color.WHITE);
        RxUtil.click(mBtnPreviousDay).subscribe(o -> {
            // The direction is stored before search so the request carries it together with
            // currentDay.
            type = "1";
            search();
        });
        mBtnNextDay.setText("下一天");
        mBtnNextDay.setBackgroundResource(R.drawable.btn_message_list_right_selector);
        mBtnNextDay.setVisibility(View.VISIBLE);
        mBtnNextDay.setTextColor(Color.WHITE);
        mBtnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "2";
                search();
            }
        });
    }

    public void search() {
        String toDay = TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        // When the shown day is already today and the direction is next, no request is sent and
        // next-day is disabled. Otherwise progress is shown and the day is requested.
        if(toDay.equals(currentDay) && "2".equals(type)) {
            mBtnNextDay.setEnabled(false);
        }else {
            setProgressVisible(true);
            mViewModel.messageNow(currentDay, type);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the rich-text bindings made against the activity in the row binder.
        RichText.clear(getBaseActivity());
    }

    /**
     * Nothing is loaded lazily; the first request starts directly from onViewCreated.
     */
    @Override
    public void lazyLoad() {
    }


}
