// Stand-in for ByteDance AppLog (com.bytedance.applog, not served): an analytics client with no collector
// to send to here, so every event is dropped.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

public class AppLog {

    public static void init(Context context, InitConfig config) {
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }
}
