// Stand-in for the Toutiao AppLog SDK, which no registry serves: it logs each call with its
// arguments under the tag "AppLog" and sends nothing.
package com.ss.android.common.applog;

import android.util.Log;

public class AppLog {
    public static void setDebug(boolean debug) {
        Log.i("AppLog", "setDebug " + debug);
    }
}
