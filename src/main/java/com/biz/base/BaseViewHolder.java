/*
 * RecyclerView holder that only keeps the row view in itemView.
 */
package com.biz.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds a row view in itemView; list adapters keep it in the row's tag.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
