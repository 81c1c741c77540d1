/*
 * Robolectric tests of the three statistics plug-ins against SdkHostCase's server. Each test
 * checks two outputs: the lines each plug-in logs under the third-party SDK's tags, and the SDK
 * event logs it posts to /sdk/event_log, read back with their flag params. initAnswer switches the
 * toutiao and uc paths through is_toutiao_sdk, toutiao_real_amount and is_uc_sdk. Ids such as
 * reyun-app-key and uc-app-id come from configuration, not from the init arguments, which are
 * dummy values.
 */
package cc.raltato.dkm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.raltato.dkm.plugin.stareyun.reyunPlugin;
import cc.raltato.dkm.plugin.toutiaodata.toutiaoPlugin;
import cc.raltato.dkm.plugin.ucdata.ucPlugin;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StatisticsPluginsTest extends SdkHostCase {

    @Test
    public void reyunForwardsInitAccountPaymentEventAndExitToReYunTrack() {
        reyunPlugin plugin = new reyunPlugin(activity);
        // The init arguments do not matter: the expected log shows reyun-app-key and channel_demo,
        // not "unused".
        plugin.initWithKeyAndChannelId(activity, "unused", "unused");
        plugin.setRegisterWithAccountID("u1");
        plugin.setLoginSuccessBusiness("u1");
        plugin.setPaymentStart("t1", "alipay", "CNY", 6f);
        plugin.setPayment("t1", "alipay", "CNY", 6f);
        plugin.setEvent("enterGame");
        plugin.exitSdk();
        // ReYunTrack logs every forwarded call in order; enterGame is expected as event_2, and
        // amounts print as floats, e.g. 6.0.
        assertEquals(List.of("initWithKeyAndChannelId reyun-app-key channel_demo", "setRegisterWithAccountID u1",
                "setLoginSuccessBusiness u1", "setPaymentStart t1 alipay CNY 6.0", "setPayment t1 alipay CNY 6.0",
                "setEvent event_2", "exitSdk"), logs("ReYunTrack"));
    }

    @Test
    public void reyunMapsGameEventsAndStepHooksToItsFourSlots() {
        // Built with no Activity and never inited, so the event mapping must work without init.
        reyunPlugin plugin = new reyunPlugin();
        plugin.setEvent("createRole");
        plugin.setEvent("roleUpLevel");
        plugin.setEvent("payOrder");
        plugin.onLoginInter("");
        plugin.onLoginBtn("");
        plugin.onRegisterInter("");
        plugin.onRegisterBtn("");
        // createRole goes to event_1, roleUpLevel to event_3 and payOrder to event_4; login inter
        // and button and register inter and button go to 1 to 4 in turn.
        assertEquals(List.of("setEvent event_1", "setEvent event_3", "setEvent event_4", "setEvent event_1",
                "setEvent event_2", "setEvent event_3", "setEvent event_4"), logs("ReYunTrack"));
    }

    @Test
    public void toutiaoStartsAppLogAndReportsAccountPaymentAndRoleEvents() throws Exception {
        toutiaoPlugin plugin = new toutiaoPlugin(activity);
        plugin.initWithKeyAndChannelId(activity, "a", "c");
        // The flag is 1 and toutiao_real_amount is absent, so the purchase below is reported as 6,
        // not as its price of 12.9.
        initAnswer("{\"data\":{\"is_toutiao_sdk\":\"1\"}}");
        plugin.onCreate(null);
        plugin.onResume();
        plugin.setRegisterWithAccountID("u1");
        plugin.setLoginSuccessBusiness("u1");
        plugin.setGamePayment(role, pay(12.9f, "1001"), "t1", "alipay", "CNY", 12.9f, 0, "gem", 1);
        plugin.setGameEvent(role, "createRole");
        plugin.setGameEvent(role, "roleUpLevel");
        // Only onResume and the registration reach TeaAgent after its init; onCreate adds no line.
        assertEquals(List.of("init TeaConfig{appName=demogame, channel=channel_demo, aid=164646}",
                "onResume " + activity, "setUserUniqueID u1"), logs("TeaAgent"));
        assertEquals(List.of("setDebug false"), logs("AppLog"));
        // Level 7 comes from the shared role; createRole goes to AppLogNewUtils as create_gamerole
        // with gamerole_id r1, not to EventUtils.
        assertEquals(List.of("setRegister 官方sdk true", "setLogin 官方sdk true",
                "setPurchase gems gem 1001 1 官方sdk CNY true 6", "setUpdateLevel 7"), logs("EventUtils"));
        assertEquals(List.of("onEventV3 create_gamerole {\"gamerole_id\":\"r1\"}"), logs("AppLogNewUtils"));
        // The init report carries aid "164646" as a string and flag "1".
        JSONObject init = events("TeaAgent.init", 1).get(0);
        assertEquals("164646", init.getString("aid"));
        assertEquals("1", init.getString("flag"));
        assertEquals("6", events("toutiao_setGamePayment", 1).get(0).getString("price"));
    }

    @Test
    public void toutiaoStartsOnceAndNotAtAllWhenTheStoredFlagIsZero() throws Exception {
        toutiaoPlugin plugin = new toutiaoPlugin();
        plugin.onCreate(null);
        plugin.onResume();
        plugin.onPause();
        // With no answer yet, onCreate, onResume and onPause together start TeaAgent exactly once.
        assertEquals(1, logs("TeaAgent").stream().filter(m -> m.startsWith("init ")).count());

        plugin.initWithKeyAndChannelId(activity, "a", "c");
        initAnswer("{\"data\":{\"is_toutiao_sdk\":\"0\"}}");
        // Clears the log so the check below sees only the fresh instance's calls.
        ShadowLog.clear();
        new toutiaoPlugin().onResume();
        // A new instance starts nothing once flag 0 has been stored, so the flag outlives the
        // plug-in object.
        assertEquals(List.of(), logs("TeaAgent"));
        // Two init reports, flagged 1 and 0, whatever order they arrive in.
        assertEquals(Set.of("1", "0"), flags("TeaAgent.init", 2));
    }

    @Test
    public void toutiaoPaymentSkipsFlagTwoAndTruncatesTheRealPrice() throws Exception {
        toutiaoPlugin plugin = new toutiaoPlugin();
        plugin.initWithKeyAndChannelId(activity, "a", "c");
        initAnswer("{\"data\":{\"is_toutiao_sdk\":\"2\"}}");
        plugin.setGamePayment(role, pay(12.9f, "1001"), "t1", "alipay", "CNY", 12.9f, 0, "gem", 1);
        // Under flag 2 the purchase does not reach EventUtils.
        assertEquals(List.of(), logs("EventUtils"));

        initAnswer("{\"data\":{\"is_toutiao_sdk\":\"1\",\"toutiao_real_amount\":\"1\"}}");
        plugin.setGamePayment(role, pay(12.9f, "1001"), "t2", "alipay", "CNY", 12.9f, 0, "gem", 1);
        // With toutiao_real_amount 1 the real price is truncated: 12.9 becomes 12.
        assertEquals(List.of("setPurchase gems gem 1001 1 官方sdk CNY true 12"), logs("EventUtils"));
        // Both payments are still reported to the server, flagged 2 and 1.
        assertEquals(Set.of("2", "1"), flags("toutiao_setGamePayment", 2));
    }

    @Test
    public void ucStartsGismAndReportsRegisterPaymentAndRoleEvents() throws Exception {
        ucPlugin plugin = new ucPlugin(activity);
        plugin.initWithKeyAndChannelId(activity, "a", "c");
        plugin.setRegisterWithAccountID("u1");
        plugin.setGamePayment(role, pay(12.9f, "1001"), "t1", "alipay", "CNY", 12.9f, 0, "gem", 1);
        plugin.setGameEvent(role, "createRole");
        plugin.setGameEvent(role, "roleUpLevel");
        // Pay amount 6.0 despite the 12.9 price; createRole logs an empty role event and
        // roleUpLevel an upgrade at level 7.
        assertEquals(List.of("init GismConfig{appID=uc-app-id, appName=demogame, appChannel=channel_demo}",
                "onEvent register{isRegisterSuccess=true, registerType=官方sdk}",
                "onEvent pay{isPaySuccess=true, payAmount=6.0, contentName=gem, contentID=1001, contentNum=1, payChannelName=官方sdk, moneyType=CNY}",
                "onEvent role{}", "onEvent upgrade{level=7}"), logs("GismSDK"));
        assertEquals("uc-app-id", events("GismSDK.init", 1).get(0).getString("mAppId"));
        assertEquals("u1", events("GismSDK.onRegisterEvent", 1).get(0).getString("accountId"));
        assertEquals("6", events("GismSDK.onPayEvent", 1).get(0).getString("payAmount"));
        // The createRole event log has no params, so its entry is null.
        assertNull(events("GismSDK.createRole", 1).get(0));
        assertEquals("7", events("GismSDK.roleUpLevel", 1).get(0).getString("level"));
    }

    @Test
    public void ucInitOnlyLogsWhenTheStoredFlagIsZeroOrNoAppIdIsSet() throws Exception {
        // The first init has no stored flag, logs the GismSDK init and reports flag 1.
        new ucPlugin().initWithKeyAndChannelId(activity, "a", "c");
        initAnswer("{\"data\":{\"is_uc_sdk\":\"0\"}}");
        // After flag 0 this init logs nothing and reports flag 0.
        new ucPlugin().initWithKeyAndChannelId(activity, "a", "c");

        initAnswer("{\"data\":{}}");
        // Edits the installed package's meta-data, which PlatformConfig.getData reads on its next
        // call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AK_UC_SDK_ID", "0");
        // With an empty answer and AK_UC_SDK_ID "0", this init logs nothing and reports flag -1.
        new ucPlugin().initWithKeyAndChannelId(activity, "a", "c");

        // Only the first of the three inits reached GismSDK.
        assertEquals(1, logs("GismSDK").size());
        assertEquals(Set.of("1", "0", "-1"), flags("GismSDK.init", 3));
    }

    @Test
    public void ucPaymentSkipsFlagTwoAndGivesANonNumericProductIdZero() throws Exception {
        ucPlugin plugin = new ucPlugin();
        plugin.initWithKeyAndChannelId(activity, "a", "c");
        // Product id "sku_1" is not numeric, so the pay event carries contentID=0.
        plugin.setGamePayment(role, pay(6f, "sku_1"), "t1", "alipay", "CNY", 6f, 0, "gem", 1);
        initAnswer("{\"data\":{\"is_uc_sdk\":\"2\"}}");
        // Under is_uc_sdk 2 this payment is not logged to GismSDK; it is only reported to the
        // server.
        plugin.setGamePayment(role, pay(6f, "1001"), "t2", "alipay", "CNY", 6f, 0, "gem", 1);
        List<String> payEvents = logs("GismSDK").stream().filter(m -> m.startsWith("onEvent pay")).collect(Collectors.toList());
        assertEquals(1, payEvents.size());
        assertTrue(payEvents.get(0).contains("contentID=0,"));
        // Waits until the init report has also reached the server.
        events("GismSDK.init", 1);
        // Both payments are reported, flagged 1 and 2.
        assertEquals(Set.of("1", "2"), flags("GismSDK.onPayEvent", 2));
    }
}
