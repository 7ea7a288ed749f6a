package com.galmera.gameplus.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 本机日志ID，首次生成后保存，在取不到设备ID时代替设备ID
 */
public class LogIDUtil {

    private static final String KEY_LOG_ID = "KEY_LOG_ID";

    public static String id(Context context) {
        String logId = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_LOG_ID, "");
        if (StringUtils.isNull(logId)) {
            logId = UUID.randomUUID().toString();
            SharedPreferencesUtil.setSharedPreferences(context, KEY_LOG_ID, logId);
        }
        return logId;
    }
}
