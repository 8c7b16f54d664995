/*
 * Holds a layout whose RecyclerView is looked up by id and exposed as a public field for callers
 * to configure. One factory inflates the layout into a parent and attaches it. The other wraps a
 * view the caller already has and prepares its list for vertical, non-nested scrolling.
 */
package com.biz.sjf.shuijingfangdms.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.sjf.shuijingfangdms.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 内容为一个 RecyclerView 的 ViewHolder
 *
 */
public class RecyclerViewHolder extends BaseViewHolder{

    public RecyclerView mRecyclerView;

    public RecyclerViewHolder(View view) {
        super(view);

        mRecyclerView = view.findViewById(R.id.recycler);
    }

    /**
     * 创建一个 RecyclerView，并添加到 parent 中
     *
     * @param parent 父容器
     * @return RecyclerViewHolder
     */
    public static RecyclerViewHolder createRecyclerView(ViewGroup parent) {
        // Inflating against parent without attaching gives the view the parent's layout
        // parameters, and addView then attaches it. No layout manager is set here, so the caller
        // must supply one before any items show.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recyclerview, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        parent.addView(view);
        return holder;
    }

    /**
     * 创建一个不含父容器的 RecyclerView ，给 view 添加特定属性值
     *
     * @param view 包含 RecyclerView 的布局
     * @return RecyclerViewHolder
     */
    public static RecyclerViewHolder createRecyclerViewVithoutParent(View view) {
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        holder.mRecyclerView.setFocusableInTouchMode(false);
        // With nested scrolling off, an enclosing scroll container moves the list as part of its
        // own content.
        holder.mRecyclerView.setNestedScrollingEnabled(false);
        holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        return holder;
    }

}
