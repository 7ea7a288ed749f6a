package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences存取
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "gl_gameplus";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getSharedPreferencesValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getSharedPreferencesValue(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static int getSharedPreferencesValue(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static long getSharedPreferencesValue(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }
}
