/*
 * Forwards game analytics events (SDK init, registration, payment, role creation and level-up) to
 * GismSDK and mirrors each forwarded call as an event log through EventUtil. A string flag kept in
 * the "ucPluginConfig" preferences controls the behaviour: the framework's init response writes it
 * through publicPlugin, initWithKeyAndChannelId reads it to decide whether to start GismSDK, and
 * setGamePayment reads it to decide whether to report payments. "0" skips SDK init, "2" skips
 * payment reporting, and any other value, including the default "1", enables both. The Gism event
 * methods assume init has run in the main process.
 */
package cc.raltato.dkm.plugin.ucdata;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.raltato.dkm.plugin.util.EventUtil;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ucPlugin implements IStatistics {

	public ucPlugin(Activity context) {
	}
	public ucPlugin() {
	}

	/**
	 * Listener registered with AkPublicPlugin; it takes the "is_uc_sdk" field from the response's
	 * "data" object and stores it as the preference "flag".
	 */
	private IPublicPlugin publicPlugin = new IPublicPlugin(){
		@Override
		public void initSuccessData(JSONObject jsObj) {
			super.initSuccessData(jsObj);
			AKLogUtil.d("ucPlugin:initSuccessData");
			String flag = "1";
			SharedPreferences sp = null;
			try {
				sp = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE);
				JSONObject dataJs;
				// A response without "data" falls through to an empty object, so the flag ends up
				// as "1".
				if (jsObj.has("data")) {
					dataJs = jsObj.getJSONObject("data");
				} else {
					dataJs = new JSONObject();
				}

				if (dataJs.has("is_uc_sdk")) {
					flag = dataJs.getString("is_uc_sdk");
				}else{
					flag = "1";
				}

				AKLogUtil.e("ucPlugin:" + jsObj.toString());

				// apply() updates the in-memory preferences at once and writes the file later, so
				// pay calls in this run see the value; init reads it on the next launch.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("flag", flag);
				edit.apply();
			} catch (Exception e) {
				e.printStackTrace();
				if (sp != null) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("flag", "1");
					edit.apply();
				}
			}
			AKLogUtil.e("ucPlugin:is_uc_sdk的值为：" + flag);
		}
	};

	private String mAppId;
	private String mChannelId;

	
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		// Registering here means the flag read just below comes from what an earlier response
		// stored, not from this run's response.
		AkPublicPlugin.getInstance().addPlugin(publicPlugin);
		String flag = "1";
		try {
			// A failed read keeps the default "1", so the SDK is initialised.
			flag = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE).getString("flag", "1");
		} catch (Exception e) {
		}
		// Flag "0" skips GismSDK.init entirely and only logs the skip.
		if ("0".equals(flag)){
			AKLogUtil.d("ucPlugin:init -> flag: 0");
			SortedMap<String, String> sdkParam = new TreeMap<>();
			sdkParam.put("flag", flag);
			EventUtil.uploadSDKEventLog("GismSDK.init",sdkParam);
		}else {
			int pID = android.os.Process.myPid();
			String processAppName = getAppName(pID);
			// 只在以包名命名的主进程中初始化SDK，其他进程直接返回
			if (processAppName == null ||
					!processAppName.equalsIgnoreCase(x.app().getPackageName())) {
				return;
			}
			// "0" is the fallback when the id is absent from PlatformConfig and is treated as
			// unconfigured below.
			mAppId = PlatformConfig.getInstance().getData("AK_UC_SDK_ID", "0");
			mChannelId = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
			// With no app id the SDK is not started; the log entry carries flag "-1" to mark this
			// case.
			if ("0".equals(mAppId)) {
				AKLogUtil.e("ucPlugin:init -> appId的值为0;");
				SortedMap<String, String> sdkParam = new TreeMap<>();
				sdkParam.put("mAppId", mAppId);
				sdkParam.put("mChannelId", mChannelId);
				sdkParam.put("flag", "-1");
				EventUtil.uploadSDKEventLog("GismSDK.init",sdkParam);
			} else {
				AKLogUtil.d("ucPlugin:initWithKeyAndChannelId:" + mAppId + ":" + mChannelId);
				String name = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");
				// The configured package name is passed to GismConfig in lower case, e.g.
				// "Com.Game.App" becomes "com.game.app".
				name = name.toLowerCase();
				try {
					// Sets the static field "a" of that class to true through reflection; any
					// failure is only printed and init still goes ahead.
					Class<?> clazz = Class.forName("com.gism.tool.b");
					Field mField = clazz.getDeclaredField("a");
					mField.setAccessible(true);
					mField.set(null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				GismSDK.init(GismConfig.newBuilder(x.app())
						.appID(mAppId) // 将会的到的AppId

						.appName(name) //游戏包

						.appChannel(mChannelId) // 渠道号 按照统一规则填写

						.build());
				SortedMap<String, String> sdkParam = new TreeMap<>();
				sdkParam.put("mAppId", mAppId);
				sdkParam.put("name", name);
				sdkParam.put("mChannelId", mChannelId);
				sdkParam.put("flag", flag);
				EventUtil.uploadSDKEventLog("GismSDK.init",sdkParam);
			}
		}
	}

	/**
	 * Finds the name of the running process whose pid matches, walking the list from
	 * ActivityManager.getRunningAppProcesses().
	 */
	private String getAppName(int pID) {
		String processName = "";
		ActivityManager actManager = (ActivityManager) x.app().getSystemService
				(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		// Returns "" when no process matches, which the caller treats as not being the main
		// process.
		return processName;
	}
	
	@Override
	public void setRegisterWithAccountID(String accountId) {
		// The register event is always sent as successful; accountId goes only to the event log
		// and debug log, not to GismSDK.
		GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
		.isRegisterSuccess(true)    // 设置注册成功与否, 必须设置
		.registerType("官方sdk") // 设置注册类型, 如: 微信, 可不设置
		.build());
		SortedMap<String, String> sdkParam = new TreeMap<>();
		sdkParam.put("accountId", accountId);
		EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent",sdkParam);
		AKLogUtil.d("ucPlugin:setRegisterWithAccountID:" + accountId);
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		AKLogUtil.d("ucPlugin:setLoginSuccessBusiness:" + accountId);
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType,
	                            String currencyType, float currencyAmount) {
		AKLogUtil.d("ucPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setPayment(String transactionId, String paymentType,
	                       String currencyType, float currencyAmount) {
		AKLogUtil.d("ucPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam  payParam, String transactionId, String paymentType,
			String currencyType, float currencyAmount, float virtualCoinAmount,
			String iapName, int iapAmount) {
		AKLogUtil.d("ucPlugin:setGamePaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType,
	                           String currencyType, float currencyAmount, float virtualCoinAmount,
	                           String iapName, int iapAmount) {
		String flag ;
		try {
			// Read on each payment so that a flag applied during this run takes effect at once.
			flag = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE).getString("flag", "1");
		} catch (Exception e) {
			e.printStackTrace();
			flag = "1";
		}
		// Flag "2" sends nothing to GismSDK but still uploads the event log.
		if ("2".equals(flag)) {
			AKLogUtil.d("ucPlugin:setPayment -> flag: 2  不开启充值上报。");
			SortedMap<String, String> sdkParam = new TreeMap<>();
			sdkParam.put("payAmount", "6");
			sdkParam.put("flag", flag);
			EventUtil.uploadSDKEventLog("GismSDK.onPayEvent",sdkParam);
		}else{
			// contentID stays 0 when the product id is not a plain long, e.g. "1001" gives 1001
			// but "gold_60" gives 0.
			long contentID = 0;
			try{
				contentID = Long.parseLong(payParam.getProductId());
			}catch (Exception e){
			}
			GismSDK.onEvent(GismEventBuilder.onPayEvent()
					.isPaySuccess(true)
					.payAmount(6.0f)    // 付费是浮点类型,必须填,是金额的浮点类型
					.contentName(payParam.getProductName()) // 付费商品名，非必须填
					.contentID(contentID) // 商品ID，为长整型，非必须填，游戏内的内容id
					.contentNum(1) // 商品数量，为整型，非必须填
					.payChannelName("官方sdk")    // 支付渠道名称
					.moneyType(currencyType) // 货币类型
					.build());
			SortedMap<String, String> sdkParam = new TreeMap<>();
			sdkParam.put("payAmount", "6");
			sdkParam.put("flag", flag);
			EventUtil.uploadSDKEventLog("GismSDK.onPayEvent",sdkParam);
			AKLogUtil.d("ucPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
		}
	}

	@Override
	public void setGameEvent(AkRoleParam role, String eventname) {
		AKLogUtil.d("ucPlugin:setGameEvent:" +  eventname);
		// Only "createRole" and "roleUpLevel" reach GismSDK; any other name is just logged.
		if ("createRole".equals(eventname)){
			GismSDK.onEvent(GismEventBuilder.onRoleEVent()
					.build());
			// createRole has no extra parameters, so the event log gets a null map.
			EventUtil.uploadSDKEventLog("GismSDK.createRole",null);
		}else if ("roleUpLevel".equals(eventname)){
			GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
					.level(role.getRoleLevel()) // 要打印的等级，为整型
					.build());
			SortedMap<String, String> sdkParam = new TreeMap<>();
			sdkParam.put("level", "" + role.getRoleLevel());
			EventUtil.uploadSDKEventLog("GismSDK.roleUpLevel",sdkParam);
		}
	}

	@Override
	public void setEvent(String eventname) {
		AKLogUtil.d("ucPlugin:setEvent");
	}

	/**
	 * This and the lifecycle callbacks below only write debug logs.
	 */
	@Override
	public void exitSdk() {
		AKLogUtil.d("ucPlugin:exitSdk:");
	}

	@Override
	public void onResume() {
		AKLogUtil.d("ucPlugin:onResume:");
	}

	@Override
	public void onStop() {
		AKLogUtil.d("ucPlugin:onStop:");
	}

	/**
	 * Login and register UI hooks do nothing in this plugin.
	 */
	@Override
	public void onLoginInter(String str) {
	}

	@Override
	public void onLoginBtn(String str) {
	}

	@Override
	public void onRegisterInter(String str) {
	}

	@Override
	public void onRegisterBtn(String str) {
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		AKLogUtil.d("ucPlugin:onCreate:");
	}
	@Override
	public void onStart() {
		AKLogUtil.d("ucPlugin:onStart:");
	}
	@Override
	public void onPause() {
		AKLogUtil.d("ucPlugin:onPause:");
	}
	@Override
	public void onDestroy() {
		AKLogUtil.d("ucPlugin:onDestroy:");
	}
	@Override
	public void onRestart() {
		AKLogUtil.d("ucPlugin:onRestart:");
	}

}
