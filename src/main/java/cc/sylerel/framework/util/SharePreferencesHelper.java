/*
 * Reads and writes one string key in a SharedPreferences file chosen on each call by context, mode
 * and file name. The singleton itself keeps no state.
 */
package cc.sylerel.framework.util;

import android.content.Context;

/**
 * String values in a named SharedPreferences file.
 */
public class SharePreferencesHelper {
    private static final SharePreferencesHelper INSTANCE = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return INSTANCE;
    }

    public String getCommonPreferences(Context ctx, int mode, String file, String key, String def) {
        return ctx.getSharedPreferences(file, mode).getString(key, def);
    }

    public void setCommonPreferences(Context ctx, int mode, String file, String key, String value) {
        // apply writes to disk in the background, but the next getCommonPreferences already sees
        // the new value.
        ctx.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }
}
