/*
 * Shows toasts on the application context. appContext maps any caller context to it, falling back
 * to BaseApplication.getAppContext for null. show does nothing when that still yields null, or
 * when the text is null or empty.
 */
package com.biz.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.biz.application.BaseApplication;

/**
 * Toasts shown on the application context; null or empty text shows nothing.
 */
public class ToastUtils {

    public static void showLong(Context context, @StringRes int resId) {
        Context app = appContext(context);
        // The resource overload checks for null itself, because getString needs a context before
        // show's guard runs.
        if (app != null) {
            show(app, app.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showLong(Context context, CharSequence text) {
        show(appContext(context), text, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, CharSequence text) {
        show(appContext(context), text, Toast.LENGTH_SHORT);
    }

    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : BaseApplication.getAppContext();
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
