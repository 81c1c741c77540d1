/*
 * Polls a push server on a schedule driven by JobScheduler and turns its replies into system
 * notifications. onStartJob lets a poll run only when there is a network and periodTime has passed
 * since pushTime; it then runs AutoPolling through the InitializationAbs callback built in
 * onCreate. AutoPolling sends the user and role data, shows any immediate "push" message at once
 * and reports it back, and caches the "pushOffline" schedule in shared preferences. localPush then
 * decides which scheduled entries to show, and the cached copy is also replayed when the request
 * fails. setPushMessage builds a notification into the messageNotification field and startPush
 * posts it, so the two must run in that order on the same instance.
 */
package com.sylerel.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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

public class JobPushService extends JobService {
    /**
     * Its success callback runs AutoPolling, and onStartJob invokes that callback directly once
     * its checks pass.
     */
    private InitializationAbs mInitializationAbs;
    /**
     * 轮询间隔（毫秒），默认一小时
     */
    public long periodTime = 60 * MinuteTime;
    public static final long MinuteTime = 60 * 1000;
    /**
     * Set in onCreate and cleared in onDestroy, so it reports whether an instance of this service
     * is alive in the process.
     */
    public static boolean isLaunching = false;
    /**
     * Static, so ids keep rising across service instances in one process. startPush increments it
     * after each post, so notifications posted in one process get distinct ids rather than
     * replacing each other.
     */
    private static int messageNotificationID = 1000;
    private static final String TAG = "JobPushService";
    private PendingIntent messagePendingIntent = null;
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;
    /**
     * Time of the last poll started by onStartJob. It is zero for each new instance, so the first
     * job that finds a network always polls, because the elapsed time then exceeds periodTime.
     */
    private long pushTime = 0;
    private String user_id = "";
    private String user_name = "";
    private AkRoleParam roleparam = null;
    /**
     * Set when onStartJob finds no network and cleared when a poll starts.
     */
    public static boolean hasPushOnFailure = false;
    /**
     * Counts onStartJob calls for its log line.
     */
    private static int num = 0;
    public static boolean hasSetPushInterval = false;
    /**
     * The notification channel id. setPushMessage tags each builder with it, and startPush creates
     * the channel under it on Android O and later.
     */
    private static String channelId = "default";

    @Override
    public void onCreate() {
        isLaunching = true;
        hasSetPushInterval = false;
        AKLogUtil.d(TAG, "推送服务启动了");
        messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // onStartJob also calls onInitConnectorSuccess directly, so AutoPolling runs from each
        // qualifying job whether or not the connector has reported success.
        mInitializationAbs = new InitializationAbs(this) {
            @Override
            public void onInitConnectorSuccess() {
                AutoPolling();
            }

            @Override
            public void onInitConnectorFailure() {
            }
        };
        super.onCreate();
    }


    /**
     * Gathers the current user id, name and role, plus the stored partner_out value, and sends
     * them with SdkPushOnline. All further work happens in the callbacks, which run localPush and
     * setPushMessage on this instance.
     */
    public void AutoPolling() {
        AKLogUtil.d(TAG, "开始轮询 hasSetPushInterval = " + hasSetPushInterval);
        // Read inside try so that an exception while reading the config keeps the previous values,
        // which are empty strings on a new instance.
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        roleparam = AkSDKConfig.onEnterRoleInfo;
        // When no role has been entered yet, an empty AkRoleParam is sent instead of null.
        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }

