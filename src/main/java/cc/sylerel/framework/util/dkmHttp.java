package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.bean.AkRoleParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the SDK server under the AK_SERVER_URL setting. Each POSTs its arguments as a JSON
 * object off the main thread, then calls back on the main thread: onSuccess with the answer's JSON
 * object, or onFail on a network error, an error status or an answer that is not JSON; then
 * onComplete.
 */
public class dkmHttp {
    /**
     * Calls come on the main thread: exactly one of onSuccess or onFail, then onComplete. This
     * class never calls onMessage.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject paramJSONObject);

        void onFail(JSONObject paramJSONObject);

        void onMessage(String info);

        void onComplete();
    }

    /**
     * Reports one SDK event with its params (null for none), the user and the role.
     */
    public static void SdkEventLogForParam(SortedMap<String, String> sdkParam, AkRoleParam role, String logType, String logDesc,
                                           String eventName, String userId, String userName, HttpCallback callback) {
        // Adds log_type, log_desc and event_name to the body. The tests find events by event_name
        // and read their params.
        post("/sdk/event_log", sdkParam, role, userId, userName, callback,
                "log_type", logType, "log_desc", logDesc, "event_name", eventName);
    }

    /**
     * Polls the push server; the answer carries "push" and "pushOffline".
     */
    public static void SdkPushOnline(SortedMap<String, String> sdkParam, AkRoleParam role, String userId, String userName,
                                     HttpCallback callback) {
        post("/sdk/push_online", sdkParam, role, userId, userName, callback);
    }

    /**
     * Reports a push message as delivered; role may be null for none.
     */
    public static void SdkPush(SortedMap<String, String> sdkParam, String userId, String userName, AkRoleParam role,
                               HttpCallback callback) {
        post("/sdk/push_report", sdkParam, role, userId, userName, callback);
    }

    /**
     * fields: further names and values of the body, in pairs.
     */
    private static void post(String path, SortedMap<String, String> sdkParam, AkRoleParam role, String userId,
                             String userName, HttpCallback callback, String... fields) {
        // The setting is read at call time. With the setting missing, the URL is only the path;
        // new URL then rejects it and the call ends in onFail.
        String url = PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path;
        // A new thread per call with no limit. Answers can arrive in a different order from the
        // calls.
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                if (sdkParam != null) {
                    // With null sdkParam, "params" is left out of the body rather than sent as
                    // null.
                    body.put("params", new JSONObject(sdkParam));
                }
                // JSONObject.put with a null value removes the key, so a null user id or name is
                // simply absent from the body.
                body.put("user_id", userId);
                body.put("user_name", userName);
                if (role != null) {
                    body.put("role_id", role.getRoleId());
                    body.put("role_level", role.getRoleLevel());
                }
                // fields must come in name/value pairs. An odd count throws
                // ArrayIndexOutOfBoundsException, which ends in onFail.
                for (int i = 0; i < fields.length; i += 2) {
                    body.put(fields[i], fields[i + 1]);
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // A server that never answers ends in onFail once these 10 s timeouts run out.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Writing a body with output enabled makes HttpURLConnection send a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                String answer;
                // Throws on an error status (400 and above).
                try (InputStream in = conn.getInputStream()) {
                    answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // An answer that is not a JSON object, for example empty text or an array, throws
                // here and goes to onFail.
                JSONObject result = new JSONObject(answer);
                // The result is built on this thread. Both callbacks then run together on the main
                // thread, in order.
                onMain(() -> {
                    callback.onSuccess(result);
                    callback.onComplete();
                });
            } catch (Exception e) {
                // Catches everything, including a JSONException from building the body.
                AKLogUtil.e("dkmHttp: " + e);
                JSONObject error = new JSONObject();
                try {
                    // e's toString gives class and message, e.g. "java.net.ConnectException:
                    // Connection refused".
                    error.put("msg", String.valueOf(e));
                } catch (JSONException ignored) {
                }
                onMain(() -> {
                    callback.onFail(error);
                    callback.onComplete();
                });
            }
        }).start();
    }

    private static void onMain(Runnable r) {
        // Needs a main looper. Under Robolectric these posts run only when the looper is idled, as
        // await and HostExample do.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
