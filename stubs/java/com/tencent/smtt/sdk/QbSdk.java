// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): never fetches the X5 core, so the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core true if the X5 core is in use, false if the system WebView is */
        void onViewInitFinished(boolean isX5Core);
    }

    /** Reports the init as finished at once, with the system WebView in use (no X5 core). */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
