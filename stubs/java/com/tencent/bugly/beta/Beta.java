// Stand-in for Bugly's upgrade and hot-patch service (Tinker is not served): installs no patch.
package com.tencent.bugly.beta;

public class Beta {

    public static void installTinker() {
    }
}
