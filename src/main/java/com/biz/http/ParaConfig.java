package com.biz.http;

/**
 * Values the framework sends with requests. deviceId is filled in by BaseApplication.onCreate.
 */
public class ParaConfig {

    private static final ParaConfig instance = new ParaConfig();

    /**
     * The device's ANDROID_ID.
     */
    public String deviceId;

    public static ParaConfig getInstance() {
        return instance;
    }
}
