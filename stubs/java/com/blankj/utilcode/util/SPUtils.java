// Stand-in for blankj utilcode (the served 1.30.7 is AndroidX-based): named SharedPreferences files with short getters and setters.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per file name and Application; getInstance() uses the file "spUtils". Missing
 * keys read as "", false or the given default.
 */
public final class SPUtils {

    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final SharedPreferences mPrefs;
    private final Context mApp;

    private SPUtils(String name) {
        mApp = Utils.getApp();
        mPrefs = mApp.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    public static synchronized SPUtils getInstance(String name) {
        SPUtils instance = INSTANCES.get(name);
        // A new Application (a new run in the same process) gets its own preferences.
        if (instance == null || instance.mApp != Utils.getApp()) {
            instance = new SPUtils(name);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
