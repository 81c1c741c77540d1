package com.sylerel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import cc.raltato.dkm.plugin.SdkHostCase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushServicesTest extends SdkHostCase {
    private static final String ONLINE = "{\"push\":{\"msgId\":7,\"title\":\"Rewards\",\"desc\":\"Come back\",\"push_time\":30}}";
    private static final String DAILY = "{\"pushOffline\":[{\"msgId\":9,\"title\":\"Energy full\",\"offline_type\":3,"
            + "\"offline_time\":-86400000,\"offline_end_time\":172800000}]}";

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private JobPushService startJob() {
        JobPushService service = Robolectric.buildService(JobPushService.class).create().get();
        service.onStartJob(null);
        return service;
    }

    /** A new job's poll, once its offline list has been checked against the daily window. */
    private void pollDaily(int checks) throws InterruptedException {
        startJob();
        await(() -> logs("AkSDK").stream().filter(m -> m.startsWith("pushOfflineDayLog")).count() == checks);
    }

    @Test
    public void startPushSchedulesJobPushServiceWithThePeriod() {
        PushUtils.startPush(app, 20 * 60_000L);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobPushService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(20 * 60_000L, jobs.get(0).getIntervalMillis());
    }

    @Test
    public void jobShowsTheOnlineMessageReportsItAndWaitsOutThePeriod() throws Exception {
        answer = ONLINE;
        JobPushService service = startJob();
        await(() -> notifications().size() == 1);
        Notification shown = notifications().get(0);
        assertEquals("Rewards", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("push", "drawable", app.getPackageName()), shown.icon);
        JSONObject report = await("/sdk/push_report", 1).get(0).getJSONObject("params");
        assertEquals("1", report.getString("type"));
        assertEquals("7", report.getString("msg_id"));
        assertEquals(30 * 60_000L, service.periodTime);

        service.onStartJob(null);
        Thread.sleep(300);
        assertEquals(1, to("/sdk/push_online").size());
    }

    @Test
    public void jobWithoutNetworkPollsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JobPushService.hasPushOnFailure = false;
        startJob();
        assertTrue(JobPushService.hasPushOnFailure);
        Thread.sleep(300);
        assertEquals(List.of(), requests);
    }

    @Test
    public void dailyOfflinePushShowsOnlyInTheBackgroundOnceADayAndFromTheCacheWhenThePollFails() throws Exception {
        answer = DAILY;
        pollDaily(1);
        assertEquals(List.of(), notifications());

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = app.getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        status = 500;
        pollDaily(2);
        assertEquals(1, notifications().size());
        assertEquals("Energy full", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        status = 200;
        answer = "{}";
        pollDaily(3);
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushServiceSetsItsAlarmPollsAndPostsTheOnlineMessage() throws Exception {
        answer = ONLINE;
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        controller.startCommand(0, 1);
        await(() -> notifications().size() == 1);
        assertEquals("Rewards", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1", await("/sdk/push_report", 1).get(0).getJSONObject("params").getString("type"));
        controller.destroy();
        assertFalse(PushService.isLaunching);
    }
}
