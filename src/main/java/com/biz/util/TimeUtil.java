/*
 * Formats and parses epoch milliseconds with a caller-given SimpleDateFormat pattern, in the
 * default locale and time zone.
 */
package com.biz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Epoch milliseconds of the text, or 0 when it does not match the pattern.
     */
    public static long parse(String text, String pattern) {
        try {
            // A new formatter on every call keeps callers on different threads from sharing a
            // SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
