package cc.sylerel.framework.util;

import android.content.pm.PackageManager;
import android.os.Bundle;

import cc.sylerel.framework.utils.x;

/**
 * The SDK's settings: the application's manifest meta-data.
 */
public class PlatformConfig {
    private static final PlatformConfig INSTANCE = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The meta-data value as a String (aapt stores numbers and booleans typed), or def when absent.
     */
    public String getData(String key, String def) {
        try {
            // Reads the manifest on every call with no caching. A meta-data change made at
            // runtime, as one test makes, is seen at once.
            Bundle metaData = x.app().getPackageManager()
                    .getApplicationInfo(x.app().getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // A typed Integer 0 comes back as "0", and a Boolean as "true".
            return value == null ? def : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package itself is unknown to the PackageManager.
            return def;
        }
    }
}