        // An empty string is sent when partner_out was never stored.
        String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "");
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("partner_out", partner_out);
        dkmHttp.SdkPushOnline(sdkParam, roleparam, user_id, user_name, new dkmHttp.HttpCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String paramString) {
            }

            // On a failed request the last cached offline schedule is still evaluated, so
            // scheduled local messages keep appearing without a server reply. A cache that fails
            // to parse is logged and skipped.
            @Override
            public void onFail(JSONObject paramJSONObject) {
                String pushOfflineArrays = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
                if (!StringUtil.isEmpty(pushOfflineArrays)) {
                    try {
                        JSONArray pushOfflineArraysStr = new JSONArray(pushOfflineArrays);
                        localPush(pushOfflineArraysStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject paramJSONObject) {
                // The "push" object carries one message for immediate display; when it is missing,
                // the code goes straight to the offline schedule.
                JSONObject pushJSONObject = paramJSONObject.optJSONObject("push");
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
                    // push_time is in minutes: 30 gives 30 × 60,000 = 1,800,000 ms. Zero or a
                    // negative value falls back to one hour. The offline loop below may overwrite
                    // this value.
                    int pushtime = pushJSONObject.optInt("push_time", 60);
                    if (pushtime > 0) {
                        periodTime = pushtime * MinuteTime;
                    } else {
                        //默认是一小时后轮询
                        periodTime = 60 * MinuteTime;
                    }
                    int size = pushJSONObject.optInt("size", 0);
                    int isBrowser = pushJSONObject.optInt("is_browser", 0);
                    // A missing game_down_title stays null rather than becoming an empty string.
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
                    // A msgId of zero means no message, and setPushMessage rejects it too. The
                    // immediate message is shown without the isBackground check and without the
                    // daily log that offline messages use, so the server reply alone decides
                    // whether it repeats.
                    if (msgId != 0) {
                        AKLogUtil.d(TAG, "msgId = " + msgId);
                        AKLogUtil.d(TAG, "setPushMessage = " + pushBean.toString());
                        //这里开启推送
                        setPushMessage(pushBean);
                        // Reports the display back to the server with type "1"; the reply is only
                        // logged.
                        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                        sdkParam.put("msg_id", msgId + "");
                        sdkParam.put("type", "1");
                        AKLogUtil.d("dkm SdkPush");
                        TimeDifferenceCls.calcPushMsgNotifyTime(1, msgId + "");
                        dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject arg0) {
                                AKLogUtil.d("JobpushService dkmHttp.SdkPush");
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

                // A non-empty pushOffline array replaces the cached copy before it is evaluated.
                // An absent or empty array leaves the cache as it is, so the previous schedule is
                // evaluated again and an empty array does not clear it.
                JSONArray pushOfflineArrays = paramJSONObject.optJSONArray("pushOffline");
                if (pushOfflineArrays != null && pushOfflineArrays.length() > 0) {
                    SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", pushOfflineArrays.toString());
                    localPush(pushOfflineArrays);
                } else {
                    String pushOfflineArraysStr = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineArrays", "");
                    if (!StringUtil.isEmpty(pushOfflineArraysStr)) {
                        try {
                            JSONArray pushOffline = new JSONArray(pushOfflineArraysStr);
                            localPush(pushOffline);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Checks each offline entry against the current time and shows each message at most
            // once per calendar day.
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
                    // The default here is 5 minutes, not 60. An offline entry without push_time
                    // sets periodTime to 300,000 ms even if the "push" object set 30 minutes just
                    // before. With entries giving 10 then 20, the loop ends with 1,200,000 ms.
                    int offLinePushtime = jsonObject.optInt("push_time", 5);
                    if (offLinePushtime > 0) {
                        periodTime = offLinePushtime * MinuteTime;
                    } else {
                        //默认是五分钟后轮询
                        periodTime = 5 * MinuteTime;
                    }
                    int offLineSize = jsonObject.optInt("size", 0);
                    String offLineGameDownLoadTitle = jsonObject.optString("game_down_title", null);

                    // offline_type picks the schedule: 1 is an absolute window, 2 a daily window
                    // on one weekday, and 3 a daily window every day. Any other value matches no
                    // case, and the entry is never shown. For type 1 the times are epoch
                    // milliseconds; for 2 and 3 they are offsets from local midnight. Missing
                    // times read as 0.
                    int offLineType = jsonObject.optInt("offline_type", 0);
                    int offlineWeek = jsonObject.optInt("offline_week", 0);
                    long offlineTime = jsonObject.optLong("offline_time");
                    long offlineEndTime = jsonObject.optLong("offline_end_time");

                    // Example for UTC+8 (raw offset 28,800,000): at 18:00 UTC, adding 8 h gives
                    // 02:00 of the next local day, which floors to its 00:00, then subtracting 8 h
                    // gives 16:00 UTC, which is 00:00 local. The raw offset ignores daylight saving.
                    Calendar calendar = Calendar.getInstance();
                    long currentTime = calendar.getTimeInMillis();
                    // 今天0点0分0秒的毫秒数
                    long currentDayTime = (currentTime + TimeZone.getDefault().getRawOffset()) / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24) - TimeZone.getDefault().getRawOffset();
                    // Monday is 1 and Sunday 7, the same numbering that offline_week uses.
                    int week = getWeekOfDate(currentTime);
                    // The day key is the year, the two-digit month and day, and the message id.
                    // For example, 2024-1-15 with id 7 gives "202401157".
                    String year = calendar.get(Calendar.YEAR) + "";
                    String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
                    String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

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
                        // The bounds are exclusive, so a time exactly equal to offline_time or
                        // offline_end_time shows nothing. While the window is open the message
                        // shows at most once per calendar day, so a window spanning several days
                        // can show it once on each day.
                        case 1:
                            //特殊时间段消息
                            if (currentTime > offlineTime && currentTime < offlineEndTime) {
                                // Each message keeps its own log value per type, so several
                                // messages in the same window are each shown once a day.
                                String pushOfflineSpecialDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineSpecialDayLog = " + pushOfflineSpecialDayLog);
                                // The stored value must equal today's key exactly; a log left on
                                // any earlier day differs and lets the message show again.
                                if (!StringUtil.isEmpty(pushOfflineSpecialDayLog) && pushOfflineSpecialDayLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                    //这天已经发送过这条消息了
                                    AKLogUtil.d("已发送过 pushOfflineSpecialDayLog");
                                } else {
                                    // Shows only while the app is in the background or the screen
                                    // is locked. The day log is written only after a display, so a
                                    // poll made while the app is in front leaves the message
                                    // pending for a later poll in the same window.
                                    if (isBackground(x.app())) {
                                        setPushMessage(offLinePushBean);
                                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineSpecialDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                    }
                                }
                            }
                            break;
                        // An offline_week of 0, or a missing one, never matches, since week is
                        // always 1 to 7. The offsets become absolute here: with offline_time
                        // 32,400,000 and offline_end_time 43,200,000, the window is 09:00 to 12:00
                        // local on that weekday.
                        case 2:
                            //每周某天的推送
                            if (offlineWeek > 0 && week == offlineWeek) {
                                // The reassignment lasts only for this iteration, since both
                                // values are read afresh from each entry.
                                offlineTime = currentDayTime + offlineTime;
                                offlineEndTime = currentDayTime + offlineEndTime;
                                if (currentTime > offlineTime && currentTime < offlineEndTime) {
                                    String pushOfflineWeekLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), "");
                                    AKLogUtil.d("pushOfflineWeekLog = " + pushOfflineWeekLog);
                                    if (!StringUtil.isEmpty(pushOfflineWeekLog) && pushOfflineWeekLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                        //这天已经发送过这条消息了
                                        AKLogUtil.d("已发送过 pushOfflineWeekLog");
                                    } else {
                                        if (isBackground(x.app())) {
                                            setPushMessage(offLinePushBean);
                                            SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineWeekLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                        }
                                    }
                                }
                            }
                            break;
                        // Uses the same offsets as case 2 but on every day. An end offset below
                        // the start offset gives an empty window, so nothing shows. The day, week
                        // and special log keys differ by prefix, so one id used under two types is
                        // logged separately for each.
                        case 3:
                            //每天某段时间的推送
                            offlineTime = currentDayTime + offlineTime;
                            offlineEndTime = currentDayTime + offlineEndTime;
                            if (currentTime > offlineTime && currentTime < offlineEndTime) {
                                String pushOfflineDayLog = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), "");
                                AKLogUtil.d("pushOfflineDayLog = " + pushOfflineDayLog);
                                if (!StringUtil.isEmpty(pushOfflineDayLog) && pushOfflineDayLog.equals(year + month + day + offLinePushBean.getMessageID())) {
                                    //这天已经发送过这条消息了
                                    AKLogUtil.d("已发送过 pushOfflineDayLog");
                                } else {
                                    if (isBackground(x.app())) {
                                        setPushMessage(offLinePushBean);
                                        SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "pushOfflineDayLog" + offLinePushBean.getMessageID(), year + month + day + offLinePushBean.getMessageID());
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Posts the notification that setPushMessage last stored in messageNotification. Called alone,
     * it reposts the previous notification, or only logs if none has been built yet.
     */
    public void startPush(PushBean pushbean) {
        if (messageNotification == null) {
            AKLogUtil.d(TAG, "推送失败");
        } else {
            if (messageNotificationManager != null) {
                AKLogUtil.d(TAG, "推送成功" + messageNotificationID);
                // On Android O and later a notification whose channel does not exist is not shown,
                // so the channel is created before each post. Creating it again with the same id
                // is permitted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "defNotify";// The user-visible name of the channel.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                    messageNotificationManager.createNotificationChannel(notificationChannel);
                }
                messageNotificationManager.notify(messageNotificationID, messageNotification);
                messageNotificationID++;
            }
        }
    }

    /**
     * Rejects msgId 0. Otherwise it builds the notification from the title and content, sets icon,
     * ticker, time, flags and click intent on the built object, and then hands off to startPush.
     */
    public void setPushMessage(PushBean pushbean) {
        if (pushbean.getMessageID() == 0) {
            AKLogUtil.d(TAG, "消息为空");
        } else {
            Context mContext = x.app().getApplicationContext();
            messagePendingIntent = null;
            String notiTitle = pushbean.getTitle();
            String contentText = pushbean.getContent();
            // getAppIcon may return null, which leaves the large icon unset here; the code below
            // always replaces it after the build.
            Notification.Builder builder = new Notification.Builder(mContext).setContentTitle(notiTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setLargeIcon(getAppIcon(mContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }

            // Builder.build() exists only from API 16, so API 15 and below use the older
            // getNotification().
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                messageNotification = builder.getNotification();
            } else {
                messageNotification = builder.build();
            }

            if (messageNotification == null) {
                Log.e(TAG, "notification is null, SDK_INT = " + Build.VERSION.SDK_INT);
            } else {
                // The small icon comes from AppInfo.getAppIconId when it is non-zero, otherwise
                // from the drawable named "push". The same id also sets the large icon, overriding
                // the one from getAppIcon.
                int id = AppInfo.getAppIconId();
                if (id != 0) {
                    messageNotification.icon = id;
                    messageNotification.largeIcon = BitmapFactory.decodeResource(x.app().getResources(), id);
                    Log.d(TAG, "id = " + id);
                } else {
                    Log.d(TAG, "ResourcesUtil.getDrawableId(x.app(),\"push\" = " + ResourcesUtil.getDrawableId(x.app(),"push"));
                    messageNotification.icon = ResourcesUtil.getDrawableId(x.app(),"push");
                    messageNotification.largeIcon = BitmapFactory.decodeResource(x.app().getResources(), ResourcesUtil.getDrawableId(x.app(),"push"));
                }
                messageNotification.tickerText = notiTitle;
                messageNotification.when = System.currentTimeMillis();
                // Assigning flags replaces any flags the builder set, leaving only
                // FLAG_AUTO_CANCEL, which setAutoCancel already requested.
                messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
                messageNotification.contentIntent = getNotificationIntent(mContext, pushbean);
                AKLogUtil.d(TAG, "准备完毕 开始推送");
                startPush(pushbean);
            }
        }
    }

    /**
     * 获取点击通知的pending intent
     */
    private static PendingIntent getNotificationIntent(Context context, PushBean pushBean) {
        // The broadcast is limited to this app's package. Using the message id as request code
        // keeps one PendingIntent per message: ids 3 and 4 get separate intents, while a second
        // display of id 3 overwrites the extras of the first through FLAG_UPDATE_CURRENT.
        Intent i = new Intent("notification_clicked");
        i.setPackage(context.getPackageName());
        i.putExtra("pushbean", pushBean);
        return PendingIntent.getBroadcast(context, pushBean.getMessageID(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 获取渠道App的icon
     */
    private static Bitmap getAppIcon(Context ctx) {
        // Returns null on any failure, including an icon that is not a BitmapDrawable, because the
        // failed cast is caught as well.
        Bitmap bmp = null;
        try {
            PackageManager pm = x.app().getPackageManager();
            ApplicationInfo ad = pm.getApplicationInfo(x
                    .app().getPackageName(), 0);
            bmp = ((BitmapDrawable) ad.loadIcon(pm)).getBitmap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AKLogUtil.d(TAG, "==>onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the current periodTime to PushUtils.startPush on each memory trim callback, as
        // onStartCommand does.
        PushUtils.startPush(this, periodTime);
        AKLogUtil.d(TAG, "==>onTrimMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushUtils.startPush(this, periodTime);
        // START_STICKY asks the system to recreate the service after it is killed. It applies only
        // when the service is started with startService, not to job runs.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the same two flags that onCreate set.
        isLaunching = false;
        hasSetPushInterval = false;
        AKLogUtil.d(TAG, "推送服务退出了");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AKLogUtil.d(TAG, "闹钟推送服务启动了 !" + (num++));
        AKLogUtil.d(TAG, "闹钟推送服务启动了" + "onStartCommand----------");
        // 0 表示没有网络
        if (HttpRequest.checkNetworkType(this) == 0) {
            AKLogUtil.d(TAG, "没有网络");
            hasPushOnFailure = true;
        } else if (System.currentTimeMillis() - pushTime >= periodTime) {
            // pushTime is stamped before the request is sent, so a failed request still counts as
            // a poll for the interval.
            pushTime = System.currentTimeMillis();
            hasPushOnFailure = false;
            AKLogUtil.d(TAG, "开始轮询");
            mInitializationAbs.onInitConnectorSuccess();
        } else {
            AKLogUtil.d(TAG, "间隔太短");
        }
        // Returning false tells JobScheduler that the job's work is done when this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job if it is stopped early.
        return false;
    }

    /**
     * 判断app是否在后台，锁屏也算是
     */
    public static boolean isBackground(Context context) {
        // Returns false when no running process has this package's name. The app counts as
        // background when its process importance is neither foreground nor visible, or when the
        // keyguard is restricting input, so a visible app behind a locked screen still counts as
        // background.
        boolean isBackground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                isBackground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                isBackground = isBackground || km.inKeyguardRestrictedInputMode();
                break;
            }
        }
        return isBackground;
    }

    /**
     * 获取当前日期是一周的第几天（周一为1，周日为7）
     */
    public static int getWeekOfDate(long milliseconds) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one indexes this
        // table, which maps Sunday to 7 and the other days to 1 through 6. On a Wednesday,
        // DAY_OF_WEEK is 4, w is 3 and the result is 3. The date is read in the device's default
        // time zone.
        int[] weekDays = {7, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }
}
