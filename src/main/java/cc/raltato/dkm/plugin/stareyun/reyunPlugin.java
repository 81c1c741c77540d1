/*
 * Forwards statistics calls from the framework's IStatistics interface to the static ReYunTrack
 * API, logging each forwarded call through AKLogUtil. Initialization takes its key and channel
 * from PlatformConfig. The role-level payment and game-event methods only log and make no tracking
 * call. Generic event names are translated to numbered event names before sending, while the four
 * login and register hooks send fixed numbered events directly. Activity lifecycle callbacks are
 * accepted but do nothing.
 */
package cc.raltato.dkm.plugin.stareyun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import com.reyun.sdk.ReYunTrack;

public class reyunPlugin implements IStatistics{
	private boolean isActive = true;
	
	/**
	 * The activity argument is not stored, so construction needs no context.
	 */
	public reyunPlugin(Activity context){
	}
	public reyunPlugin(){
	}
	@Override
	public void initWithKeyAndChannelId(Context act, String appId, String channelId) {
		// The appId and channelId parameters are ignored. The key and channel come from
		// PlatformConfig instead, with an empty key or a "_default_" channel when unset.
		String stareYunId = PlatformConfig.getInstance().getData("AK_STAID","");
		String channel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID","_default_");
		ReYunTrack.initWithKeyAndChannelId(act, stareYunId, channel);
		AKLogUtil.d("reyunPlugin:initWithKeyAndChannelId:"+stareYunId+":"+channel);
	}

	@Override
	public void setRegisterWithAccountID(String accountId) {
		ReYunTrack.setRegisterWithAccountID(accountId);
		AKLogUtil.d("reyunPlugin:setRegisterWithAccountID:"+accountId);
		
	}

	@Override
	public void setLoginSuccessBusiness(String accountId) {
		ReYunTrack.setLoginSuccessBusiness(accountId);
		AKLogUtil.d("reyunPlugin:setLoginSuccessBusiness:"+accountId);
	}

	@Override
	public void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		ReYunTrack.setPaymentStart(transactionId, paymentType, currencyType, currencyAmount);
		AKLogUtil.d("reyunPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setPayment(String transactionId, String paymentType,String currencyType, float currencyAmount) {
		ReYunTrack.setPayment(transactionId, paymentType, currencyType, currencyAmount);
		AKLogUtil.d("reyunPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
		
	}

	/**
	 * Only logs; neither the role and pay objects nor the amounts reach ReYunTrack.
	 */
	@Override
	public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType,float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		AKLogUtil.d("reyunPlugin:setGamePaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);

	}

	@Override
	public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
		AKLogUtil.d("reyunPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setGameEvent(AkRoleParam roleParam, String eventName) {
		// roleParam 不用管
		AKLogUtil.d("reyunPlugin:setEvent:"+eventName);

	}
	
	@Override
	public void setEvent(String eventName){
		// Any name other than the three matched below falls back to event_4. For example,
		// "enterGame" becomes event_2 and "levelUp" stays event_4. eventName must be non-null,
		// since equals is called on it.
		String reyunEventName = "event_4";
		if (eventName.equals("createRole")){
			reyunEventName = "event_1";
		}

		if (eventName.equals("enterGame")){
			reyunEventName = "event_2";
		}

		if (eventName.equals("roleUpLevel")){
			reyunEventName = "event_3";
		}

		ReYunTrack.setEvent(reyunEventName);
		
		AKLogUtil.d("reyunPlugin:setEvent:"+reyunEventName);
	}
	
	@Override
	public void exitSdk() {
		ReYunTrack.exitSdk();
		AKLogUtil.d("reyunPlugin:exitSdk:");
	}

	/**
	 * The lifecycle callbacks below are empty, so ReYunTrack receives no resume or pause
	 * notifications from this plugin.
	 */
	@Override
	public void onResume() {
		
	}
	@Override
	public void onStop() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onRestart() {
		
	}
		/**
		 * Sends its fixed event name as is, without the translation that setEvent applies; the
		 * info string is not used.
		 */
		@Override
	public void onLoginInter(String info) {
		ReYunTrack.setEvent("event_1");
	}
		@Override
	public void onLoginBtn(String info) {
		ReYunTrack.setEvent("event_2");		
	}
		@Override
	public void onRegisterInter(String info) {
		ReYunTrack.setEvent("event_3");	
	}
		@Override
	public void onRegisterBtn(String info) {
		ReYunTrack.setEvent("event_4");	
	}

}
