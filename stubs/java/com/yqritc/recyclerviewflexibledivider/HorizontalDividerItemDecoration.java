// Stand-in for the RecyclerView-FlexibleDivider library (not served): a coloured gap below each row of a vertical list.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Each row but the last (and the last too with showLastDivider) gets size pixels of space below
 * it, painted in the divider colour across the list's width less its padding.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final boolean mShowLast;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mShowLast = builder.mShowLast;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        return mShowLast || adapter == null || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mSize : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    /**
     * Only colour, size and showLastDivider here; the library's builder also takes paints,
     * drawables, margins and visibility providers.
     */
    public static class Builder {

        private final Context mContext;
        /**
         * Without colorResId this fixed grey is painted; the library then draws the theme's
         * listDivider drawable instead.
         */
        private int mColor = 0xFFDDDDDD;
        private int mSize = 2;
        private boolean mShowLast;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder colorResId(@ColorRes int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        /** Height of the divider in pixels. */
        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder showLastDivider() {
            mShowLast = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
