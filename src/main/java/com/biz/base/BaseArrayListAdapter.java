/*
 * List adapter backed by mList: getCount, getItem and getItemId read it, setList swaps it for a
 * copy and refreshes, and subclasses write getView using inflater for rows.
 */
package com.biz.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over mList; subclasses write getView.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

    /**
     * Never null: starts empty and setList turns null into an empty list.
     */
    protected List<T> mList = new ArrayList<>();

    private final LayoutInflater mInflater;

    public BaseArrayListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list; changes made through it need notifyDataSetChanged to show.
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces the items (a copy of list; null empties it) and refreshes the view.
     */
    public void setList(List<T> list) {
        // Copies the caller's list, so later changes to that list do not reach the adapter without
        // another setList.
        mList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items move.
        return position;
    }

    protected View inflater(@LayoutRes int layoutId, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params and the list adds the row
        // itself.
        return mInflater.inflate(layoutId, parent, false);
    }
}
