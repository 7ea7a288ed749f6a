// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served). There is no Xiaomi push server
// here: registerPush keeps the app id and key it is given.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush";

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
