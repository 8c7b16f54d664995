// Stand-in for the jzxiang TimePickerDialog library (not served): a vertical wheel of text entries, turned by dragging.
package com.jzxiang.pickerview.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five entries with the selected one in the middle between two lines. Dragging turns the
 * wheel entry by entry; a fling carries on for a few entries. Every change of the selected entry
 * is reported to the changing listeners.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private int mCurrent;
    /** How far the entries are dragged down from their resting place, in pixels. */
    private float mOffset;
    private int mSelectedColor = Color.BLACK;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        mItemHeight = (int) (mTextPaint.getTextSize() * 2);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /** Replaces the entries and selects one without telling the listeners. */
    public void setItems(List<String> items, int current) {
        mItems = items;
        mCurrent = Math.max(0, Math.min(current, items.size() - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    public void setSelectedTextColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    private void setCurrent(int index) {
        if (index == mCurrent) {
            return;
        }
        int old = mCurrent;
        mCurrent = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) mTextPaint.measureText("0000000") + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        float baseline = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrent + i;
            if (index < 0 || index >= mItems.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            float distance = Math.abs(y - centerY) / mItemHeight;
            mTextPaint.setColor(distance < 0.5f ? mSelectedColor : Color.GRAY);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 1))));
            canvas.drawText(mItems.get(index), centerX, y + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                turnBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling ends at once on its final entry, where the library scrolls there with an
                // animation and then settles on the nearest entry.
                mVelocityTracker.computeCurrentVelocity(1000);
                // A fling travels as far as its speed covers in a fifth of a second.
                float travel = mOffset + mVelocityTracker.getYVelocity() / 5;
                int steps = Math.round(travel / mItemHeight);
                mOffset = 0;
                setCurrent(Math.max(0, Math.min(mCurrent - steps, mItems.size() - 1)));
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Moves the entries by dy pixels, selecting each entry that passes the middle. */
    private void turnBy(float dy) {
        mOffset += dy;
        // There is no cyclic mode: the wheel stops at its first and last entries, unlike the
        // library's wheel with setCyclic(true).
        while (mOffset > mItemHeight / 2f && mCurrent > 0) {
            mOffset -= mItemHeight;
            setCurrent(mCurrent - 1);
        }
        while (mOffset < -mItemHeight / 2f && mCurrent < mItems.size() - 1) {
            mOffset += mItemHeight;
            setCurrent(mCurrent + 1);
        }
        // Past either end the wheel gives only half an entry.
        mOffset = Math.max(-mItemHeight / 2f, Math.min(mOffset, mItemHeight / 2f));
    }
}
