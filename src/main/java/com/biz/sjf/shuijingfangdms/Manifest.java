/*
 * Holds the string names of two Android permissions, one platform-defined and one app-specific for
 * push messages.
 */
package com.biz.sjf.shuijingfangdms;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_APN_SETTINGS = "android.permission.WRITE_APN_SETTINGS";
        public static final String JPUSH_MESSAGE = "com.biz.sjf.shuijingfangdms.permission.JPUSH_MESSAGE";
    }
}
