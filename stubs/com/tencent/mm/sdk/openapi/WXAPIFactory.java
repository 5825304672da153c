// Stand-in for WeChat's SDK (not served): hands WeChat (com.tencent.mm) an Intent whose extras
// carry the app id and the fields of the request, its message and media object; logs them.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Only checks the install in this stub; WeChat's SDK also checks the installed
                // version's API level.
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(Object req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                extras.putString("appId", appId);
                putFields(extras, req);
                Log.i("WXAPI", "to WeChat: " + extras);
                context.startActivity(new Intent().setPackage("com.tencent.mm").putExtras(extras)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        };
    }

    private static void putFields(Bundle extras, Object obj) {
        for (Field field : obj.getClass().getFields()) {
            Object value;
            try {
                value = Modifier.isStatic(field.getModifiers()) ? null : field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Serializable) {
                extras.putSerializable(field.getName(), (Serializable) value);
            } else if (value != null) {
                putFields(extras, value);
            }
        }
    }
}
