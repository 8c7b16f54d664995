/*
 * Static accessor for the wall clock, shared by callers that need the current time.
 */
package com.biz.util;

import android.content.Context;

public class SysTimeUtil {

    /**
     * Current wall-clock time in milliseconds.
     */
    public static long getSysTime(Context context) {
        return System.currentTimeMillis();
    }
}
