// Stand-in for the Toutiao SDK's log switch, which no registry serves: it logs each call with its
// arguments under the tag "Logger".
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    public static void setLogLevel(int level) {
        Log.i("Logger", "setLogLevel " + level);
    }
}
