/*
 * The hooks a statistics plug-in implements. The host example and the tests call
 * initWithKeyAndChannelId first and then the others, all on the main thread.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

/**
 * A statistics plug-in: the SDK forwards its init, account, payment, game-event and lifecycle
 * hooks to every loaded plug-in.
 */
public interface IStatistics {
    void initWithKeyAndChannelId(Context act, String appId, String channelId);

    void setRegisterWithAccountID(String accountId);

    void setLoginSuccessBusiness(String accountId);

    void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount);

    void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount);

    /**
     * The game payment hooks take the role and product along with the transaction, payment type,
     * currency, real amount, virtual-coin amount and the item's name and count.
     */
    void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionId, String paymentType, String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount);

    void setGameEvent(AkRoleParam roleParam, String eventName);

    void setEvent(String eventName);

    void exitSdk();

    void onResume();

    void onStop();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onDestroy();

    void onRestart();

    /**
     * The four login and register step hooks; the tests expect reyunPlugin to send them to its
     * event slots 1 to 4, in this order.
     */
    void onLoginInter(String info);

    void onLoginBtn(String info);

    void onRegisterInter(String info);

    void onRegisterBtn(String info);
}
