// Stand-in for the Tencent X5 browser SDK (its engine is downloaded from the vendor at run time): forwards to the system CookieSyncManager.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager sInstance;

    private final android.webkit.CookieSyncManager mSystem;

    private CookieSyncManager(android.webkit.CookieSyncManager system) {
        mSystem = system;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    /** @throws IllegalStateException if createInstance has not been called yet */
    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("createInstance() needs to be called before getInstance()");
        }
        return sInstance;
    }

    public void sync() {
        mSystem.sync();
    }
}
