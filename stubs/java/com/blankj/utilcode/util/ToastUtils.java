// Stand-in for blankj utilcode (the served 1.30.7 is AndroidX-based and has no static setGravity): long toasts on the Application.
package com.blankj.utilcode.util;

import android.support.annotation.StringRes;
import android.widget.Toast;

/** A new toast replaces the one still showing. setGravity applies to every later toast. */
public final class ToastUtils {

    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void showLong(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        // Made and shown on the calling thread, which needs a Looper, while the library posts
        // toasts to the main thread.
        sToast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_LONG);
        if (sGravity != -1) {
            sToast.setGravity(sGravity, sXOffset, sYOffset);
        }
        sToast.show();
    }

    public static void showLong(@StringRes int resId) {
        showLong(Utils.getApp().getText(resId));
    }
}
