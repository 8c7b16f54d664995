/*
 * Resolves one device identifier through a chain of three sources and returns the first non-empty
 * one. Only the last source is stored, in the default SPUtils preferences under DEVICE_ID. The
 * returned value can change between calls if the phone-state permission is granted or revoked
 * later.
 */
package com.biz.sjf.shuijingfangdms.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.biz.application.BaseApplication;
import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * The device number this app sends as equipmentNo/memi and shows on "my device id".
 */
public class PhoneUtils {

    /**
     * Preference key of the generated fallback id.
     */
    private static final String DEVICE_ID = "DEVICE_ID";

    /**
     * The phone's device id when READ_PHONE_STATE is granted and the system still hands it out,
     * otherwise ANDROID_ID, otherwise a random id generated once and kept in the preferences.
     * Never throws and never returns an empty string.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // The application context is used, so no activity is needed to call this.
        Context context = BaseApplication.getAppContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Android 10 and later refuse the IMEI to ordinary apps with a SecurityException.
                String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            } catch (Exception e) {
                // fall through to the next source
            }
        }
        // ANDROID_ID is a system setting that a factory reset replaces, and from Android 8.0 it
        // also differs per app signing key and user.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String id = SPUtils.getInstance().getString(DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            // 32 hex characters: the 36-character UUID text with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtils.getInstance().put(DEVICE_ID, id);
        }
        return id;
    }
}
