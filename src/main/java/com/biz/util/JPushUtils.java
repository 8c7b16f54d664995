/*
 * Thin static wrapper that forwards alias deletion to JPushInterface, passing the caller's
 * sequence number through unchanged.
 */
package com.biz.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUtils {

    /**
     * Removes the push alias, so a logged-out user gets no more messages.
     */
    public static void clearAlias(Context context, int sequence) {
        JPushInterface.deleteAlias(context, sequence);
    }
}
