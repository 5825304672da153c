/*
 * Checks HuaWeiSdkNew one feature per test under Robolectric. setUp gives each test a fresh
 * Activity from gameActivity, with onCreate and setWeixinParameter already called. Outcomes are
 * read from what Lua heard through the bridge's log (lastLua), from Intents started toward WeChat
 * in start order (sent), from toasts, and from the request ShadowPay records. Only the test
 * configured with ShadowPay chooses the billing answer; the others get HMSAgent.Pay's unpaid one.
 */
package com.gardabex.thirdpartylibrary;

import static com.gardabex.thirdpartylibrary.HuaWeiSdkNewExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.simcpux.wxConstants;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.Signature;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuaWeiSdkNewTest {

    // Billing as a test sets it: only the tests answer paid.
    @Implements(HMSAgent.Pay.class)
    public static class ShadowPay {
        /**
         * Stays 0 until the pay test sets codes that must send Lua nothing.
         */
        static int retCode;
        static PayResultInfo result = new PayResultInfo();
        static PayReq request;

        @Implementation
        protected static void pay(PayReq payReq, PayHandler handler) {
            request = payReq;
            handler.onResult(retCode, result);
        }
    }

    private Activity activity;
    private final HuaWeiSdkNew sdk = new HuaWeiSdkNew();

    @Before
    public void setUp() throws Exception {
        activity = gameActivity();
        sdk.onCreate(activity);
        sdk.setWeixinParameter(activity, "key", "wx1", "secret", "mch");
    }

    @Test
    public void startUpReadsManifestAndConnectsHms() {
        // onCreate reads these from the huawei_appid and huawei_cpid meta-data.
        assertEquals("app1 cp1", sdk.appId + " " + sdk.cpId);
        assertEquals("0", ShadowLog.getLogsForTag("HMS connect end:").get(0).msg);
    }

    @Test
    public void signInTellsLuaThePlayerAndNothingWithoutHuaweiId() throws Exception {
        sdk.otherSdkLogin();
        // Type 6 with code 0 is a Huawei sign-in; its data is a nested JSON string with
        // formatUserInfo's keys.
        JSONObject user = new JSONObject(lastLua(6, "0").getString("data"));
        assertEquals("Player One p42", user.getString("nickName") + " " + user.getString("userId"));
        ShadowLog.clear();
        // Without a Huawei ID, login answers -1 and Lua hears nothing; the clear keeps the earlier
        // sign-in from counting.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        sdk.otherSdkLogin();
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
    }

    @Test
    public void unpaidTellsLuaPayFailed() throws Exception {
        sdk.otherSdkPay(600, "gems", "order1", "", 7, 0);
        assertEquals("支付失败", lastLua(7, "-1").getString("data"));
    }

    @Test
    @Config(shadows = ShadowPay.class, instrumentedPackages = "com.huawei.android.hms.agent")
    public void payIsSignedInYuanAndPaidIsTrustedOnlyWithValidSign() throws Exception {
        ShadowPay.result.amount = "6.00";
        // PaySignUtil signs a result over its non-empty fields except sign, here only amount, so
        // this sign verifies against the meta-data's public key.
        ShadowPay.result.sign = sign("amount=6.00");
        sdk.otherSdkPay(600, "gems", "order1", "", 7, 0);
        PayReq req = ShadowPay.request;
        // 600 fen becomes "6.00"; the order goes in as requestId, cp1 as the merchant id and app1
        // as the application id.
        assertEquals("6.00 order1 cp1 app1", req.amount + " " + req.requestId + " " + req.merchantId + " " + req.applicationID);
        assertEquals(PaySignUtil.calculateSignString(req, base64(keys.getPrivate().getEncoded())), req.sign);
        assertEquals("支付成功", lastLua(7, "0").getString("data"));

        // The sign still covers "amount=6.00", so this result fails verification.
        ShadowPay.result.amount = "0.01";
        sdk.otherSdkPay(600, "gems", "order1", "", 7, 0);
        assertEquals("支付失败", lastLua(7, "-1").getString("data"));

        ShadowLog.clear();
        // Unlike the unpaid answer, these codes send Lua nothing.
        for (int code : new int[] {-1005, 30002, 30005}) {
            ShadowPay.retCode = code;
            sdk.otherSdkPay(600, "gems", "order1", "", 7, 0);
        }
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
    }

    @Test
    public void umengKeepsTheEventsOfASessionFromResumeToPause() throws Exception {
        // The name is unique per run, so a count of exactly one can't include rows from other
        // calls.
        String event = "level_up_" + System.nanoTime();
        sdk.onResume(activity);
        sdk.onEvent(activity, event);
        sdk.onPause(activity);
        assertTrue(await(() -> recorded(activity, event) == 1));
    }

    @Test
    public void weChatSetUpKeepsKeysAndNeedsWeChatInstalled() {
        assertEquals("key wx1 secret mch",
                wxConstants.API_KEY + " " + wxConstants.APP_ID + " " + wxConstants.APP_SECRET + " " + wxConstants.MCH_ID);
        assertTrue(sdk.supportedWeiXin());
        // With com.tencent.mm gone, the install check fails.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        assertFalse(sdk.supportedWeiXin());
    }

    @Test
    public void sharesGoToAFriendOnScene1ElseTheTimelineAndNeedAReadableImage() throws Exception {
        String image = writeImage(activity);
        sdk.shareAppToFriend(activity, "room=9", "Join", "Play with me", 1);
        // Scene 1 reaches WeChat as scene 0, a friend; extInfo arrives as an extra because
        // WXAPIFactory copies nested request fields into extras.
        assertEquals("room=9", sent(0).getStringExtra("extInfo"));
        sdk.shareTextToFriend(activity, "hello", 0);
        assertEquals("hello", sent(1).getStringExtra("text"));
        sdk.shareUrlToFriend(activity, "Site", "Look", "https://example.com/game", image, 2);
        // The 200-pixel-wide image arrives as a 100-pixel-wide thumbnail.
        assertEquals(100, thumbWidth(sent(1)));
        byte[] png = Files.readAllBytes(Paths.get(image));
        // Serves the same PNG on a free port, to show that images also load by URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            // The download must finish inside this call, since the server stops as soon as it
            // returns.
            sdk.shareImageToFriend(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", 1);
        } finally {
            server.stop(0);
        }
        assertEquals(100, thumbWidth(sent(0)));

        // Neither share with a missing image starts WeChat; each shows the cancel toast instead.
        sdk.shareImageToFriend(activity, "/no/such/image.png", 1);
        sdk.shareUrlToFriend(activity, "Site", "Look", "https://example.com/game", "/no/such/image.png", 1);
        assertEquals("初始化图片失败，分享已取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatLoginAsksForUserInfoAndItsAnswerReachesLuaAsLoginOrShare() throws Exception {
        sdk.weiXinLogin();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm snsapi_userinfo", sent.getPackage() + " " + sent.getStringExtra("scope"));
        // An answer carrying only a code counts as success; after a login request, Lua gets type 1
        // with the code as data.
        sdk.weXinLoginCallback(activity, new Intent().putExtra("code", "C0DE"));
        assertEquals("C0DE 微信登录成功", lastLua(1, "0").getString("data") + " " + lastLua(1, "0").getString("title"));
        assertTrue(activity.isFinishing());

        // The last request is now a share, so the same callback reports type 2 and passes errCode
        // -2 through as the code.
        sdk.shareTextToFriend(activity, "hello", 1);
        sdk.weXinLoginCallback(activity, new Intent().putExtra("errCode", -2));
        assertEquals("微信分享失败", lastLua(2, "-2").getString("title"));
    }

    @Test
    public void exitFinishesTheActivity() {
        sdk.exit();
        assertTrue(activity.isFinishing());
    }

    // The last thing Lua heard, checked against its type and code.
    private static JSONObject lastLua(int type, String code) throws Exception {
        List<ShadowLog.LogItem> heard = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
        // Messages read onSdkCallback(json); cutting after the first '(' and before the last
        // character leaves only the JSON.
        String msg = heard.get(heard.size() - 1).msg;
        JSONObject json = new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
        assertEquals(type + " " + code, json.getInt("type") + " " + json.getString("code"));
        return json;
    }

    // What was handed to WeChat, checked against its scene (0 = a friend, 1 = the timeline).
    private Intent sent(int scene) {
        // Intents come out in start order; when none is left this is null, and reading its scene
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(scene, intent.getIntExtra("scene", -1));
        return intent;
    }

    private static int thumbWidth(Intent sent) {
        byte[] thumb = sent.getByteArrayExtra("thumbData");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth();
    }

    private static String sign(String content) throws Exception {
        // Signs the way PaySignUtil does: SHA256withRSA with the meta-data's private key, then
        // Base64.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(content.getBytes("UTF-8"));
        return base64(signature.sign());
    }

}
