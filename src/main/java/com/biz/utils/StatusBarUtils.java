/*
 * Colours the status bar and switches its icon shade, skipping each part on API levels that lack
 * it. Below Lollipop nothing happens, the colour needs Lollipop, and the icon shade needs
 * Marshmallow.
 */
package com.biz.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Paints the status bar in color (when useColor) and, with lightMode, switches its icons to
     * dark so they show on a light bar.
     */
    public static void setStatusBar(Activity activity, boolean useColor, @ColorInt int color, boolean lightMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        if (useColor) {
            // setStatusBarColor only takes effect once translucency is cleared and system-bar
            // background drawing is on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Starting from the current flags keeps system UI bits set elsewhere; only the
            // light-bar bit is switched.
            int flags = decor.getSystemUiVisibility();
            if (lightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
