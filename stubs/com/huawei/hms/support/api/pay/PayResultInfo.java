// Stand-in for HMS's pay result (not served).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public String amount;
    public String sign;
}
