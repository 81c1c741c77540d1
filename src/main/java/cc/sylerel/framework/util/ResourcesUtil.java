package cc.sylerel.framework.util;

import android.content.Context;

public class ResourcesUtil {
    /**
     * The id of the app's drawable of that name, 0 when there is none.
     */
    public static int getDrawableId(Context ctx, String name) {
        // Searches only the app's own package, and only resources of type drawable.
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
