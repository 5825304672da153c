/*
 * Packs SDK results into JSON strings and passes them to the game's Lua code through the global
 * function onSdkCallback.
 */
package com.gardabex.thirdpartylibrary;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    // 微信回调对应的操作: 1 = 登录, 2 = 分享
    public static int WX_ACTION_TYPE = 0;

    /**
     * A null argument leaves its key out, because JSONObject.put removes the mapping for a null
     * value; the checked JSONException is rethrown unchecked.
     */
    public static String formatUserInfo(String nickName, String userId, String userName, int sex,
                                        String headUrl, String openId) {
        try {
            return new JSONObject().put("nickName", nickName).put("userId", userId).put("userName", userName)
                    .put("sex", sex).put("headUrl", headUrl).put("openId", openId).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For example, a WeChat login answer reaches Lua as type 1 and code "0", with the login code
     * as data, as the tests check.
     */
    public static String formatData(int type, String data, String title, String msg, String code) {
        try {
            return new JSONObject().put("type", type).put("data", data).put("title", title)
                    .put("msg", msg).put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // 把结果交给Lua的全局函数onSdkCallback
    public static void callLua(String str) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkCallback", str);
    }
}
