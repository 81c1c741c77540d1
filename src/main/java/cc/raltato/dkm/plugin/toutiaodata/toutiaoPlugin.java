/*
 * Bridges the framework's statistics and plugin callbacks to the TeaAgent, AppLog and EventUtils
 * reporting APIs, gated by values persisted in the toutiaoConfig SharedPreferences.
 * initWithKeyAndChannelId only registers the plugin with AkPublicPlugin. The SDK itself is
 * initialized lazily by whichever of onCreate, onResume or onPause runs first, guarded by isInit.
 * initSuccessData stores a flag and a real-amount setting taken from a JSON object, and
 * initTouTiao and setGamePayment read them back. The flag in effect at initialization is therefore
 * whatever was stored before that first lifecycle call. isTeaAgentInit records whether TeaAgent
 * was actually started and gates the resume and pause forwarding.
 */
package cc.raltato.dkm.plugin.toutiaodata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.raltato.dkm.plugin.util.EventUtil;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class toutiaoPlugin extends IPublicPlugin implements IStatistics{
    /**
     * Set before the first initTouTiao call, so only the first of onCreate, onResume or onPause
     * initializes. It stays true even when the flag skips the SDK.
     */
    private boolean isInit = false;
    /**
     * True only after TeaAgent.init has been called; it stays false when the stored flag is "0".
     */
    private boolean isTeaAgentInit = false;
    private String mAid;
    private String mChannel;
    private String mAppId;
    private String mChannelId;

    public toutiaoPlugin(Activity context){
    }
    public toutiaoPlugin(){
    }

    @Override
    public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
        // Registration with AkPublicPlugin is the only work done here. The passed ids are just
        // stored, and the SDK waits for a lifecycle callback.
        AkPublicPlugin.getInstance().addPlugin(this);
        mAppId = appId;
        mChannelId = channelId;

        AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId");
    }

    /**
     * 根据保存的 flag 初始化头条 SDK，flag 为 "0" 时不初始化。
     */
    private void initTouTiao() {
        AKLogUtil.d("toutiaoPlugin:initTouTiao");

        // If getActivity returns null, the resulting exception is caught and the flag keeps its
        // default "1", so the SDK is still initialized.
        Activity activity = AkSDK.getInstance().getActivity();
        String flag = "1";
        try {
            SharedPreferences sp = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            flag = sp.getString("flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only "0" skips initialization. "2", which setGamePayment treats as no purchase
        // reporting, still starts TeaAgent here.
        if("0".equals(flag)) {
            // 初始化的时候，要上报 flag 的值。
            SortedMap<String, String> param = new TreeMap<>();
            param.put("flag", flag);
            EventUtil.uploadSDKEventLog("TeaAgent.init", param);

            AKLogUtil.d("toutiaoPlugin:initTouTiao -> flag: 0");
        } else {
            mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "0");
            mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
            AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid + ":" + mChannel);
            String name = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
            name = name.toLowerCase();
            // A non-numeric AK_TouTiaoID leaves aid at 0, as does the default "0"; the parse
            // failure is swallowed.
            int aid = 0;
            try {
                aid = Integer.parseInt(mAid);
            } catch (Exception e) {

            }

            String toutiaoDebug_param = PlatformConfig.getInstance().getData("TouTiao_DEBUG", "true");
            // Only the literal "true" turns debug on; an unset TouTiao_DEBUG counts as "true".
            boolean touTiaoDebug = "true".equals(toutiaoDebug_param);
            AppLog.setDebug(touTiaoDebug);
            Logger.setLogLevel(Log.VERBOSE);
            // name is the lowercased AK_GAME_PKG, so "Com.Game" is registered as "com.game".
            TeaAgent.init(TeaConfigBuilder.create(x.app()).setAppName(name).setChannel(mChannel).setAid(aid).createTeaConfig());
            isTeaAgentInit = true;

            // 初始化的时候，要上报 flag 的值。
            SortedMap<String, String> param = new TreeMap<>();
            param.put("aid", aid+"");
            param.put("mChannel", mChannel);
            param.put("name", name);
            param.put("flag", flag);
            // Reports the raw TouTiao_DEBUG string rather than the parsed boolean, so a value like
            // "TRUE" appears here while debug stays off.
            param.put("touTiaoDebug", PlatformConfig.getInstance().getData("TouTiao_DEBUG", "true"));

            EventUtil.uploadSDKEventLog("TeaAgent.init", param);
        }
    }

    @Override
    public void initSuccessData(JSONObject jsObj) {
        initSaveFlag(jsObj);
    }

    /**
     * A missing "data" object or missing keys fall back to flag "1" and realAmount "0", and these
     * defaults are still saved. If a JSON read or the preferences access throws, defaults are
     * written only when sp was already obtained. An exception before that point, such as a
     * non-object "data" or a null js, leaves the stored values untouched.
     */
    private void initSaveFlag(JSONObject js){
        String flag = "1";
        String realAmount = "0";
        SharedPreferences sp = null;
        try {
            JSONObject dataJs;
            if(js.has("data")) {
                dataJs = js.getJSONObject("data");
            } else {
                dataJs = new JSONObject();
            }
            if(dataJs.has("is_toutiao_sdk")){
                flag = dataJs.getString("is_toutiao_sdk");
            }else{
                flag = "1";
            }
            if(dataJs.has("toutiao_real_amount")) {
                realAmount = dataJs.getString("toutiao_real_amount");
            } else {
                realAmount = "0";
            }
            // Values are stored as strings; setGamePayment compares them against "2", "0" and "1"
            // literally.
            sp = AkSDK.getInstance().getActivity().getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            AKLogUtil.e("toutiaoPlugin:"+js.toString());
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("flag", flag);
            edit.putString("realAmount", realAmount);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
            if(sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("flag", "1");
                edit.putString("realAmount", "0");
                edit.apply();
            }
        }

        // Logs the local values, which after an early exception may differ from what is stored.
        Log.e("toutiao","is_toutiao_sdk的值为："+flag + ", realAmount" + realAmount);
    }

    @Override
    public void setRegisterWithAccountID(String accountId) {
        // accountId is not passed to the SDK; registration is reported with a fixed method label
        // and success set to true.
        EventUtils.setRegister("官方sdk", true);
        AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:"+accountId);

    }

    @Override
    public void setLoginSuccessBusiness(String accountId) {
        EventUtils.setLogin("官方sdk", true);
        // TeaAgent receives the account id as its user id only on login, not on registration.
        TeaAgent.setUserUniqueID(accountId);
        AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:"+accountId);

    }

    /**
     * setPaymentStart, setPayment and setGamePaymentStart only log; purchases reach the SDK solely
     * through setGamePayment.
     */
    @Override
    public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);

    }

    @Override
    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        AKLogUtil.d("toutiaoPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        AKLogUtil.d("toutiaoPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);

    }

    /**
     * 1. 充值上报。
     * 2. 充值上报，需要根据调用初始化的时候返回的 flag 的值，判断是否要上报充值。
     */
    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {

        String flag = "1";
        String realAmount = "0";
        Activity activity = AkSDK.getInstance().getActivity();
        try {
            // If getActivity returns null, the exception is caught and the defaults apply, so flag
            // "1" reports the purchase.
            SharedPreferences sp = activity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
            flag = sp.getString("flag", "1");
            realAmount = sp.getString("realAmount", "0");
        } catch (Exception e){
            e.printStackTrace();
        }

        // Flag "2" suppresses purchase reporting but still logs the decision; so does "0", for
        // which initTouTiao skips the SDK.
        if("2".equals(flag) || "0".equals(flag)) {
            AKLogUtil.e("toutiaoPlugin:setPayment -> flag: " + flag + "  不开启充值上报。");
            SortedMap<String, String> param = new TreeMap<>();
            param.put("flag", flag);
            param.put("realAmount", realAmount);
            EventUtil.uploadSDKEventLog("toutiao_setGamePayment", param);

        } else {
            // The reported price is 6 unless realAmount is "1". In that case it is the pay price
            // cast to int, which truncates, so 6.99 becomes 6 and 30.0 becomes 30. currencyAmount
            // is never used for the price.
            int price = 6;
            if("1".equals(realAmount)) {
                price = (int)payParam.getPrice();
            }
            // Quantity is always 1 and success is always true. payParam must be non-null, and the
            // method label matches the one used for the register and login reports.
            EventUtils.setPurchase(payParam.getProductDesc(), payParam.getProductName(), payParam.getProductId(), 1, "官方sdk", currencyType, true, price);

            SortedMap<String, String> param = new TreeMap<>();
            param.put("price", ""+price);
            param.put("flag", flag);
            param.put("realAmount", realAmount);
            EventUtil.uploadSDKEventLog("toutiao_setGamePayment", param);

            AKLogUtil.d("toutiaoPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
        }
    }

    /**
     * 1. 只上报角色创建，和等级里程碑。
     */
    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        AKLogUtil.d("toutiaoPlugin:setGameEvent:"+eventName);

        if("createRole".equals(eventName)) {
            JSONObject param = new JSONObject();
            // If put fails, the event is still sent with an empty object.
            try {
                param.put("gamerole_id", roleParam.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogNewUtils.onEventV3("create_gamerole", param);
        }
        else if ("roleUpLevel".equals(eventName)) {
            // Any other event name is only logged.
            EventUtils.setUpdateLevel(roleParam.getRoleLevel());
        }
    }

    @Override
    public void setEvent(String eventName){
        // Only logs; generic events are not forwarded, only the two role events handled in
        // setGameEvent.
        AKLogUtil.d("toutiaoPlugin:setEvent");
    }

    @Override
    public void exitSdk() {
        AKLogUtil.d("toutiaoPlugin:exitSdk:");
    }

    /**
     * 需要在初始化之后，再做激活上报。
     */
    @Override
    public void onResume() {
        if (!isInit){
            AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
            isInit = true;
            initTouTiao();
        }
        // Runs on every resume once the SDK is initialized, so activation is reported only once
        // the SDK is configured.
        if (isTeaAgentInit) {
            TeaAgent.onResume(AkSDK.getInstance().getActivity());
        }
    }
    @Override
    public void onStop() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialization happens here when onCreate is delivered; TeaAgent.onResume is left to
        // onResume.
        if (!isInit){
            AKLogUtil.d("toutiaoPlugin:onCreate -> initTouTiao");
            isInit = true;
            initTouTiao();
        }
    }

    @Override
    public void onStart() {
        
    }

    @Override
    public void onPause() {
        // 防止 onCreate 不执行造成的初始化问题。
        // 需要在onCreate的下一个生命周期里，执行初始化逻辑。
		if (!isInit){
			isInit = true;
			initTouTiao();
            AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
		}
        // Skipped when the flag was "0", since TeaAgent was never started.
        if (isTeaAgentInit) {
            TeaAgent.onPause(AkSDK.getInstance().getActivity());
        }
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void onRestart() {
        
    }
		/**
		 * The login and register hooks report nothing in this plugin.
		 */
		@Override
	public void onLoginInter(String info) {
	}
		@Override
	public void onLoginBtn(String info) {
	}
		@Override
	public void onRegisterInter(String info) {
	}
		@Override
	public void onRegisterBtn(String info) {
	}

}
