/*
 * Debug logging under one fixed tag, gated by a static flag that starts switched on.
 */
package com.biz.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    private static boolean debug = true;

    /**
     * Switched together with the request log (BaseRequest.setDebug).
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void print(String msg) {
        if (debug) {
            // String.valueOf keeps a null message printable as the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
