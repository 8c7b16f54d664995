/*
 * Wraps one item's root view with helpers to set its background, recolour a child found by id, and
 * show or hide it.
 */
package com.biz.sjf.shuijingfangdms.base;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.view.View;

public class BaseHolder {
    protected View mItemView;

    public BaseHolder(View item) {
        mItemView = item;
    }

    public void setBackgroundColor(@ColorRes int colorId) {
        mItemView.setBackgroundResource(colorId);
    }

    /**
     * Looks the child up under the root and does nothing when no view has that id; color is an
     * ARGB value, not a resource id.
     */
    public void setBackgroundColor(@ColorInt int color, @IdRes int parentViewId) {
        View view = mItemView.findViewById(parentViewId);
        if (view == null) {
            return;
        }
        view.setBackgroundColor(color);
    }

    /**
     * 获取项目的 view的根布局
     */
    public View getItemView() {
        return mItemView;

    }

    public void setVisibility(boolean isVisible) {
        if (mItemView == null) {
            return;
        }
        if (isVisible) {
            mItemView.setVisibility(View.VISIBLE);
        } else {
            mItemView.setVisibility(View.GONE);
        }
    }
}
