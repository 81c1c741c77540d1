/*
 * Sets up the host state the plug-ins read: the Application in x, the Activity in AkSDK, a
 * logged-in user, an entered role and a connected Wi-Fi network. It then inits the three
 * statistics plug-ins and hands them the init answer. Each plug-in then runs its whole round of
 * lifecycle, account, game-event and payment hooks in turn. Last it schedules push polling and
 * starts both push services by hand. It pumps the main looper until two push reports are logged or
 * ten seconds pass, then prints every notification posted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cc.raltato.dkm.plugin.stareyun.reyunPlugin;
import cc.raltato.dkm.plugin.toutiaodata.toutiaoPlugin;
import cc.raltato.dkm.plugin.ucdata.ucPlugin;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.sylerel.push.PushService;
import com.sylerel.push.PushUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Does the host's part, what the game and Android would do, under Robolectric as the Android host,
 * and prints the log and the notifications posted. Not a test: it checks nothing.
 * Run it with `bash example/run`, which starts the SDK server stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // Echoes every android.util.Log call to stdout, so the SDK's and plug-ins' logs print as
        // they happen.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Must come before any SDK call: PlatformConfig, AppInfo and TimeDifferenceCls all reach
        // the Application through x.app(), which is null until this runs.
        x.setApp(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().setActivity(activity);
        // The chained assignment gives both the old and the new uid the same value, "10001".
        AkSDKConfig.sUid = AkSDKConfig.sNewUid = "10001";
        AkSDKConfig.sUserName = "demo_player";
        AkRoleParam role = new AkRoleParam();
        role.setRoleId("role_1");
        role.setRoleLevel(2);
        AkSDKConfig.onEnterRoleInfo = role;
        // A connected Wi-Fi network makes HttpRequest.checkNetworkType return 1 rather than 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        List<IStatistics> plugins = List.of(new reyunPlugin(activity), new toutiaoPlugin(activity), new ucPlugin(activity));
        for (IStatistics plugin : plugins) {
            plugin.initWithKeyAndChannelId(activity, "demo_app", "demo_channel");
        }
        // AkPublicPlugin passes this only to plug-ins already added to it, so it has to follow the
        // init calls above.
        AkPublicPlugin.getInstance().initSuccessData(new JSONObject(
                "{\"data\":{\"is_toutiao_sdk\":\"1\",\"toutiao_real_amount\":\"1\",\"is_uc_sdk\":\"1\"}}"));
        AkPayParam pay = new AkPayParam();
        pay.setPrice(30f);
        pay.setProductId("1001");
        pay.setProductName("60 gems");
        pay.setProductDesc("gems");
        // Each plug-in finishes the full round, from onCreate to exitSdk, before the next one
        // starts.
        for (IStatistics plugin : plugins) {
            plugin.onCreate(null);
            plugin.onStart();
            plugin.onResume();
            plugin.setRegisterWithAccountID("10001");
            plugin.setLoginSuccessBusiness("10001");
            for (String event : new String[]{"createRole", "roleUpLevel"}) {
                plugin.setGameEvent(role, event);
                plugin.setEvent(event);
            }
            plugin.setPaymentStart("order_1", "alipay", "CNY", 30f);
            // Real amount 30 and virtual-coin amount 300 for one "60 gems" item, under the same
            // order id as the payment start.
            plugin.setGamePayment(role, pay, "order_1", "alipay", "CNY", 30f, 300f, "60 gems", 1);
            plugin.setPayment("order_1", "alipay", "CNY", 30f);
            plugin.onPause();
            plugin.onStop();
            plugin.exitSdk();
        }

        // 30 * 60_000L is 1,800,000 ms, thirty minutes. On Lollipop and later this schedules job
        // 1000 for JobPushService.
        PushUtils.startPush(app, 30 * 60_000L);
        // Takes the first pending job, which here is the one startPush has just scheduled.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        // Gets the service class from the job's component name, and asSubclass throws if it does
        // not extend JobService.
        Class<? extends JobService> jobService = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        // Creates the job service and starts one job by hand, with no JobParameters.
        Robolectric.buildService(jobService).create().get().onStartJob(null);
        // startCommand with flags 0 and start id 1, as if the service had been started once.
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);

        // Both services answer; their delivery reports come back last.
        long end = System.currentTimeMillis() + 10_000;
        // Stops once two AkSDK messages end in "dkmHttp.SdkPush", or at the ten-second deadline; a
        // timeout is not an error here.
        while (ShadowLog.getLogsForTag("AkSDK").stream().filter(l -> l.msg.endsWith("dkmHttp.SdkPush")).count() < 2
                && System.currentTimeMillis() < end) {
            // dkmHttp posts its callbacks to the main looper, and under Robolectric they run only
            // when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Notifications posted:");
        // Title and text come from the notification extras and print as null when either is
        // absent.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("  " + n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
