/*
 * Robolectric base class for the plug-in tests. Before each test it registers the Application and
 * Activity, logs in user u1 ("player") with no entered role, and gives the shared role id r1 and
 * level 7. It also starts a JDK HttpServer on the host and port of AK_SERVER_URL. Each request
 * body is parsed, tagged with its "path" and appended to requests, then answered with the current
 * status and answer. Tests drive a plug-in and then use the await helpers. These idle the main
 * looper so dkmHttp's callbacks run, and collect the requests by path or by SDK event name.
 */
package cc.raltato.dkm.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for each test: the Application and Activity registered, a logged-in user, and the
 * SDK server on the port that AK_SERVER_URL names, recording each request's JSON with its "path".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHostCase {
    /**
     * A copy-on-write list, because the server's handler thread appends while the test thread
     * streams over it; each stream sees a snapshot.
     */
    protected final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile so the handler thread sees a status set by the test. Any status of 400 or more
     * makes dkmHttp call onFail.
     */
    protected volatile int status = 200;
    /**
     * The default answer parses as JSON, so dkmHttp calls onSuccess.
     */
    protected volatile String answer = "{\"code\":0}";
    protected Application app;
    protected Activity activity;
    protected final AkRoleParam role = new AkRoleParam();
    private HttpServer server;

    @Before
    public void startHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        x.setApp(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AkSDK.getInstance().setActivity(activity);
        AkSDKConfig.sUid = AkSDKConfig.sNewUid = "u1";
        AkSDKConfig.sUserName = "player";
        // null stands for no role entered; a test that needs one sets it itself.
        AkSDKConfig.onEnterRoleInfo = null;
        role.setRoleId("r1");
        role.setRoleLevel(7);
        // AK_SERVER_URL has to give a host and an explicit port. With the empty default, the host
        // is null and the port -1, and InetSocketAddress throws, so startHost fails.
        URI url = URI.create(PlatformConfig.getInstance().getData("AK_SERVER_URL", ""));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        // The "/" context matches every path, so event logs, push polls and push reports all reach
        // this handler.
        server.createContext("/", exchange -> {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // JSONObject.put returns the same object, so the stored entry is the request body
                // plus "path", e.g. "/sdk/event_log".
                requests.add(request.put("path", exchange.getRequestURI().getPath()));
            } catch (JSONException e) {
                // A body that is not JSON makes the handler throw: the request is not recorded and
                // the exchange is not answered.
                throw new IOException(e);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The exact body length is given, so the response is not chunked.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, so the next test's server can bind the same port.
        server.stop(0);
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles first, so callbacks already posted to the main looper have run before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The assertion comes after the check, so a condition that holds at the deadline still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The requests to path, once count of them have arrived. */
    protected List<JSONObject> await(String path, int count) throws InterruptedException {
        // Waits for at least count requests, so the list can hold more, e.g. three when two were
        // asked for.
        await(() -> to(path).size() >= count);
        return to(path);
    }

    protected List<JSONObject> to(String path) {
        // optString gives "" for an entry without a path, so such an entry never matches.
        return requests.stream().filter(r -> path.equals(r.optString("path"))).collect(Collectors.toList());
    }

    /** The SDK event logs of that name, with their params, once count of them have arrived. */
    protected List<JSONObject> events(String name, int count) throws InterruptedException {
        // An entry is null when the event log was sent without params, because dkmHttp then leaves
        // "params" out of the body.
        await(() -> eventParams(name).size() >= count);
        return eventParams(name);
    }

    /** The "flag" params of the SDK event logs of that name, once count of them have arrived in any order. */
    protected Set<String> flags(String name, int count) throws InterruptedException {
        // The Set drops order and duplicates, e.g. flags 1, 1 and 0 give {"1", "0"}.
        return events(name, count).stream().map(p -> p.optString("flag")).collect(Collectors.toSet());
    }

    private List<JSONObject> eventParams(String name) {
        return to("/sdk/event_log").stream().filter(r -> name.equals(r.optString("event_name")))
                .map(r -> r.optJSONObject("params")).collect(Collectors.toList());
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    protected static void initAnswer(String json) throws JSONException {
        // Reaches only plug-ins already added to AkPublicPlugin, so tests call it after the
        // plug-in's init.
        AkPublicPlugin.getInstance().initSuccessData(new JSONObject(json));
    }

    /**
     * Name "gem" and description "gems" are what the toutiao test expects in its setPurchase log
     * line.
     */
    protected static AkPayParam pay(float price, String productId) {
        AkPayParam pay = new AkPayParam();
        pay.setPrice(price);
        pay.setProductId(productId);
        pay.setProductName("gem");
        pay.setProductDesc("gems");
        return pay;
    }
}
