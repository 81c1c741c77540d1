package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * The host's Application, registered once at start.
 */
public class x {
    /**
     * Null until setApp. It is static and outlives a single test, so each test sets it again.
     */
    private static Application app;

    public static void setApp(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }
}
