/*
 * Wraps BaseQuickAdapter so a screen can pass the row binding as a callback instead of writing a
 * subclass. BaseQuickAdapter calls convert once per bound row, and this class forwards that call
 * to the callback.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * A list adapter for one row layout; the rows are bound by the OnItemConvertable given to it,
 * usually a lambda.
 */
public class CommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private final OnItemConvertable<T> onItemConvertable;

    public CommonAdapter(@LayoutRes int layoutResId, OnItemConvertable<T> onItemConvertable) {
        super(layoutResId);
        this.onItemConvertable = onItemConvertable;
    }

    public CommonAdapter(@LayoutRes int layoutResId, List<T> data, OnItemConvertable<T> onItemConvertable) {
        super(layoutResId, data);
        this.onItemConvertable = onItemConvertable;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        // A null callback leaves every row as its layout was inflated, with no data bound.
        if (onItemConvertable != null) {
            onItemConvertable.convert(helper, item);
        }
    }

    /**
     * Binds one row.
     */
    public interface OnItemConvertable<T> {
        void convert(BaseViewHolder holder, T item);
    }
}
