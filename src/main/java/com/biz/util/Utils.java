/*
 * Assorted static helpers: dp-to-pixel conversion, lenient number parsing that falls back to 0,
 * GPS status and settings, clipboard copy, and margins given in dp. setMarginsWithDP builds on
 * dip2px with the view's own context, while the one-argument dip2px uses the application context.
 */
package com.biz.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.biz.application.BaseApplication;

public class Utils {

    /**
     * dp to px on the application context.
     */
    public static int dip2px(float dp) {
        return dip2px(BaseApplication.getAppContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds to the nearest pixel. For example, 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * The number in the text, or 0 when it is empty or not a number.
     */
    public static double getDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // trim lets padded input such as " 2.5 " parse, while text like "abc" or "1,5" falls
            // through to the catch.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The whole number in the text, or 0 when it is empty or not a whole number.
     */
    public static int getInteger(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Decimals such as "2.0" and values beyond int range throw NumberFormatException, so
            // they also return 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the GPS provider is switched on.
     */
    public static boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings (request code 0).
     */
    public static void openGPS(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result comes back to onActivityResult under request code 0, which the activity must
        // tell apart from its other requests.
        activity.startActivityForResult(intent, 0);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Sets the view's margins, given in dp.
     */
    public static void setMarginsWithDP(View view, int left, int top, int right, int bottom) {
        // Views whose layout parameters carry no margins are left untouched.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            Context context = view.getContext();
            params.setMargins(dip2px(context, left), dip2px(context, top), dip2px(context, right),
                    dip2px(context, bottom));
            view.requestLayout();
        }
    }
}
