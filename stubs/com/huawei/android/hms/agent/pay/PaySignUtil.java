// Stand-in for HMS's pay signing helper (not served): SHA256withRSA over the object's non-empty
// fields but sign, as key=value sorted by key and joined by &; keys and signatures in Base64.
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public final class PaySignUtil {

    public static String calculateSignString(PayReq req, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            signature.update(content(req));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkSign(PayResultInfo info, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            signature.update(content(info));
            return signature.verify(Base64.decode(info.sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] content(Object signed) throws Exception {
        Map<String, Object> values = new TreeMap<>();
        for (Field field : signed.getClass().getFields()) {
            Object value = field.get(signed);
            if (!field.getName().equals("sign") && value != null && !value.toString().isEmpty()) {
                values.put(field.getName(), value);
            }
        }
        StringJoiner content = new StringJoiner("&");
        values.forEach((key, value) -> content.add(key + "=" + value));
        return content.toString().getBytes("UTF-8");
    }
}
