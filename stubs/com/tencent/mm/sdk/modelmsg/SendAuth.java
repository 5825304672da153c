// Stand-in for WeChat's SDK (not served): the login request, and WeChat's answer read from the
// extras of the Intent it sends back, under the keys errCode, errStr and code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public final class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }

    public static class Resp {
        public int errCode;
        public String errStr;
        public String code;

        /**
         * WeChat's SDK reads its own _wxapi_ extras instead of these keys.
         */
        public Resp(Bundle bundle) {
            errCode = bundle.getInt("errCode");
            errStr = bundle.getString("errStr");
            code = bundle.getString("code");
        }
    }
}
