/*
 * Fetches a Power BI report list for the type passed in the host intent and shows it as three
 * stacked lists. The entries are split by their level field into three buckets. Level "1" entries
 * show as a four-column icon grid. Levels "2" and "3" each show as a single-column list under a
 * bold header row. Every time mPowerBiList emits, the observer refills the buckets and calls
 * initViewData, which builds three new RecyclerViews through createRecyclerView on mLinearLayout.
 * Tapping any entry opens BiX5WebViewActivity for that entry.
 */
package com.biz.sjf.shuijingfangdms.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.R;
import com.biz.sjf.shuijingfangdms.base.BaseConfigFragment;
import com.biz.sjf.shuijingfangdms.base.CommonAdapter;
import com.biz.sjf.shuijingfangdms.entity.PowerBiListEntity;
import com.biz.sjf.shuijingfangdms.holder.RecyclerViewHolder;
import com.biz.sjf.shuijingfangdms.viewmodel.ReportsFormViewModel;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.Utils;

import java.util.List;

public class BiListFragment extends BaseConfigFragment<ReportsFormViewModel> {
    /**
     * Buckets for level "1", "2" and "3" entries. The observer clears and refills them in place,
     * and initViewData hands them to the adapters through setNewData.
     */
    List<PowerBiListEntity> list1 = Lists.newArrayList();
    List<PowerBiListEntity> list2 = Lists.newArrayList();
    List<PowerBiListEntity> list3 = Lists.newArrayList();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mViewModel, which initView uses, is created here at attach time.
        initViewModel(ReportsFormViewModel.class);
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("KEY_TITLE"));
        setProgressVisible(true);
        // The request starts before the observer below is registered; its result arrives through
        // the mPowerBiList LiveData, which also hands its latest value to an observer added
        // afterwards.
        mViewModel.powerBiList(getIntent().getStringExtra("KEY_TYPE"));

        mViewModel.mPowerBiList.observe(this, list -> {
            // Each emission carries the whole list, so the previous contents are dropped first
            // rather than merged.
            list1.clear();
            list2.clear();
            list3.clear();

            // A null or empty list leaves all three buckets empty. An entry whose level is
            // anything other than exactly "1", "2" or "3", including null, is not shown.
            if (Lists.isNotEmpty(list)) {
                for (PowerBiListEntity entity : list) {
                    if (TextUtils.equals(entity.level, "1")) {
                        list1.add(entity);
                    } else if (TextUtils.equals(entity.level, "2")) {
                        list2.add(entity);
                    } else if (TextUtils.equals(entity.level, "3")) {
                        list3.add(entity);
                    }
                }
            }

            // Progress is hidden even for an empty result, which still yields the three lists, the
            // last two with only their headers.
            setProgressVisible(false);
            initViewData();
        });
    }

    private void initViewData() {
        RecyclerViewHolder listHolder = RecyclerViewHolder.createRecyclerView(mLinearLayout);

        RecyclerView recyclerView = listHolder.mRecyclerView;
        recyclerView.setNestedScrollingEnabled(false);
        // Four columns: for example, six level-one entries lay out as one row of four and one row
        // of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 4));
        recyclerView.setAdapter(mAdapter1 = new CommonAdapter<PowerBiListEntity>(R.layout.home_menu_item, (holder, entity) -> {
            holder.setText(R.id.name, entity.name);
            holder.setImageResource(R.id.icon, entity.getIcon());
            holder.getView(R.id.icon_text).setVisibility(View.GONE);
            // The click subscription is made in the bind callback, so it targets whichever entry
            // the row was last bound to.
            RxUtil.click(holder.itemView).subscribe(o -> {
                jump2WebView(entity);
            });
            holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
        }));
        mAdapter1.setNewData(list1);
        Utils.setMarginsWithDP(recyclerView, 0, 10, 0, 0);
        // The 15dp top and bottom padding is converted to pixels for the current screen density.
        recyclerView.setPadding(0, Utils.dip2px(getContext(), 15), 0, Utils.dip2px(getContext(), 15));
        recyclerView.setBackgroundColor(getColor(R.color.white));

        listHolder = RecyclerViewHolder.createRecyclerView(mLinearLayout);
        recyclerView = listHolder.mRecyclerView;
        recyclerView.setAdapter(mAdapter2 = new CommonAdapter<PowerBiListEntity>(R.layout.common_one_tv_iocn_item, (holder, entity) -> {
            holder.setGone(R.id.ivIcon, false);
            holder.setText(R.id.tvTitle, entity.name);
            holder.setTextColor(R.id.tvTitle, getResources().getColor(R.color.color_333333));
            // Each row is forced to 50dp, whatever height the row layout declares.
            holder.itemView.getLayoutParams().height = Utils.dip2px(50);

            RxUtil.click(holder.itemView).subscribe(o -> {
                jump2WebView(entity);
            });
        }));
        mAdapter2.setNewData(list2);
        Utils.setMarginsWithDP(recyclerView, 0, 10, 0, 0);

        // The header is inflated with recyclerView as parent and attachToRoot false, so it
        // receives layout params; the height assignment below depends on them being non-null.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.common_one_tv_iocn_item, recyclerView, false);
        headerView.findViewById(R.id.ivIcon).setVisibility(View.GONE);
        headerView.findViewById(R.id.textView).setVisibility(View.GONE);
        headerView.getLayoutParams().height = Utils.dip2px(50);
        ((TextView) headerView.findViewById(R.id.tvTitle)).setText(Html.fromHtml("<b><tt><font color=\"#333333\">" + "库存分析明细" + "</font></tt></b>"));
        headerView.setBackgroundColor(getColor(R.color.background_color));
        // The header sits at adapter position 0, ahead of the level-two entries.
        mAdapter2.addHeaderView(headerView);

        addItemDecorationLine(recyclerView);

        listHolder = RecyclerViewHolder.createRecyclerView(mLinearLayout);
        recyclerView = listHolder.mRecyclerView;
        recyclerView.setAdapter(mAdapter3 = new CommonAdapter<PowerBiListEntity>(R.layout.common_one_tv_iocn_item, (holder, entity) -> {
            holder.setGone(R.id.ivIcon, false);
            holder.setText(R.id.tvTitle, entity.name);
            holder.setTextColor(R.id.tvTitle, getResources().getColor(R.color.color_333333));
            holder.itemView.getLayoutParams().height = Utils.dip2px(50);

            RxUtil.click(holder.itemView).subscribe(o -> {
                jump2WebView(entity);
            });
        }));
        mAdapter3.setNewData(list3);

        // Same header setup as for the level-two list, with its own title.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.common_one_tv_iocn_item, recyclerView, false);
        headerView.findViewById(R.id.ivIcon).setVisibility(View.GONE);
        headerView.findViewById(R.id.textView).setVisibility(View.GONE);
        headerView.getLayoutParams().height = Utils.dip2px(50);
        ((TextView) headerView.findViewById(R.id.tvTitle)).setText(Html.fromHtml("<b><tt><font color=\"#333333\">" + "渠道表现" + "</font></tt></b>"));
        headerView.setBackgroundColor(getColor(R.color.background_color));
        mAdapter3.addHeaderView(headerView);
        Utils.setMarginsWithDP(recyclerView, 0, 10, 0, 0);

        addItemDecorationLine(recyclerView);
    }

    /**
     * The three extras use the keys BiX5WebViewActivity reads in onCreate: the name becomes the
     * toolbar title, and type and pg go into the report URL.
     */
    private void jump2WebView(PowerBiListEntity entity) {
        IntentBuilder.Builder()
                .putExtra("KEY_TITLE", entity.name)
                .putExtra("KEY_TYPE", entity.type)
                .putExtra("KEY_KEY1", entity.pg)
                .setClass(getActivity(), BiX5WebViewActivity.class)
                .startActivity();
    }

    /**
     * These fields are reassigned on every initViewData call, so they point at the most recently
     * built lists.
     */
    private CommonAdapter<PowerBiListEntity> mAdapter1;
    private CommonAdapter<PowerBiListEntity> mAdapter2;
    private CommonAdapter<PowerBiListEntity> mAdapter3;
}
