/*
 * Drives the push path under Robolectric. PushUtils.startPush schedules JobPushService, and the
 * job, or PushService on its alarm, polls /sdk/push_online. It posts the online message as a
 * notification and reports it to /sdk/push_report. While the app is in the background it also
 * shows the daily offline messages. Each test sets the fake server's status and answer before a
 * poll, then waits on requests or on "pushOfflineDayLog" lines logged under "AkSDK". A test that
 * moves the default time zone restores it in finally.
 */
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

import com.sylerel.model.PushBean;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

public class PushServicesTest extends SdkHostCase {
    /**
     * One online message, msgId 7. Its push_time of 30 becomes the job's periodTime of 30 * 60_000
     * ms.
     */
    private static final String ONLINE = "{\"push\":{\"msgId\":7,\"title\":\"Rewards\",\"desc\":\"Come back\",\"push_time\":30}}";
    /**
     * Both windows run from one day before local midnight to two days after it. Any moment today,
     * 0 to 86,399,999 ms past midnight, falls inside them.
     */
    private static final String DAILY = "{\"pushOffline\":[" + daily(9, -86400000L, 172800000L) + "," + daily(10, -86400000L, 172800000L) + "]}";

    /** A daily offline message, its window given in milliseconds from local midnight. */
    private static String daily(int msgId, long from, long to) {
        return "{\"msgId\":" + msgId + ",\"title\":\"Daily " + msgId + "\",\"offline_type\":3,\"offline_time\":" + from + ",\"offline_end_time\":" + to + "}";
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Each call builds a new service, so repeated calls stand for separate job runs.
     */
    private JobPushService startJob() {
        JobPushService service = Robolectric.buildService(JobPushService.class).create().get();
        service.onStartJob(null);
        return service;
    }

    /** A poll that start begins, once the daily windows have been checked checks times in all. */
    private void pollDaily(Runnable start, int checks) throws InterruptedException {
        start.run();
        // The count covers every check logged so far in the test. A poll of n daily messages adds
        // n, so callers pass running totals such as 2, 4, 6.
        await(() -> logs("AkSDK").stream().filter(m -> m.startsWith("pushOfflineDayLog")).count() == checks);
    }

    /** Each notification's click, bound to this app and immutable, carries its own message. */
    private void assertEachOpensItsOwnMessage() {
        for (Notification shown : notifications()) {
            // The click must be immutable, aimed at this package, and carry a PushBean whose title
            // matches this notification. That ties each notification to its own message rather
            // than to a shared one.
            ShadowPendingIntent click = shadowOf(shown.contentIntent);
            assertTrue(click.isImmutable());
            assertEquals(app.getPackageName(), click.getSavedIntent().getPackage());
            assertEquals(shown.extras.getString(Notification.EXTRA_TITLE), ((PushBean) click.getSavedIntent().getSerializableExtra("pushbean")).getTitle());
        }
    }

    /**
     * Lists this app's process as cached, so the code sees the app as in the background, where
     * daily messages are shown.
     */
    private void toBackground() {
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = app.getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
    }

    @Test
    public void startPushSchedulesJobPushServiceWithThePeriod() {
        // The 20 minute period is passed in milliseconds and must come back as the job's interval.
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
        // Type "1" marks the online message, and msg_id 7 comes from ONLINE.
        JSONObject report = await("/sdk/push_report", 1).get(0).getJSONObject("params");
        assertEquals("1", report.getString("type"));
        assertEquals("7", report.getString("msg_id"));
        assertEquals(30 * 60_000L, service.periodTime);

        // A second run straight after is held back by the 30 minute period, so after 300 ms the
        // server has still seen only one poll.
        service.onStartJob(null);
        Thread.sleep(300);
        assertEquals(1, to("/sdk/push_online").size());
    }

    @Test
    public void jobWithoutNetworkPollsNothing() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The static flag is cleared first, so the assertion shows that this run set it.
        JobPushService.hasPushOnFailure = false;
        startJob();
        assertTrue(JobPushService.hasPushOnFailure);
        Thread.sleep(300);
        assertEquals(List.of(), requests);
    }

    @Test
    public void dailyOfflinePushesShowOnlyInTheBackgroundEachOnceADayAndFromTheCacheWhenThePollFails() throws Exception {
        answer = DAILY;
        // In the foreground the two windows are checked but nothing is shown.
        pollDaily(this::startJob, 2);
        assertEquals(List.of(), notifications());

        toBackground();
        // The poll fails with a 500, yet both messages appear, taken from the DAILY answer cached
        // by the first poll.
        status = 500;
        pollDaily(this::startJob, 4);
        assertEquals(2, notifications().size());
        assertEachOpensItsOwnMessage();

        status = 200;
        // The poll succeeds with no messages and the checks still run, but nothing new is posted
        // the same day.
        answer = "{}";
        pollDaily(this::startJob, 6);
        assertEquals(2, notifications().size());
    }

    @Test
    public void dailyWindowsStartAtLocalMidnightWhereTheLocalDateIsNotUtcs() throws Exception {
        // A zone whose date now differs from UTC's: +14 h from 10:00 UTC on, else -12 h.
        long now = System.currentTimeMillis();
        ZoneOffset zone = ZoneOffset.ofHours(Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC).getHour() >= 10 ? 14 : -12);
        // Milliseconds since midnight in that zone, with a window of one hour either side of now.
        // At 12:00 UTC under +14 it is 02:00 the next day, so sinceMidnight is 7,200,000 and the
        // window is 3,600,000 to 10,800,000. Counted from UTC midnight, 43,200,000, now would fall
        // outside it, so a notification shows only if windows start at local midnight.
        long sinceMidnight = now - LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        long from = sinceMidnight - 3_600_000, to = sinceMidnight + 3_600_000;
        TimeZone host = TimeZone.getDefault();
        // Sets the JVM-wide default zone, which is undone in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            toBackground();
            answer = "{\"pushOffline\":[" + daily(11, from, to) + "]}";
            pollDaily(this::startJob, 1);
            assertEquals(1, notifications().size());

            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            answer = "{\"pushOffline\":[" + daily(12, from, to) + "," + daily(13, from, to) + "]}";
            // A start command on PushService polls just as the job does.
            Runnable alarm = () -> Robolectric.buildService(PushService.class).create().startCommand(0, 1);
            // One earlier check plus one for each of the two new messages makes 3.
            pollDaily(alarm, 3);
            assertEquals(2, notifications().size());
            assertEachOpensItsOwnMessage();
            // The next alarm adds two checks, but 12 and 13 are not posted again that day.
            pollDaily(alarm, 5);
            assertEquals(2, notifications().size());
        } finally {
            TimeZone.setDefault(host);
        }
    }

    @Test
    public void pushServiceSetsItsAlarmPollsAndPostsTheOnlineMessage() throws Exception {
        answer = ONLINE;
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        // Creating the service already schedules its alarm, before any start command.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        controller.startCommand(0, 1);
        await(() -> notifications().size() == 1);
        assertEquals("Rewards", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1", await("/sdk/push_report", 1).get(0).getJSONObject("params").getString("type"));
        controller.destroy();
        // Destroying the service clears the static launching flag.
        assertFalse(PushService.isLaunching);
    }
}
