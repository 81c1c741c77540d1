// Stand-in for the UC Gism SDK, which no registry serves: it logs each call with its arguments
// under the tag "GismSDK" and sends nothing.
package com.gism.sdk;

import android.util.Log;

public class GismSDK {
    public static void init(GismConfig config) {
        Log.i("GismSDK", "init " + config);
    }

    public static void onEvent(GismEvent event) {
        Log.i("GismSDK", "onEvent " + event);
    }
}
