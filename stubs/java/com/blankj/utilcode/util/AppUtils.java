// Stand-in for blankj utilcode (the served 1.30.7 is AndroidX-based): this app's package information.
package com.blankj.utilcode.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
    }

    /** null if the package manager does not know this app. */
    public static AppInfo getAppInfo() {
        try {
            PackageInfo info = Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0);
            return new AppInfo(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static class AppInfo {

        /**
         * Only the version name is kept; the library's AppInfo also has package name, label and
         * version code.
         */
        private final String mVersionName;

        AppInfo(String versionName) {
            mVersionName = versionName;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }
}
