package cc.sylerel.framework.util;

import cc.sylerel.framework.utils.x;

public class AppInfo {
    /**
     * The application's icon, 0 when the manifest gives none.
     */
    public static int getAppIconId() {
        // Needs x.setApp first. Otherwise x.app() is null and this throws.
        return x.app().getApplicationInfo().icon;
    }
}
