package com.sylerel.listener;

import android.content.Context;

/**
 * Told whether the connector to the SDK server came up; holds its context until onDestroyAbs.
 */
public abstract class InitializationAbs {
    protected Context mContext;

    public InitializationAbs(Context context) {
        mContext = context;
    }

    public abstract void onInitConnectorSuccess();

    public abstract void onInitConnectorFailure();

    /**
     * Subclasses that read mContext after this see null.
     */
    public void onDestroyAbs() {
        mContext = null;
    }
}
