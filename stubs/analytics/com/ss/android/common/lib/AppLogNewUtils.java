// Stand-in for the Toutiao AppLog SDK's event call, which no registry serves: it logs each call
// with its arguments under the tag "AppLogNewUtils" and sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        Log.i("AppLogNewUtils", "onEventV3 " + event + " " + params);
    }
}
