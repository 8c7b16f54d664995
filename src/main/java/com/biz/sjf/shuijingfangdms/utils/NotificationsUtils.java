/*
 * Two static helpers for notifications. One reads the app-level notification switch through
 * NotificationManagerCompat; the other opens the settings screen where the user can turn it on.
 * requestPermission only opens that screen and returns at once, so the outcome has to be read
 * again with isNotificationEnabled.
 */
package com.biz.sjf.shuijingfangdms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications, and the way to the switch.
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        // Reflects the app-wide switch; the settings of single notification channels are not
        // consulted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings (its app details page before Android 8.0).
     */
    public static void requestPermission(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
