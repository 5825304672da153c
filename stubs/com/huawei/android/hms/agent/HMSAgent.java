// Stand-in for Huawei's HMS agent (sign-in and billing service, not served): the members this library calls.
package com.huawei.android.hms.agent;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;

public final class HMSAgent {

    private static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }

    public static void connect(Activity context, ConnectHandler handler) {
        // Answers 0 at once in this stub, whereas HMS first connects to its service.
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity context, CheckUpdateHandler handler) {
        handler.onResult(0);
    }

    public static final class Game {

        // Signs in the device's first Huawei ID; without one, answers a failure code.
        public static void login(LoginHandler handler, int forceLogin) {
            AccountManager manager = AccountManager.get(activity);
            Account[] accounts = manager.getAccountsByType("com.huawei.hwid");
            if (accounts.length == 0) {
                handler.onResult(-1, null);
            } else {
                handler.onResult(0, new GameUserData(accounts[0].name, manager.getUserData(accounts[0], "playerId")));
            }
        }

        public static void showFloatWindow(Activity context) {
        }

        public static void hideFloatWindow(Activity context) {
        }
    }

    public static final class Pay {

        // Billing: takes no money, always answers unpaid.
        public static void pay(PayReq payReq, PayHandler handler) {
            // Always answers 30000 with no result in this stub, whereas HMS runs its payment flow.
            handler.onResult(30000, null);
        }
    }
}
