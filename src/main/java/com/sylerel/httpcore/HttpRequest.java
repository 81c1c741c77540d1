/*
 * Classifies the active network from ConnectivityManager; e.g. the host example's connected Wi-Fi
 * gives 1.
 */
package com.sylerel.httpcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpRequest {
    /**
     * 0 without a connected network, 1 on Wi-Fi, 2 on any other network.
     */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
