/*
 * Connects a game activity to Huawei HMS for login, payment and a floating window, to the Umeng
 * game SDK for analytics, and to the WeChat SDK for login and sharing, and reports results back as
 * strings sent through Utils.callLua. onCreate must run first: it stores the activity and reads
 * the app id, merchant id and signing keys from manifest meta-data, which createPayReq and SDKPay
 * then use. WeChat calls need setWeixinParameter first, because it builds the static api used by
 * every WeChat request. Before each WeChat request, Utils.WX_ACTION_TYPE is set to 1 for login or
 * 2 for sharing, and weXinLoginCallback reads it later to label the response.
 */
package com.gardabex.thirdpartylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.regex.Pattern;

import net.sourceforge.simcpux.Util;
import net.sourceforge.simcpux.wxConstants;

public class HuaWeiSdkNew implements OtherSdkInterface {

    /**
     * Thumbnail width in pixels; the height is derived from it so the image keeps its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Shared by all instances and null until setWeixinParameter runs; supportedWeiXin tests for
     * null, but the login and share methods call it directly.
     */
    private static IWXAPI api = null;

    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;
    protected String mAccessToken = null;// 本地持有的accessToken

    /**
     * Filled by onCreate from meta-data: the private key signs each PayReq in createPayReq, and
     * the public key verifies the signed result in SDKPay.
     */
    public String pay_priv_key = "";
    public String pay_pub_key = "";

    public String appId = "";
    public String cpId = "";

    String TAG = "HuaWeiTest";
    Set<String> unCheckPayRequestId = null;
    /**
     * Stored by onCreate and finished by exit, so exit depends on onCreate having run.
     */
    private Activity mActivity;

    private static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";

    /**
     * Gives false for a null context, so callers get portrait behaviour rather than an exception.
     */
    protected boolean getLandscape(Context ctx) {
        return ctx != null
                && ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(final Activity context) {
        mActivity = context;
        try {
            // GET_META_DATA is required here, because without that flag metaData is not filled in.
            ApplicationInfo ai = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            this.appId = ai.metaData.getString("huawei_appid");
            this.cpId = ai.metaData.getString("huawei_cpid");
            this.pay_pub_key = ai.metaData.getString("huawei_publickey");
            this.pay_priv_key = ai.metaData.getString("huawei_privatekey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 初始化联运SDK
        UMGameAgent.init(context);

        // 设置统计场景为游戏
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
        // 初始化 HMSAgent
        HMSAgent.init(context);
        // 连接华为移动服务
        HMSAgent.connect(context, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                // The connect result is only logged; no later call waits for it or checks it.
                Log.e("HMS connect end:", String.valueOf(rst));
            }
        });

        // 检测华为移动服务版本更新
        HMSAgent.checkUpdate(context, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {

            }
        });

    }

    /**
     * Starts HMS game login and, on success, sends the player to Lua as record type 6; a failure
     * is only logged, so Lua receives nothing.
     */
    private void login() {
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int retCode, GameUserData userData) {
                // Both checks are needed: a zero code that comes with null userData is treated as
                // a failure.
                if (retCode == 0 && userData != null) {
                    Log.e(TAG, "Success!!retCode=" + retCode);
                    //登录成功
                    String userStr = Utils.formatUserInfo(userData.getDisplayName(), userData.getPlayerId(), userData.getDisplayName(), 1, "",
                            userData.getPlayerId());
                    // The display name and player id go into userStr twice each, and the status
                    // field "0" marks success.
                    String str = Utils.formatData(6,userStr, "HWSDK登录","登录成功","0");
                    Utils.callLua(str);
                    userData.getIsAuth().intValue();
                } else {
                    Log.e(TAG, "fail!!retCode=" + retCode);
                }
            }

