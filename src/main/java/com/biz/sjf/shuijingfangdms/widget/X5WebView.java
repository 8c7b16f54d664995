/*
 * A Tencent X5 WebView subclass that only forwards the context-and-attributes constructor, which
 * lets it be declared in XML layouts.
 */
package com.biz.sjf.shuijingfangdms.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view the report pages are shown in; the caller sets its clients and settings.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
