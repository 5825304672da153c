/*
 * Runs every SDK feature once under Robolectric, in the order a game would, and prints what Lua
 * and WeChat receive. gameActivity builds the Activity the SDK expects: manifest meta-data with
 * the Huawei app and cp ids and an RSA key pair, a Huawei ID account carrying a player id, and an
 * installed WeChat package. keys and the static helpers are shared with HuaWeiSdkNewTest through a
 * static import.
 */
package com.gardabex.thirdpartylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/** The example: the game's Activity calls each feature of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class HuaWeiSdkNewExample {

    /**
     * Made once and reused, so signatures that the tests make with its private half verify against
     * the public half put in meta-data.
     */
    static KeyPair keys;

    static Activity gameActivity() throws Exception {
        keys = keys != null ? keys : KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Meta-data put into the shadow's mutable package info is what the SDK later reads as
        // manifest meta-data.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("huawei_appid", "app1");
        metaData.putString("huawei_cpid", "cp1");
        // getEncoded gives X.509 for the public key and PKCS#8 for the private one, the formats
        // PaySignUtil decodes.
        metaData.putString("huawei_publickey", base64(keys.getPublic().getEncoded()));
        metaData.putString("huawei_privatekey", base64(keys.getPrivate().getEncoded()));
        // Sign-in looks up accounts of type com.huawei.hwid; the account name and its playerId
        // reach Lua as nickName and userId.
        Account account = new Account("Player One", "com.huawei.hwid");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        AccountManager.get(activity).setUserData(account, "playerId", "p42");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        return activity;
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out; // shows what Lua hears and what WeChat is handed
        Activity activity = gameActivity();
        OtherSdkInterface sdk = new HuaWeiSdkNew();
        sdk.onCreate(activity);
        sdk.onResume(activity);
        sdk.otherSdkLogin();
        // 600 is in fen; billing answers unpaid here, so Lua hears type 7 with code -1.
        sdk.otherSdkPay(600, "gems", "order1", "", 7, 0);
        sdk.onEvent(activity, "level_up");
        sdk.setWeixinParameter(activity, "key", "wx1", "secret", "mch");
        System.out.println("WeChat supported: " + sdk.supportedWeiXin());
        sdk.weiXinLogin();
        String image = writeImage(activity);
        // Scene 1 goes to a friend; scenes 0 and 2 go to the timeline.
        sdk.shareAppToFriend(activity, "room=9", "Join", "Play with me", 1);
        sdk.shareTextToFriend(activity, "hello", 0);
        sdk.shareImageToFriend(activity, image, 1);
        sdk.shareUrlToFriend(activity, "Site", "Look", "https://example.com/game", image, 2);
        // A missing image cancels the share with a toast, printed next, instead of starting
        // WeChat.
        sdk.shareImageToFriend(activity, "/no/such/image.png", 1);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // An answer carrying only a code counts as success; handling it also finishes the
        // Activity, so exit later finds it already finishing.
        sdk.weXinLoginCallback(activity, new Intent().putExtra("code", "C0DE"));
        sdk.onPause(activity);
        System.out.println("Umeng recorded level_up: " + await(() -> recorded(activity, "level_up") > 0));
        sdk.exit();
        System.out.println("Activity finishing: " + activity.isFinishing());
    }

    // Whether the condition comes true within 10 s.
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 checks with a 50 ms sleep after each miss make up the 10 s; a true condition returns
        // at once.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    // How often Umeng's event store holds the event.
    static long recorded(Activity activity, String event) {
        String store = "/data/data/" + activity.getPackageName() + "/databases/ua.db";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(db, "__et", "__e = ?", new String[] {event});
        } catch (SQLiteException notYetWritten) {
            return 0;
        }
    }

    static String writeImage(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is 200 pixels wide, so the 100-pixel-wide thumbnails the tests expect show
            // that the SDK scales images down.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
