// Stand-in for the JPush SDK (a push service, not rebuilt here): no push service, only the registration id and alias kept on the phone.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * init gives the phone a random registration id once and keeps it; the alias is kept until it is
 * deleted. Both live in the SharedPreferences file "jpush_stand_in". Nothing is sent anywhere and
 * no push ever arrives.
 */
public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String TAG = "JPush";

    private static boolean sDebug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * The stub makes up the registration id on the phone from random bytes. The JPush SDK gets its
     * registration id from the JPush server after init.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            byte[] bytes = new byte[10];
            new SecureRandom().nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes) {
                id.append(String.format("%02x", b & 0xff));
            }
            prefs.edit().putString(KEY_REGISTRATION_ID, id.substring(0, 19)).apply();
        }
        log("init, registration id " + getRegistrationID(context));
    }

    /** "" until init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * The stub only stores the alias locally and logs it. The JPush SDK sends the alias to its
     * server and reports the result to a JPushMessageReceiver, which this stub never calls.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias #" + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias #" + sequence);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
