/*
 * Static Log wrappers that write to android.util.Log. The i, d and v methods write only while the
 * public, mutable debug flag is true. The e and w methods always write. The Exception overloads of
 * i, d and v fold e.toString() into the message text, as "ex:  [msg]", with no stack trace. Those
 * overloads throw NullPointerException on a null exception while debug is on.
 */
package com.tellanix.util;

import android.util.Log;

/**
 * Log工具类
 * 该类主要是进行各种Log等级的输出
 */
public class GLog
{
	private GLog()
	{

	}

	// ------------------------ 变量属性声明 ---------------------------------//
	/**
	 * 1): Debug模式
	 * 2): 源码里debug值为true
	 */
	public static boolean debug = true;

	/**
	 * INFO 级别
	 */
	public static void i(String tag, String msg)
	{
		if (debug)
			Log.i(tag, msg);
	}

	/**
	 * INFO 级别
	 */
	public static void i(String tag, String msg, Exception e)
	{
		if (debug)
			Log.i(tag, e.toString() + ":  " + "[" + msg + "]");
	}

	/**
	 * Error 级别
	 */
	public static void e(String tag, String msg)
	{
			Log.e(tag, msg);
	}

	/**
	 * Error 级别
	 */
	public static void e(String tag, String msg, Exception e)
	{
			// The throwable itself is passed on, so Log prints its stack trace. This happens
			// whatever the value of debug.
			Log.e(tag, msg, e);
	}


	/**
	 * Debug 级别
	 */
	public static void d(String tag, String msg)
	{
		if (debug)
			Log.d(tag, msg);
	}
	/**
	 * Debug 级别
	 */
	public static void d(String tag, String msg, Exception e)
	{
		if (debug)
			Log.d(tag, e.toString() + ":  " + "[" + msg + "]");
	}


	/**
	 * Verbose 级别
	 */
	public static void v(String tag, String msgs)
	{
		if (debug)
			Log.v(tag, msgs);
	}

	/**
	 * Verbose 级别
	 */
	public static void v(String tag, String msgs, Exception e)
	{
		if (debug)
			Log.v(tag, e.toString() + ":  " + "[" + msgs + "]");
	}
	/**
	 * Warn 级别
	 */
	public static void w(String tag, String msg)
	{
			Log.w(tag, msg);
	}

	/**
	 * Warn 级别
	 */
	public static void w(String tag, String msg, Exception e)
	{
			Log.w(tag, msg, e);
	}
}
