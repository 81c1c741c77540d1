/*
 * Sends named SDK events with a sorted parameter map to the framework's event-log HTTP endpoint
 * via dkmHttp.SdkEventLogForParam, adding the current user id, user name and entered-role info
 * from AkSDKConfig. Both methods build the same request with category "event" and an empty second
 * field. The only difference is the log level their callbacks use to report success or failure.
 */
package cc.raltato.dkm.plugin.util;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.util.SortedMap;

import org.json.JSONObject;

public class EventUtil {
    public EventUtil() {
    }

    /**
     * Same request as uploadSDKEventLog, but its callbacks log with AKLogUtil.e.
     */
    public static void trackEventForParam(String eventName, SortedMap<String, String> sdkParam) {
        String user_id = "";
        String user_name = "";
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no entered role yet, an empty AkRoleParam is sent so the request always has a role
        // object.
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }
        // The result is only logged; failures are not retried or reported back to the caller.
        dkmHttp.SdkEventLogForParam(sdkParam,roleparam,"event","",eventName,user_id, user_name,new dkmHttp.HttpCallback(){
            @Override
            public void onSuccess(JSONObject paramJSONObject) {
                AKLogUtil.e("数据上报成功");
            }

            @Override
            public void onFail(JSONObject paramJSONObject) {
                AKLogUtil.e( "数据上报失败");
            }

            @Override
            public void onMessage(String info) {}

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Used by ucPlugin for every mirrored Gism call; sdkParam may be null, as for createRole.
     */
    public static void uploadSDKEventLog(String eventName,  SortedMap<String, String> sdkParam) {
        String user_id = "";
        String user_name = "";
        try {
            user_id = AkSDKConfig.sNewUid;
            user_name = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AkRoleParam roleparam = AkSDKConfig.onEnterRoleInfo;
        if (AkSDKConfig.onEnterRoleInfo == null) {
            roleparam = new AkRoleParam();
        }
        dkmHttp.SdkEventLogForParam(sdkParam,roleparam,"event","",eventName,user_id, user_name,new dkmHttp.HttpCallback(){
            @Override
            public void onSuccess(JSONObject paramJSONObject) {
                AKLogUtil.d("数据上报成功");
            }

            @Override
            public void onFail(JSONObject paramJSONObject) {
                AKLogUtil.d( "数据上报失败");
            }

            @Override
            public void onMessage(String info) {}
            @Override
            public void onComplete() {}
        });
    }

}
