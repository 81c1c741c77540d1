/*
 * Thin wrapper over android.util.Log: logs go under tag AkSDK unless d is given its own tag.
 */
package cc.sylerel.framework.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public class AKLogUtil {
    private static final String TAG = "AkSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
