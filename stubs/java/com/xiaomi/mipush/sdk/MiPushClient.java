// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served). There is no Xiaomi push server
// here: registerPush keeps the app id and key it is given, and the reg id is the one a register result
// brings to the PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    static void setRegId(Context context, String regId) {
        prefs(context).edit().putString("reg_id", regId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
