// Stand-in for blankj utilcode (the served 1.30.7 is AndroidX-based): error logging.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void e(String tag, String message) {
        // The library's e logs both arguments under its global tag; here the first one is the tag.
        Log.e(tag, message);
    }
}
