/*
 * Process-wide holder of the game's Activity. getActivity returns null until setActivity is
 * called, and the last call wins.
 */
package cc.sylerel.openapi;

import android.app.Activity;

/**
 * The SDK's entry point; holds the game's Activity.
 */
public class AkSDK {
    private static final AkSDK INSTANCE = new AkSDK();
    private Activity activity;

    public static AkSDK getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
