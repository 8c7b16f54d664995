// Stand-in for blankj utilcode (the served 1.30.7 is AndroidX-based): holds the Application the other utilities use.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        // Null until init runs, where the library finds the Application by reflection.
        return sApp;
    }
}
