/*
 * Stores and reads typed values in one SharedPreferences file, opened in private mode, under the
 * fixed name TELLANIX_SP. Every put opens a fresh Editor, writes one key and commits it
 * synchronously. So each call is written to disk before it returns, and a batch of keys is not
 * written as one unit. Every get returns its defaultValue when the key is absent.
 */
package com.tellanix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences 工具类
 *
 */
public class SPUtils
{

	private static final String TELLANIX_SP = "__TELLANIX_config";

	/**
	 * 获取 SharedPreferences 对象
	 */
	public static SharedPreferences getGAgentSP(Context context)
	{
		return context.getSharedPreferences(TELLANIX_SP, Context.MODE_PRIVATE);
	}
	/**
	 * 获取  Editor 编辑器对象
	 */
	public static Editor getEditor(Context context)
	{
		return getGAgentSP(context).edit();
	}

	/**
	 * 将String对象值存入到 SharedPreferences
	 */
	public static void putString(Context context, String key, String value)
	{
		// commit blocks until the write finishes. Calling it on the main thread for many keys
		// costs one disk write per key.
		Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key,
			String defaultValue)
	{
		return getGAgentSP(context).getString(key, defaultValue);
	}

	/**
	 * 将long基本类型值存入到 SharedPreferences
	 */
	public static void putLong(Context context, String key, long value)
	{
		Editor editor = getEditor(context);
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLong(Context context, String key, long defaultValue)
	{
		return getGAgentSP(context).getLong(key, defaultValue);
	}

	/**
	 * 将int基本类型值存入到 SharedPreferences
	 */
	public static void putInt(Context context, String key, int value)
	{
		Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		// A key stored by another typed put, for example putLong, makes this throw
		// ClassCastException. It does not return the default.
		return getGAgentSP(context).getInt(key, defaultValue);
	}

	/**
	 * 将boolean 基本类型值存入到 SharedPreferences
	 */
	public static void putBoolean(Context context, String key, boolean value)
	{
		Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue)
	{
		return getGAgentSP(context).getBoolean(key, defaultValue);
	}

}
