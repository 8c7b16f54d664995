// Stand-in for the SmartRefreshLayout 1.x library (not served): the progress-and-text row shared by ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Only a progress bar and text; the library's classic header and footer also show an arrow that
 * turns at the release point.
 */
public class ClassicsView extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mText;
    /** Pull, release, working, done, failed. */
    private final String[] mTexts;

    protected ClassicsView(Context context, String[] texts) {
        super(context);
        mTexts = texts;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = size / 2;
        addView(mProgress, lp);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mText.setTextColor(Color.DKGRAY);
        mText.setText(mTexts[0]);
        addView(mText);
    }

    public View getView() {
        return this;
    }

    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mText.setTextColor(colors[1]);
        }
    }

    public void onMoving(float percent) {
        mProgress.setVisibility(GONE);
        mText.setText(percent >= 1f ? mTexts[1] : mTexts[0]);
    }

    public void onStart() {
        mProgress.setVisibility(VISIBLE);
        mText.setText(mTexts[2]);
    }

    public void onFinish(boolean success) {
        mProgress.setVisibility(GONE);
        mText.setText(success ? mTexts[3] : mTexts[4]);
    }
}
