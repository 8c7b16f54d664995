/*
 * Keeps the Application instance in a static field for code without a Context, and at start-up
 * stores the device's Settings.Secure.ANDROID_ID as ParaConfig's deviceId.
 */
package com.biz.application;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.biz.http.ParaConfig;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; getAppContext returns null if called before the application was created.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application itself, which lives as long as the process, so holding it statically
        // does not pin any screen.
        appContext = this;
        // Stored before any screen starts, so later requests can read deviceId.
        ParaConfig.getInstance().deviceId =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
