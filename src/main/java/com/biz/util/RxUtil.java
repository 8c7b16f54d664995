/*
 * Thin RxBinding wrappers that turn view clicks and text edits into Observables for subscribers.
 */
package com.biz.util;

import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class RxUtil {

    /**
     * Clicks, with repeats inside 500 ms dropped (double-click guard).
     */
    public static Observable<Void> click(View view) {
        // throttleFirst passes the first click, then drops every click within the following 500 ms
        // window.
        return RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    /**
     * The current text first, then every change.
     */
    public static Observable<CharSequence> textChanges(TextView textView) {
        return RxTextView.textChanges(textView);
    }
}
