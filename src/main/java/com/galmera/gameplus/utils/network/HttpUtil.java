package com.galmera.gameplus.utils.network;

import android.content.Context;

import com.galmera.gameplus.config.Sandbox;
import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    public static void setSandbox(boolean sandbox) {
        Sandbox.used = sandbox;
    }

    /**
     * 上报请求耗时，沙箱环境下不上报
     */
    public static void reportTimeCostNew(Context context, String url, String params, String response,
                                         String code, String message, long startTimestamp,
                                         String httpCode, int type) {
        if (Sandbox.used || context == null) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("url", url);
        data.put("params", params);
        data.put("response", response);
        data.put("code", code);
        data.put("message", message);
        data.put("cost", String.valueOf(System.currentTimeMillis() - startTimestamp));
        data.put("httpCode", httpCode);
        data.put("type", String.valueOf(type));
        TellaNix.onEvent(context, "timeCost", "http", data);
    }
}
