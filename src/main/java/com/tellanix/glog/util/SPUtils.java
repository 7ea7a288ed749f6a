/*
 * Reads and writes typed values in a single private SharedPreferences file, "__TELLANIX_config",
 * for the given Context. Each put opens its own editor and commits immediately, so consecutive
 * puts are separate synchronous disk writes, and each get returns the supplied default when the
 * key is absent.
 */
package com.tellanix.glog.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String TELLANIX_SP = "__TELLANIX_config";

    public static SharedPreferences getGAgentSP(Context context) {
        return context.getSharedPreferences(TELLANIX_SP, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getGAgentSP(context).edit();
    }

    public static void putString(Context context, String name, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(name, value);
        // commit writes synchronously on the calling thread; several values can share one write
        // through getEditor and a single commit.
        editor.commit();
    }

    public static String getString(Context context, String name,
                                   String defaultValue) {
        // Reading a key stored under a different type, such as a putInt key read with getString,
        // throws ClassCastException rather than returning the default.
        return getGAgentSP(context).getString(name, defaultValue);
    }

    public static void putLong(Context context, String name, long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(name, value);
        editor.commit();
    }

    public static long getLong(Context context, String name, long defaultValue) {
        return getGAgentSP(context).getLong(name, defaultValue);
    }

    public static void putInt(Context context, String name, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(name, value);
        editor.commit();
    }

    public static int getInt(Context context, String name, int defaultValue) {
        return getGAgentSP(context).getInt(name, defaultValue);
    }

    public static void putBoolean(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String name,
                                     boolean defaultValue) {
        return getGAgentSP(context).getBoolean(name, defaultValue);
    }
}
