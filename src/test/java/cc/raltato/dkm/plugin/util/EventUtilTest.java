/*
 * Checks that EventUtil posts each event to /sdk/event_log with its name, its params, the user and
 * the current role, and that every upload ends in one "AkSDK" log line saying whether it
 * succeeded. The fake server, its status and answer, await and logs come from SdkHostCase.
 */
package cc.raltato.dkm.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cc.raltato.dkm.plugin.SdkHostCase;
import cc.sylerel.framework.AkSDKConfig;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

public class EventUtilTest extends SdkHostCase {

    @Test
    public void eventLogCarriesItsParamsTheUserAndTheRole() throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("flag", "1");
        EventUtil.uploadSDKEventLog("TeaAgent.init", params);
        // No role has been entered yet, so the log carries an empty role_id and role_level 0.
        JSONObject beforeRole = await("/sdk/event_log", 1).get(0);
        assertEquals("TeaAgent.init", beforeRole.getString("event_name"));
        assertEquals("1", beforeRole.getJSONObject("params").getString("flag"));
        assertEquals("u1", beforeRole.getString("user_id"));
        assertEquals("player", beforeRole.getString("user_name"));
        assertEquals("", beforeRole.getString("role_id"));
        assertEquals(0, beforeRole.getInt("role_level"));

        // Once onEnterRoleInfo is set, later logs take that role's id and level, here r1 and 7.
        AkSDKConfig.onEnterRoleInfo = role;
        EventUtil.trackEventForParam("GismSDK.createRole", null);
        JSONObject afterRole = await("/sdk/event_log", 2).get(1);
        assertEquals("r1", afterRole.getString("role_id"));
        assertEquals(7, afterRole.getInt("role_level"));
        // A null params map leaves the params key out entirely.
        assertFalse(afterRole.has("params"));
        // Log lines add up over the test, so both uploads together must give 2 success lines.
        await(() -> logs("AkSDK").stream().filter("数据上报成功"::equals).count() == 2);
    }

    @Test
    public void refusedStatusAnAnswerThatIsNotJsonOrNoServerEndInOnFail() throws Exception {
        // Three failures in turn: a 500 status, a 200 whose body is not JSON, and no server at
        // all. Each one adds one failure line, so the expected count climbs 1, 2, 3.
        status = 500;
        EventUtil.uploadSDKEventLog("refused", null);
        await(() -> logs("AkSDK").contains("数据上报失败"));

        status = 200;
        answer = "<html>ok</html>";
        EventUtil.uploadSDKEventLog("not json", null);
        await(() -> logs("AkSDK").stream().filter("数据上报失败"::equals).count() == 2);

        stopServer();
        EventUtil.uploadSDKEventLog("no server", null);
        await(() -> logs("AkSDK").stream().filter("数据上报失败"::equals).count() == 3);
        assertFalse(logs("AkSDK").contains("数据上报成功"));
    }
}
