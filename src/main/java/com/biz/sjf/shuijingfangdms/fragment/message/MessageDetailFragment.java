/*
 * Shows a refreshable list of message-box entries for one status, opens a row's attached file in
 * the PDF viewer, and offers deletion through a popup. onAttach creates the view model.
 * onViewCreated passes the Intent's KEY_DATA status to it, builds the adapter, registers the
 * observers and calls autoRefresh. The refresh listener calls search, which calls messageBox(),
 * and the messageBoxData observer stops the spinner and rebuilds the rows through initData. A row
 * tap opens the delete popup; a successful messageBoxDelete triggers another autoRefresh, so the
 * list is always reloaded from the server rather than edited locally.
 */
package com.biz.sjf.shuijingfangdms.fragment.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.biz.base.BaseLazyFragment;
import com.biz.base.FragmentParentActivity;
import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxContentEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageBoxEntity;
import com.biz.sjf.shuijingfangdms.entity.MessageNowContentItemEntity;
import com.biz.sjf.shuijingfangdms.fragment.PdfViewFragment;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zzhoujay.richtext.RichText;

import java.util.List;

public class MessageDetailFragment extends BaseLazyFragment<MessageBoxViewModel> {

    private RecyclerView        mRecyclerView;
    private BaseQuickAdapter    mAdapter;
    private SmartRefreshLayout  mRefreshLayout;
    /**
     * Created on the first row tap by showDelete and reused for every later tap.
     */
    private PopupWindow         mPopupWindow = null;
    /**
     * Transparent 20-pixel divider, also drawn after the last row, so it only adds vertical
     * spacing between cards.
     */
    private HorizontalDividerItemDecoration decoration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is created here so mViewModel already exists when onViewCreated reads it;
        // errors it reports are routed to error().
        initFragmentViewModel(MessageBoxViewModel.class);
        observeErrorLiveData(mViewModel);
    }

    @Override
    public void error(String msg) {
        super.error(msg);
        // Stops the pull-to-refresh spinner, which would otherwise keep running after a failed
        // load because only the data observer finishes it on success.
        mRefreshLayout.finishRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getIntent().getStringExtra("KEY_TITLE"));
        // The status is handed over before any refresh starts, so the view model holds it by the
        // time search runs.
        mViewModel.setStatus(getIntent().getStringExtra("KEY_DATA"));
        mRecyclerView = view.findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        decoration = new HorizontalDividerItemDecoration
                .Builder(getContext())
                .colorResId(R.color.color_transparent)
                .size(20)
                .showLastDivider()
                .build();
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter = new CommonAdapter<MessageBoxContentEntity>(R.layout
                .item_message_detail_layout, (holder, item) -> {
            holder.setText(R.id.textTitle, item.getMessageTitle());
            holder.setText(R.id.time, item.getShowTime());
            // Rows are recycled, so an empty or null title is written as an empty string to clear
            // text left from a previous item.
            if (TextUtils.isEmpty(item.getMessageTitle())) {
                holder.setText(R.id.textTitle, "");
            }
            LinearLayout textDataLayout = holder.getView(R.id.textDataLayout);
            // Removes content lines inflated for the item this recycled row showed before, so
            // lines never accumulate.
            textDataLayout.removeAllViews();
            // With no title and exactly one non-empty content line, that line moves into the title
            // slot in the 9A8674 colour and no content rows are added. For example, a title of ""
            // and a list ["X"] shows "X" as the title. In every other case the title uses 333333
            // and each list entry becomes its own row.
            if (TextUtils.isEmpty(item.getMessageTitle()) && item.getMessageList() != null && item.getMessageList().size() == 1 && !TextUtils.isEmpty(item.getMessageList().get(0).getContent())) {
                holder.setText(R.id.textTitle, item.getMessageList().get(0).getContent());
                holder.setTextColor(R.id.textTitle, holder.itemView.getResources().getColor(R.color.color_9A8674));
            } else {
                holder.setTextColor(R.id.textTitle, holder.itemView.getResources().getColor(R.color.color_333333));
                if (item.getMessageList() != null) {
                    for (MessageNowContentItemEntity messageContentItem : item.getMessageList()) {
                        View itemView = LayoutInflater.from(textDataLayout.getContext()).inflate(R.layout.item_message_now_content_layout, textDataLayout, false);
                        TextView textData = itemView.findViewById(R.id.textData);
                        TextView textDatCount = itemView.findViewById(R.id.textDataCount);
                        // The box/case count shows as an empty string when null and is hidden
                        // entirely when null or empty.
                        textDatCount.setText(messageContentItem.getBoxAndCas() == null ? "" : messageContentItem.getBoxAndCas());
                        if (TextUtils.isEmpty(messageContentItem.getBoxAndCas())) {
                            textDatCount.setVisibility(View.GONE);
                        } else {
                            textDatCount.setVisibility(View.VISIBLE);
                        }
                        // Content is rendered as rich text bound to the activity, with clicks
                        // turned off; onDestroyView clears these bindings. Null content renders as
                        // an empty string.
                        RichText.from(messageContentItem.getContent() == null ? "" : messageContentItem.getContent())
                            .bind(getBaseActivity())
                            .clickable(false)
                            .into(textData);
                        textDataLayout.addView(itemView);
                    }
                }
            }
            View fileView = holder.getView(R.id.textDataFile);
            // The attachment entry is visible only when the item has a non-empty URL.
            if (TextUtils.isEmpty(item.getUrl())) {
                fileView.setVisibility(View.GONE);
            } else {
                fileView.setVisibility(View.VISIBLE);
            }
            // Registers the attachment view as a child click target so the item-child listener
            // below receives its taps.
            holder.addOnClickListener(R.id.textDataFile);
        }));
        View headerView = new View(getContext());
        // A 10-pixel blank header above the first card, matching the divider spacing below each
        // card.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
        headerView.setLayoutParams(layoutParams);
        mAdapter.addHeaderView(headerView);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            MessageBoxContentEntity messageBoxContentEntity = (MessageBoxContentEntity) adapter.getItem(position);
            // A tap anywhere on the card opens the delete popup anchored to that card.
            showDelete(view1, messageBoxContentEntity);
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MessageBoxContentEntity item = (MessageBoxContentEntity) adapter.getItem(position);
                // Only the attachment view opens the viewer, and only when a URL exists. The
                // viewer receives the title in KEY_PARAMS1 and the URL in KEY_PARAMS2. An empty
                // message title falls back to the notice_list_title string.
                if (R.id.textDataFile == view.getId() && !TextUtils.isEmpty(item.getUrl())) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_PARAMS1", TextUtils.isEmpty(item.getMessageTitle()) ? getString(R.string
                        .notice_list_title) : item.getMessageTitle());
                    intent.putExtra("KEY_PARAMS2", item.getUrl());
                    FragmentParentActivity.startActivity(getActivity(), PdfViewFragment.class, intent);
                }
            }
        });
        mViewModel.messageBoxData.observe(this, messageBoxEntity -> {
            // Hides the progress shown by a delete as well as the refresh spinner, then replaces
            // every row with the new response.
            setProgressVisible(false);
            mRefreshLayout.finishRefresh();
            initData(messageBoxEntity);

        });

        mViewModel.messageBoxDelete.observe(this, data -> {
            // A successful delete reloads the whole list through the refresh path instead of
            // removing the row locally.
            mRefreshLayout.autoRefresh();
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh, autoRefresh and lazyLoad all end here, so there is a single
                // place that issues the request.
                search();
            }
        });
        // Load-more is off because one response carries the full list.
        mRefreshLayout.setEnableLoadMore(false);
        // Starts with an empty list so the header shows before the first response arrives.
        initData(null);
        mRefreshLayout.autoRefresh();
    }

    /**
     * Flattens eight groups in a fixed order: wait-for-sign, negative storage, available-storage
     * offset, questionnaire, announcement, and the three sample-wine groups (not signed for a
     * month, abnormal receiver, abnormal quantity). A null group or null message list is skipped,
     * and a null entity yields an empty list.
     */
    private void initData(MessageBoxEntity item) {
        // Messages are appended exactly as received, so an entry present in two groups appears
        // twice.
        List<MessageBoxContentEntity> list = Lists.newArrayList();
        if (item != null && item.getWaitForSign() != null && item.getWaitForSign().getMessages() != null) {
            list.addAll(item.getWaitForSign().getMessages());
        }

        if (item != null && item.getNegativeStorage() != null && item.getNegativeStorage().getMessages() != null) {
            list.addAll(item.getNegativeStorage().getMessages());
        }

        if (item != null && item.getAvailStorageOffset() != null && item.getAvailStorageOffset().getMessages() != null) {
            list.addAll(item.getAvailStorageOffset().getMessages());
        }

        if (item != null && item.getQuestionaire() != null && item.getQuestionaire().getMessages() != null) {
            list.addAll(item.getQuestionaire().getMessages());
        }

        if (item != null && item.getAnnoucement() != null && item.getAnnoucement().getMessages() != null) {
            list.addAll(item.getAnnoucement().getMessages());
        }

        if (item != null && item.getOneMonthNotSign() != null && item.getOneMonthNotSign().getMessages() != null) {
            list.addAll(item.getOneMonthNotSign().getMessages());
        }

        if (item != null && item.getAbnormalWarehousing() != null && item.getAbnormalWarehousing().getMessages() != null) {
            list.addAll(item.getAbnormalWarehousing().getMessages());
        }

        if (item != null && item.getInconsistentReceipt() != null && item.getInconsistentReceipt().getMessages() != null) {
            list.addAll(item.getInconsistentReceipt().getMessages());
        }
        // Replaces the adapter's whole data set, so each response fully defines the rows.
        mAdapter.setNewData(list);

    }

    private PopupWindow create() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_pos_popup_layout, null, false);
        // A tap on the popup's content outside the delete button just dismisses it.
        contentView.setOnClickListener((view) -> {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        });
        // The popup is full-size and focusable, so it takes input until dismissed. The transparent
        // background drawable lets outside touches dismiss it as well.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return popupWindow;
    }

    private void showDelete(View view, MessageBoxContentEntity messageBoxContentEntity) {
        if (mPopupWindow == null) {
            mPopupWindow = create();
        }
        View contentView = mPopupWindow.getContentView();
        Button btn = contentView.findViewById(R.id.delete);
        // The delete action dismisses the popup, shows progress and asks the view model to delete
        // this entry by id. The list then reloads through the messageBoxDelete observer.
        RxUtil.click(btn).subscribe(o -> {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            setProgressVisible(true);
            mViewModel.messageBoxDelete(messageBoxContentEntity.getId());
        });

        //获得弹窗需要显示的位置
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        // A negative offset of the card's height lifts the popup over the card instead of below
        // it. For example, a 120-pixel card gives a yOffset of -120.
        int yOffset = -1 * view.getHeight();//往上弹
        // From API 24 on, the height is first fixed at 50 dp converted to pixels; earlier versions
        // keep the full-size height set in create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow.setHeight(Utils.dip2px(50));
            mPopupWindow.showAsDropDown(view, 0, yOffset);
        } else {
            mPopupWindow.showAsDropDown(view, 0, yOffset);
        }
    }

    @Override
    public void lazyLoad() {
        // Called by the lazy-loading base; it goes through the same refresh path as a pull.
        mRefreshLayout.autoRefresh();
    }

    public void search() {
        // Results arrive asynchronously through the messageBoxData observer, not as a return
        // value.
        mViewModel.messageBox();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the rich-text bindings made against the activity in the row binder.
        RichText.clear(getBaseActivity());
    }
}