            // An account switch reported by HMS simply starts a new login with a new handler.
            @Override
            public void onChange() {
                // 切换帐号
               login();
            }
        }, 1);
    }

    /**
     * Builds and signs a request, opens HMS payment, and reports to Lua as record type 7 with
     * status "0" for success or "-1" for failure.
     */
    public void SDKPay(int money, String shopName,String order) {
        PayReq payReq = createPayReq( money, shopName,order);
        Log.e(TAG, "" + payReq);
        HMSAgent.Pay.pay(payReq, new PayHandler() {
            @Override
            public void onResult(int retCode, PayResultInfo payInfo) {
                // 支付结果
                if (retCode == 0 && payInfo != null) {
                    // 验证支付结果
                    boolean checkRst = PaySignUtil.checkSign(payInfo, pay_pub_key);
                    // A zero retCode alone is not trusted: success goes to Lua only if the
                    // result's signature matches pay_pub_key.
                    Log.e(TAG, "game pay: onResult: pay success and checksign=" + checkRst);
                    if (checkRst) {
                        String str = Utils.formatData(7,"支付成功", "支付成功","支付成功","0");
                        Utils.callLua(str);
                    } else {
                        String str = Utils.formatData(7,"支付失败", "支付失败","支付失败","-1");
                        Utils.callLua(str);
                    }
                } else if (retCode == -1005 || retCode == 30002 || retCode == 30005){

                } else{
                    // Also reached when retCode is 0 but payInfo is null. The three codes in the
                    // branch above send nothing to Lua.
                    Log.e(TAG, "game pay: onResult: pay fail=" + retCode);
                    String str = Utils.formatData(7,"支付失败", "支付失败","支付失败","-1");
                    Utils.callLua(str);
                }
            }
        });
    }

    /**
     * The int amount from SDKPay widens to float here, and every merchant field comes from values
     * onCreate loaded.
     */
    private PayReq createPayReq(float totalAmount, String shopName,String order) {
        PayReq payReq = new PayReq();
        // Divides by 100 and keeps two decimals, for example 600 gives "6.00" and 1 gives "0.01".
        String amount = String.format("%.2f", totalAmount * 0.01);
        payReq.productName = shopName;
        payReq.productDesc = "星海充值";
        payReq.merchantId = cpId;
        payReq.applicationID = appId;
        payReq.amount = amount;
        // The caller's order string is passed through unchanged as the request id.
        payReq.requestId = order;
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
        payReq.merchantName = "星海工作室";
        payReq.serviceCatalog = "X6";
        payReq.extReserved = "#";

        // Signing runs only after every field is set, because calculateSignString reads them from
        // payReq.
        payReq.sign = PaySignUtil.calculateSignString(payReq, pay_priv_key);
        return payReq;
    }

    @Override
    public void onResume(Activity context) {
        //当前activity与友盟联运SDK绑定
        UMGameAgent.onResume(context);
        // The HMS float window is shown on each resume and hidden again in onPause.
        HMSAgent.Game.showFloatWindow(context);
    }

    @Override
    public void onPause(Activity context) {
        UMGameAgent.onPause(context);
        HMSAgent.Game.hideFloatWindow(context);
    }

    @Override
    public void onEvent(Activity context, String eventName) {
        // The event name goes to Umeng unchanged, with no parameters added.
        MobclickAgent.onEvent(context, eventName);
    }

    @Override
    public void aliPay(Activity context, float money, String shopName, String order, String notifyUrl) {

    }

    @Override
    public void weiXinPay(Activity context, int money, String shopName, String outTradNo, String notifyUrl) {

    }

    @Override
    public void weiXinLogin() {
        // Setting WX_ACTION_TYPE to 1 makes weXinLoginCallback report the response as a login
        // (type 1) rather than a share.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        Utils.WX_ACTION_TYPE = 1;
        api.sendReq(req);
    }

    @Override
    public void setWeixinParameter(Activity context, String apiKey, String appId, String appSecret, String mchId) {
        wxConstants.API_KEY = apiKey;
        wxConstants.APP_ID = appId;
        wxConstants.APP_SECRET = appSecret;
        wxConstants.MCH_ID = mchId;

        // The app id is stored in wxConstants before the api is built from it, so later code
        // reading wxConstants sees the same id.
        api = WXAPIFactory.createWXAPI(context, wxConstants.APP_ID);
    }

    @Override
    public boolean supportedWeiXin() {
        // Gives false until setWeixinParameter has run, and also when WeChat is missing or too old
        // for the API.
        return api != null && api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
    }

    @Override
    public void shareAppToFriend(Activity context, String extInfo, String title, String description, int scene) {
        // Shares an app-extension message that carries extInfo, with no image or thumbnail.
        WXAppExtendObject appdata = new WXAppExtendObject();
        appdata.extInfo = extInfo;

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = appdata;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appdata");
        req.message = msg;
        // Only 1 chooses the chat session; any other value, including 0, shares to the timeline.
        if (scene == 1)                //如果==1，就是分享给好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;           //分享到朋友圈
        Utils.WX_ACTION_TYPE = 2;
        api.sendReq(req);
    }

    @Override
    public void shareImageToFriend(Activity context, String imgPath, int scene) {
        String urlRegex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";

        Pattern exp = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);                //编译正则表达式,用于判断传入的字符串格式
        boolean isUrl = exp.matcher(imgPath).matches();

        Bitmap bmp = null;

        if (isUrl) {
            // try-with-resources closes the stream; a bad URL or a read failure is printed and
            // leaves bmp null.
            try (InputStream in = new URL(imgPath).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bmp = BitmapFactory.decodeFile(imgPath);
        }

        // Covers both a failed download and an unreadable file: a toast is shown, no request is
        // sent, and WX_ACTION_TYPE is left as it was.
        if (bmp == null) {
            Toast.makeText(context, "初始化图片失败，分享已取消", Toast.LENGTH_SHORT).show();
            return;
        } else {
            WXImageObject imgObj = new WXImageObject(bmp);                //初始化一个WXImageObject对象
            WXMediaMessage msg = new WXMediaMessage();                    //初始化一个WXMediaMessage对象
            msg.mediaObject = imgObj;            //设置图片媒介

            //设置微信分享时的缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
                    THUMB_SIZE, (int) (THUMB_SIZE / (float) bmp.getWidth() * bmp.getHeight()), true);
            // The thumbnail is 100 px wide with height scaled to match, so 400x300 gives 100x75.
            // createScaledBitmap may return the source itself when the size already matches, so
            // the source is recycled only when it is a different object.
            if (thumbBmp != bmp) bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");                //transaction字段用于唯一标识一个请求
            req.message = msg;
            if (scene == 1)                //如果==1，就是分享给好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;           //分享到朋友圈
            //调用api接口发送数据到微信
            Utils.WX_ACTION_TYPE = 2;
            api.sendReq(req);
        }
    }

    // 生成用于唯一标识请求的transaction
    public String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, such as "img" followed by the
        // millis; a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void shareTextToFriend(Activity context, String text, int scene) {

        WXTextObject textObj = new WXTextObject();                    //初始化一个WXTextObject对象
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();                    //用WXTextObject对象初始化一个WXMediaMessage对象
        msg.mediaObject = textObj;
        // The text is also copied into description, so both fields carry the same string.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();        //构造一个Req
        req.transaction = buildTransaction("text");                //transaction字段用于唯一标识一个请求
        req.message = msg;
        if (scene == 1)                //如果==1，就是分享给好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;           //分享到朋友圈
        Utils.WX_ACTION_TYPE = 2;
        api.sendReq(req);
    }

    @Override
    public void shareUrlToFriend(Activity context, String title, String description, String url, String imgPath, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // The image is used only as the thumbnail here, yet a failure to load it cancels the whole
        // share even when the page URL is fine.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        String urlRegex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";

        Pattern exp = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);                //编译正则表达式,用于判断传入的字符串格式
        boolean isUrl = exp.matcher(imgPath).matches();

        Bitmap bmp = null;

        if (isUrl) {
            try (InputStream in = new URL(imgPath).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bmp = BitmapFactory.decodeFile(imgPath);
        }

        if (bmp == null) {
            Toast.makeText(context, "初始化图片失败，分享已取消", Toast.LENGTH_SHORT).show();
            return;
        } else {

            //设置微信分享时的缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
                    THUMB_SIZE, (int) (THUMB_SIZE / (float) bmp.getWidth() * bmp.getHeight()), true);
            // Same thumbnail rule as in shareImageToFriend: the width is fixed, the height is
            // proportional, and the source is recycled only when a new bitmap was made.
            if (thumbBmp != bmp) bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");                //transaction字段用于唯一标识一个请求
            req.message = msg;
            if (scene == 1)                //如果==1，就是分享给好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else
                req.scene = SendMessageToWX.Req.WXSceneTimeline;           //分享到朋友圈
            //调用api接口发送数据到微信
            Utils.WX_ACTION_TYPE = 2;
            api.sendReq(req);
        }
    }

    @Override
    public void weiXinPayCallback(Activity context) {

    }

    @Override
    public void weXinLoginCallback(Activity context, Intent intent) {
        // Handles WeChat responses for both login and sharing. WX_ACTION_TYPE picks Lua record
        // type 1 or 2, and any other value sends nothing.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        String code = "";
        switch (resp.errCode) {
            case 0:
                // resp.code is read only on success, so the code sent to Lua is filled only for
                // errCode 0.
                code = resp.code;
                Log.e("AAA", "errCode : " + resp.errCode + " code : " + code);
                // WX_ACTION_TYPE: 2 = 分享, 1 = 登录
                if (Utils.WX_ACTION_TYPE == 2) {
                    String result = Utils.formatData(2, code, "微信分享成功", resp.errStr, resp.errCode + "");
                    Utils.callLua(result);
                } else if (Utils.WX_ACTION_TYPE == 1) {
                    String result = Utils.formatData(1, code, "微信登录成功", resp.errStr, resp.errCode + "");
                    Utils.callLua(result);
                }
                break;
            // Any nonzero errCode ends up here with code still "", and resp.errStr is passed
            // through as the message.
            default:
                if (Utils.WX_ACTION_TYPE == 2) {
                    String result = Utils.formatData(2, code, "微信分享失败", resp.errStr, resp.errCode + "");
                    Utils.callLua(result);
                } else if (Utils.WX_ACTION_TYPE == 1) {
                    String result = Utils.formatData(1, code, "微信登录失败", resp.errStr, resp.errCode + "");
                    Utils.callLua(result);
                }
                Log.e("AAA", "default errCode : " + resp.errCode + " code : " + code);
                break;
        }
        // The activity that received the callback is always closed after reporting, whatever the
        // outcome.
        context.finish();
    }

    @Override
    public void otherSdkLogin() {
        // Starts the same HMS login as the private login method.
        login();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent data) {

    }

    @Override
    public void otherSdkPay(int money, String shopName, String order, String notifyUrl, int userId, int payType) {
        // Only money, shopName and order are used; notifyUrl, userId and payType are ignored for
        // this SDK.
        SDKPay(money,shopName,order);
    }

    @Override
    public void otherSdkSwitchAccount() {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void exit() {
        // Closes the activity stored by onCreate; called before onCreate, mActivity is still null.
        mActivity.finish();
    }
}
