// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served). There is no Flyme push
// server here: register keeps the app id and key it is given, and the push id is the one a register
// status brings to the MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    private static final String PREFS = "mzpush";

    public static void register(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).putString("app_key", appKey).apply();
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    static void setPushId(Context context, String pushId) {
        prefs(context).edit().putString("push_id", pushId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
