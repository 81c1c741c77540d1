/*
 * Runs a background service that, on a repeating alarm, asks a server for one online push message
 * and a list of scheduled offline messages, and shows them as system notifications. Each alarm
 * firing restarts the service into onStartCommand, which checks the network and the time since the
 * last poll against periodTime, then runs AutoPolling through the InitializationAbs callback. On a
 * response, AutoPolling shows and reports the online message and caches the offline list in shared
 * preferences. localPush replays that cached list when a later response has no list or the request
 * fails. setPushMessage builds the notification into a shared field, and startPush then posts it
 * under an increasing id.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;

import com.sylerel.httpcore.HttpRequest;
import com.sylerel.listener.InitializationAbs;
import com.sylerel.model.PushBean;

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    /**
     * Milliseconds in one minute; every interval here is a minute count multiplied by this.
     */
    public static final long MinuteTime = 60000L;
    private static final String TAG = "PushService";
    public static boolean isLaunching = false;
    /**
     * Starts at 1000 and goes up by one after each post in startPush, so every notification gets a
     * new id and none replaces an earlier one; being static, the count carries over to a new
     * service instance in the same process.
     */
    private static int messageNotificationID = 1000;
    /**
     * 当前是否存在推送失败的情况
     */
    public static boolean hasPushOnFailure = false;
    /**
     * Counts onStartCommand calls, used only in a log line.
     */
    private static int num = 0;
    /**
     * Set by AutoPolling once it has scheduled the alarm, and cleared in onCreate and onDestroy,
     * so each new service instance schedules the alarm exactly once.
     */
    public static boolean hasSetPushInterval = false;
    /**
     * setPushMessage tags notifications with this id and startPush creates the channel under it,
     * so both must use the same value on Android 8.0 and later.
     */
    private static String channelId = "default";
    // 推送的时间间隔，默认是1小时
    public long periodTime = MinuteTime * 60;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private PendingIntent messagePendingIntent = null;
    /**
     * Written by setPushMessage and read by startPush right after, so the two calls must stay in
     * that order; it holds only the most recently built notification.
     */
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;
    private InitializationAbs mInitializationAbs;
    /**
     * Wall-clock time of the last poll; starting at 0 lets the first onStartCommand pass the
     * periodTime gate.
     */
    private long pushTime = 0;
    private String user_id = "";
    private String user_name = "";
    private AkRoleParam roleparam = null;

    @Override
    public void onCreate() {
        isLaunching = true;
        // 重置
        hasSetPushInterval = false;
        // If reading the SDK config throws, user_id and user_name keep their empty defaults and
        // the service still starts.
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        AKLogUtil.d(TAG, "推送服务启动了");
        messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // onInitConnectorSuccess is the single entry to polling; onStartCommand also calls it
        // directly once its gates pass.
        mInitializationAbs = new InitializationAbs(this) {

            @Override
            public void onInitConnectorSuccess() {
                AutoPolling();

            }

            @Override
            public void onInitConnectorFailure() {

            }
        };
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
        long now = System.currentTimeMillis();
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // service, so only the newest one can restart it.
        mPendingIntent = PendingIntent.getService(this, 0, new Intent(this, PushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        // The first firing is due now and later ones about every periodTime (one hour unless
        // changed); the system may batch inexact alarms, and each firing starts the service again
        // and lands in onStartCommand.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, now, periodTime,
                mPendingIntent);
        super.onCreate();
    }

    /**
     * Schedules the alarm if this instance has not done so yet, then sends one poll request; all
     * handling of the reply happens in the callbacks below.
     */
    public void AutoPolling() {
        AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval = " + hasSetPushInterval);
        // Only the first call per instance reschedules, so a periodTime changed later by a
        // response does not reschedule the alarm; it only changes the elapsed-time gate in
        // onStartCommand.
        if (!hasSetPushInterval) {
            if (mAlarmManager != null && mPendingIntent != null) {
                mAlarmManager.cancel(mPendingIntent);
            }
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            mPendingIntent = PendingIntent.getService(
                    this, 0, new Intent(this, PushService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
            mAlarmManager.setInexactRepeating(
                    AlarmManager.RTC, now, periodTime, mPendingIntent);
            AKLogUtil.d(TAG, "set pushinterval = " + periodTime);
            hasSetPushInterval = true;
        }
        // Uses the role info from entering the game, or an empty AkRoleParam when no role has been
        // entered yet.
        roleparam = AkSDKConfig.onEnterRoleInfo;
        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }
        // partner_out comes from the "data" preferences and defaults to empty when it was never
        // stored.
        String localPartner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app().getApplicationContext(), Context.MODE_PRIVATE, "data", "partner_out", "");
        SortedMap<String, String> sdkParam = new TreeMap<>();
        sdkParam.put("partner_out", localPartner_out);
        dkmHttp.SdkPushOnline(sdkParam,
                roleparam, user_id, user_name, new dkmHttp.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The "push" object is optional; without it the online part is skipped and
                        // only the offline list is handled.
                        JSONObject pushJSONObject = response.optJSONObject("push");
                        if (pushJSONObject != null) {
                            int msgId = pushJSONObject.optInt("msgId", 0);
                            String title = pushJSONObject.optString("title", "");
                            String desc = pushJSONObject.optString("desc", "");
                            int type = pushJSONObject.optInt("type", 0);
                            String h5GameUrl = pushJSONObject.optString("url_game", "");
                            String h5NoticeUrl = pushJSONObject.optString("url_notice", "");
                            String packageName = pushJSONObject.optString("pkg_name", "");
                            String gameDownLoadUrl = pushJSONObject.optString("game_down_url", "");
                            int gameDownLoadType = pushJSONObject.optInt("game_down_type", 0);
                            int gameDownLoadShow = pushJSONObject.optInt("game_down_show", 0);
                            int gameDownLoadClick = pushJSONObject.optInt("game_down_click", 0);
                            // push_time is in minutes with a default of 60; for example 30 gives
                            // 30 × 60000 = 1,800,000 ms, and zero or a negative value falls back
                            // to 60 minutes.
                            int pushtime = pushJSONObject.optInt("push_time", 60);
                            if (pushtime > 0) {
                                periodTime = MinuteTime * pushtime;
                            } else {
                                periodTime = MinuteTime * 60;
                            }
                            int size = pushJSONObject.optInt("size", 0);
                            int isBrowser = pushJSONObject.optInt("is_browser", 0);
                            // Unlike the other string fields, a missing game_down_title stays
                            // null.
                            String gameDownLoadTitle = pushJSONObject.optString("game_down_title", null);
                            PushBean pushBean = new PushBean();
                            pushBean.setMessageID(msgId);
                            pushBean.setTitle(title);
                            pushBean.setContent(desc);
                            pushBean.setType(type);
                            pushBean.setH5GameUrl(h5GameUrl);
                            pushBean.setH5NoticeUrl(h5NoticeUrl);
                            pushBean.setPackageName(packageName);
                            pushBean.setGameDownLoadUrl(gameDownLoadUrl);
                            pushBean.setGameDownLoadType(gameDownLoadType);
                            pushBean.setGameDownLoadShow(gameDownLoadShow);
                            pushBean.setGameDownLoadClick(gameDownLoadClick);
                            pushBean.setSize(size);
                            pushBean.setGameDownLoadTitle(gameDownLoadTitle);
                            pushBean.setIsBrowser(isBrowser);
                            // msgId 0 means there is no message to show; setPushMessage rejects
                            // that id as well.
                            if (msgId != 0) {
                                TimeDifferenceCls.calcPushMsgNotifyTime(1, msgId + "");
                                setPushMessage(pushBean);
                                // 上报已推送的消息
                                SortedMap<String, String> sdkParam = new TreeMap<>();
                                sdkParam.put("msg_id", msgId + "");
                                sdkParam.put("type", "1");
                                // The report sends AkSDKConfig.sUid, while the poll request sends
                                // user_id, which was taken from sNewUid.
                                dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null,
                                        new dkmHttp.HttpCallback() {

                                            @Override
                                            public void onSuccess(
                                                    JSONObject result) {
                                                AKLogUtil.d("PushService dkmHttp.SdkPush");
                                            }

                                            @Override
                                            public void onMessage(String arg0) {

                                            }

                                            @Override
                                            public void onFail(JSONObject arg0) {
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        }
                        // A non-empty list replaces the cached copy before it is processed; an
                        // empty or missing list falls back to the last cached copy, so scheduled
                        // messages keep firing even when the server stops sending them.
                        JSONArray pushOfflineArrays = response.optJSONArray("pushOffline");
                        if (pushOfflineArrays != null && pushOfflineArrays.length() > 0) {
                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", pushOfflineArrays.toString());
                            localPush(pushOfflineArrays);
                        } else {
                            String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
                            if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                                try {
                                    JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                                    localPush(pushOfflineStrArrays);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Checks each cached offline message against the current local time and shows
                    // those whose window is open now, at most once per day per message and type.
                    private void localPush(JSONArray pushOfflineArrays) {
                        for (int i = 0; i < pushOfflineArrays.length(); i++) {
                            JSONObject jsonObject = pushOfflineArrays.optJSONObject(i);

                            int offLineMsgId = jsonObject.optInt("msgId", 0);
                            String offLineTitle = jsonObject.optString("title", "");
                            String offLineDesc = jsonObject.optString("desc", "");
                            int type_off = jsonObject.optInt("type", 0);
                            String offLineH5GameUrl = jsonObject.optString("url_game", "");
                            String offLineH5NoticeUrl = jsonObject.optString("url_notice", "");
                            String offLinePackageName = jsonObject.optString("pkg_name", "");
                            String offLineGameDownLoadUrl = jsonObject.optString("game_down_url", "");
                            int offLineGameDownLoadType = jsonObject.optInt("game_down_type", 0);
                            int offLineGameDownLoadShow = jsonObject.optInt("game_down_show", 0);
                            int offLineGameDownLoadClick = jsonObject.optInt("game_down_click", 0);
                            // The default here is 5 minutes, not 60; each entry overwrites
                            // periodTime, so the last entry processed sets the value
                            // onStartCommand uses next.
                            int offLinePushtime = jsonObject.optInt("push_time", 5);
                            if (offLinePushtime > 0) {
                                periodTime = MinuteTime * offLinePushtime;
                            } else {
                                periodTime = MinuteTime * 5;
                            }
                            int offLineSize = jsonObject.optInt("size", 0);
                            String offLineGameDownLoadTitle = jsonObject.optString("game_down_title", null);
                            // offline_type picks the schedule: 1 is an absolute time window, 2 a
                            // weekly window, 3 a daily window; any other value shows nothing.
                            int offLineType = jsonObject.optInt("offline_type", 0);
                            int offlineWeek = jsonObject.optInt("offline_week", 0);
                            // Both bounds default to 0. For type 1 they are epoch milliseconds;
                            // for types 2 and 3 they are millisecond offsets from local midnight,
                            // added to zero below.
                            long offlineTime = jsonObject.optLong("offline_time");
                            long offlineEndTime = jsonObject.optLong("offline_end_time");

                            Calendar now = Calendar.getInstance();
                            long current = now.getTimeInMillis();
                            // Start of the current local day in epoch millis: shift by the zone's
                            // raw offset, floor to a whole day, then shift back. For UTC+8 at 10:00
                            // local (02:00 UTC), flooring 10:00 gives 00:00 and subtracting 8 h
                            // gives 16:00 UTC of the day before, which is local midnight. Daylight
                            // saving is not counted, because only the raw offset is used.
                            long zero = (current + TimeZone.getDefault().getRawOffset()) / (1000 * 3600 * 24) * (1000 * 3600 * 24) - TimeZone.getDefault().getRawOffset();
                            // Day of week with Monday as 1 and Sunday as 7, the same scale
                            // offline_week uses.
                            int week = getWeekOfDate(current);
                            String year = now.get(Calendar.YEAR) + "";
                            // Calendar.MONTH counts from 0, hence the +1; for example March gives
                            // "03", so the dedupe key for message 42 on 5 March 2024 is
                            // "2024030542".
                            String month = String.format("%02d", now.get(Calendar.MONTH) + 1);
                            String day = String.format("%02d", now.get(Calendar.DATE));
                            AKLogUtil.d("current = " + current);
                            AKLogUtil.d("zero = " + zero);
                            AKLogUtil.d("week = " + week);
                            AKLogUtil.d("year = " + year);
                            AKLogUtil.d("month = " + month);
                            AKLogUtil.d("day = " + day);
                            PushBean offLinePushBean = new PushBean();
                            offLinePushBean.setMessageID(offLineMsgId);
                            offLinePushBean.setTitle(offLineTitle);
                            offLinePushBean.setContent(offLineDesc);
                            offLinePushBean.setType(type_off);
                            offLinePushBean.setH5GameUrl(offLineH5GameUrl);
                            offLinePushBean.setH5NoticeUrl(offLineH5NoticeUrl);
                            offLinePushBean.setPackageName(offLinePackageName);
                            offLinePushBean.setGameDownLoadUrl(offLineGameDownLoadUrl);
                            offLinePushBean.setGameDownLoadType(offLineGameDownLoadType);
                            offLinePushBean.setGameDownLoadShow(offLineGameDownLoadShow);
                            offLinePushBean.setGameDownLoadClick(offLineGameDownLoadClick);
                            offLinePushBean.setSize(offLineSize);
                            offLinePushBean.setGameDownLoadTitle(offLineGameDownLoadTitle);
                            switch (offLineType) {
                                case 1:
                                    // 特殊日期类型
                                    if (current > offlineTime && current < offlineEndTime) {
                                        String log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), "");
                                        AKLogUtil.d("pushOfflineSpecialDayLog = " + log);
                                        // The dedupe key is year+month+day+msgId, month and day
                                        // in two digits, so one day's send blocks repeats of the
                                        // same message until the date changes. Each message has
                                        // its own entry, so two messages each send once a day.
                                        if (!StringUtil.isEmpty(log) && log.equals(year + month + day + offLinePushBean.getMessageID())) {
                                            AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                                            break;
                                        }
                                        // The message is shown only when the app is in the
                                        // background or the screen is locked; in the foreground
                                        // nothing is stored, so a later poll the same day can
                                        // still show it.
                                        if (isBackground(x.app())) {
                                            setPushMessage(offLinePushBean);
                                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                        }
                                    }
                                    break;
                                case 2:
                                    // 周
                                    if (offlineWeek > 0 && week == offlineWeek) {
                                        // For example offline_time 72,000,000 and offline_end_time
                                        // 79,200,000 give a window from 20:00 to 22:00 local time
                                        // on the matching day.
                                        long weekOfflineTime = zero + offlineTime;
                                        long weekOfflineEndTime = zero + offlineEndTime;
                                        if (current > weekOfflineTime && current < weekOfflineEndTime) {
                                            // Each type keeps its own preference key prefix, so a
                                            // message sent under one type does not block the same
                                            // id under another.
                                            String log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), "");
                                            AKLogUtil.d("pushOfflineWeekLog = " + log);
                                            if (!StringUtil.isEmpty(log) && log.equals(year + month + day + offLinePushBean.getMessageID())) {
                                                AKLogUtil.d("已发送过 pushOfflineWeekLog");
                                                break;
                                            }
                                            if (isBackground(x.app())) {
                                                setPushMessage(offLinePushBean);
                                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // 天
                                    long dayOfflineTime = zero + offlineTime;
                                    long dayOfflineEndTime = zero + offlineEndTime;
                                    if (current > dayOfflineTime && current < dayOfflineEndTime) {
                                        String log = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), "");
                                        AKLogUtil.d("pushOfflineDayLog = " + log);
                                        if (!StringUtil.isEmpty(log) && log.equals(year + month + day + offLinePushBean.getMessageID())) {
                                            AKLogUtil.d("已发送过 pushOfflineDayLog");
                                            break;
                                        }
                                        if (isBackground(x.app())) {
                                            setPushMessage(offLinePushBean);
                                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                        }
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onMessage(String arg0) {
                    }

                    @Override
                    public void onFail(JSONObject arg0) {
                        // On a failed request the cached list still runs, so scheduled messages
                        // are shown without the server.
                        String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
                        if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                            try {
                                JSONArray pushOfflineStrArrays = new JSONArray(pushOfflineArraysStr);
                                localPush(pushOfflineStrArrays);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * Posts messageNotification, the notification that setPushMessage built just before; if
     * building failed, nothing is posted.
     */
    public void startPush(PushBean pushbean) {
        if (messageNotification != null) {
            if (messageNotificationManager != null) {
                AKLogUtil.d(TAG, "推送成功" + messageNotificationID);
                //android 8.0适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelName = "defNotify";
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    messageNotificationManager.createNotificationChannel(notificationChannel);
                }
                messageNotificationManager.notify(messageNotificationID,
                        messageNotification);
                // The increment comes after notify, so the next message gets a fresh id rather
                // than replacing this one.
                messageNotificationID++;
            }
        } else {
            AKLogUtil.d(TAG, "推送失败");
        }
    }

    /**
     * Builds the notification for one message and posts it at once through startPush; messages
     * with id 0 are dropped.
     */
    public void setPushMessage(PushBean pushbean) {
        if (pushbean.getMessageID() == 0) {
            AKLogUtil.d(TAG, "消息为空");
            return;
        }

        Context mContext = x.app().getApplicationContext();
        messagePendingIntent = null;
        String notiTitle = pushbean.getTitle();
        String contentText = pushbean.getContent();
        // The builder's large icon comes from the launcher icon and may be null if that icon can't
        // be read; it is overwritten below once the notification is built.
        Bitmap largeBitmap = getAppIcon(mContext);
        Notification.Builder builder = new Notification.Builder(mContext).
                setContentTitle(notiTitle).
                setContentText(contentText).
                setAutoCancel(true).
                setLargeIcon(largeBitmap);
        //android 8.0适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        // Notification.Builder.build() exists only from API 16, so API 15 and below use the older
        // getNotification().
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            messageNotification = builder.getNotification();
        } else {
            messageNotification = builder.build();
        }
        // 防止build不正确造成notification为null
        if (messageNotification == null) {
            Log.e(TAG, "notification is null, SDK_INT = " + Build.VERSION.SDK_INT);
            return;
        }
        // A nonzero id from AppInfo supplies both the small and large icons; otherwise both come
        // from a drawable resource named "push".
        int id = AppInfo.getAppIconId();
        if (id != 0) {
            messageNotification.icon = id;
            messageNotification.largeIcon = BitmapFactory.decodeResource(x.app().getResources(), id);
            Log.d(TAG, "id = " + id);
        } else {
            Log.d(TAG, "ResourcesUtil.getDrawableId(x.app(),\"push\" = " + ResourcesUtil.getDrawableId(x.app(), "push"));
            messageNotification.icon = ResourcesUtil.getDrawableId(x.app(), "push");
            messageNotification.largeIcon = BitmapFactory.decodeResource(x.app().getResources(), ResourcesUtil.getDrawableId(x.app(), "push"));
        }
        messageNotification.tickerText = notiTitle;
        messageNotification.when = System.currentTimeMillis();
        // This assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // Tapping sends the app's "notification_clicked" broadcast carrying this PushBean.
        messageNotification.contentIntent = getNotificationIntent(mContext, pushbean);
        AKLogUtil.d(TAG, "准备完毕 开始推送");
        startPush(pushbean);
    }

    /**
     * The message id is the request code, so each message's notification has its own immutable
     * PendingIntent, bound to this app, and delivers its own PushBean when tapped.
     */
    private static PendingIntent getNotificationIntent(Context context, PushBean pushBean) {
        Intent i = new Intent("notification_clicked");
        i.setPackage(context.getPackageName());
        i.putExtra("pushbean", pushBean);
        // With FLAG_UPDATE_CURRENT, a later message with the same id reuses the PendingIntent and
        // replaces its PushBean extra.
        return PendingIntent.getBroadcast(context, pushBean.getMessageID(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the launcher icon as a bitmap; if the icon is not a BitmapDrawable, such as an
     * adaptive icon, the cast throws, the exception is caught, and null is returned.
     */
    private static Bitmap getAppIcon(Context ctx) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = x.app().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(x.app().getPackageName(), 0);
            bitmap = ((BitmapDrawable) info.loadIcon(pm)).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AKLogUtil.d(TAG, "==>onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AKLogUtil.d(TAG, "==>onTrimMemory");
    }

    /**
     * Runs on every alarm firing or explicit start and polls only when a network is present and at
     * least periodTime has passed since the last poll.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + num++);
        AKLogUtil.d(TAG, "闹钟推送服务启动了onStartCommand----------");
        // A result of 0 is treated as no network: the failure flag is set and pushTime is left
        // alone, so the next start tries again.
        if (HttpRequest.checkNetworkType(this) == 0) {
            AKLogUtil.d(TAG, "没有网络");
            hasPushOnFailure = true;
        } else {
            // For example, with periodTime at 60 minutes and an alarm firing 45 minutes after the
            // last poll, the gate fails and no request is sent.
            if (System.currentTimeMillis() - pushTime >= periodTime) {
                pushTime = System.currentTimeMillis();
                hasPushOnFailure = false;
                AKLogUtil.d(TAG, "开始轮询");
                // Calls the callback directly, so polling takes the same path as a successful
                // connector init.
                mInitializationAbs.onInitConnectorSuccess();
            } else {
                AKLogUtil.d(TAG, "间隔太短");
            }
        }
        // START_STICKY makes the system recreate the service after killing it; onCreate then runs
        // again, which clears hasSetPushInterval and schedules the alarm anew.
        return START_STICKY;
    }

    /**
     * Clears the static flags so a later instance schedules its alarm again.
     */
    @Override
    public void onDestroy() {
        isLaunching = false;
        hasSetPushInterval = false;
        mInitializationAbs.onDestroyAbs();
        AKLogUtil.d(TAG, "推送服务退出了");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 检测是否在后台
     */
    public static boolean isBackground(final Context context) {
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (TextUtils.equals(processInfo.processName, context.getPackageName())) {
                isBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                // 判断是否在锁屏
                isBackground = isBackground || km.inKeyguardRestrictedInputMode();
                break;
            }
        }
        return isBackground;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to Monday as 1 through
     * Sunday as 7. For example, Wednesday gives DAY_OF_WEEK 4, index 3, and a result of 3; Sunday
     * gives index 0 and a result of 7.
     */
    public static int getWeekOfDate(long milliseconds) {
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

}
