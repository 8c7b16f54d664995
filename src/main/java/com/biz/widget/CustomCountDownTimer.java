/*
 * Holds the target view and the two string resources for the whole run. The framework
 * CountDownTimer drives onTick and onFinish once start is called.
 */
package com.biz.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.StringRes;
import android.widget.TextView;

/**
 * Counts down on a button-like TextView: disabled with the seconds left while running, enabled
 * with finishText afterwards.
 */
public class CustomCountDownTimer extends CountDownTimer {

    private final Context context;
    private final TextView textView;
    private final int finishText;
    private final int tickFormat;

    /**
     * @param tickFormat string with one placeholder for the seconds left
     */
    public CustomCountDownTimer(Context context, TextView textView, @StringRes int finishText,
                                @StringRes int tickFormat, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.textView = textView;
        this.finishText = finishText;
        this.tickFormat = tickFormat;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds up to whole seconds, so 4001 ms left shows 5 via (4001 + 999) / 1000, and 1 ms
        // left shows 1 rather than 0.
        textView.setText(context.getString(tickFormat, (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(finishText);
    }
}
