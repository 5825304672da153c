// Stand-in for WeChat's SDK (not served).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
}
