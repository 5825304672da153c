// Stand-in for WeChat's SDK (not served).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
    public String text;
}
