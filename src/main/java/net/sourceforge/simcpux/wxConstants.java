/*
 * Process-wide WeChat settings; a later setWeixinParameter call overwrites all four.
 */
package net.sourceforge.simcpux;

// 微信参数, 由setWeixinParameter设置
public class wxConstants {

    public static String API_KEY = "";
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    public static String MCH_ID = "";
}
