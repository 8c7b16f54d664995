// Stand-in for the Bugly crash-report service (its served SDK needs Tinker, which is not served): reports nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
