/*
 * Contract through which a game Activity drives one channel SDK: it forwards the Activity
 * lifecycle, new intents and activity results, and asks for sign-in, account switching, payment,
 * analytics events, exit, and WeChat login, payment and sharing. Outcomes reach the game as JSON
 * through Utils.callLua rather than as return values. The tests call onCreate first, and exit,
 * which takes no Activity, then finishes the Activity passed there.
 */
package com.gardabex.thirdpartylibrary;

import android.app.Activity;
import android.content.Intent;

// 游戏的Activity通过这个接口调用各渠道SDK
public interface OtherSdkInterface {

    void onCreate(Activity context);

    void onResume(Activity context);

    void onPause(Activity context);

    void onEvent(Activity context, String eventName);

    void aliPay(Activity context, float money, String shopName, String order, String notifyUrl);

    void weiXinPay(Activity context, int money, String shopName, String outTradNo, String notifyUrl);

    void weiXinLogin();

    void setWeixinParameter(Activity context, String apiKey, String appId, String appSecret, String mchId);

    boolean supportedWeiXin();

    /**
     * In every share method, scene 1 sends to a WeChat friend and any other value goes to the
     * timeline, as the tests check.
     */
    void shareAppToFriend(Activity context, String extInfo, String title, String description, int scene);

    void shareImageToFriend(Activity context, String imgPath, int scene);

    void shareTextToFriend(Activity context, String text, int scene);

    void shareUrlToFriend(Activity context, String title, String description, String url, String imgPath, int scene);

    void weiXinPayCallback(Activity context);

    void weXinLoginCallback(Activity context, Intent intent);

    void otherSdkLogin();

    void onStart();

    void onStop();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent data);

    /**
     * money is in fen: 600 reaches Huawei billing as the amount "6.00".
     */
    void otherSdkPay(int money, String shopName, String order, String notifyUrl, int userId, int payType);

    void otherSdkSwitchAccount();

    void onDestroy(Activity context);

    void handleIntent(Intent intent);

    void exit();
}
