package cc.sylerel.publicclass.calctime;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;

public class TimeDifferenceCls {
    /**
     * Keeps, in the "data" preferences, when message msgId of that push type was notified, and logs
     * the time since it was notified before.
     */
    public static void calcPushMsgNotifyTime(int type, String msgId) {
        // One key per type and message: type 1 with msgId "42" gives "pushMsgNotifyTime_1_42".
        String key = "pushMsgNotifyTime_" + type + "_" + msgId;
        long now = System.currentTimeMillis();
        // Stored as decimal epoch milliseconds. A stored value that is not a number makes
        // Long.parseLong throw.
        String last = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", key, "");
        if (!StringUtil.isEmpty(last)) {
            // Logs only on a repeat. The first notification just stores the time.
            AKLogUtil.d("TimeDifferenceCls", "push " + type + "/" + msgId + " notified again after " + (now - Long.parseLong(last)) + " ms");
        }
        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", key, String.valueOf(now));
    }
}
