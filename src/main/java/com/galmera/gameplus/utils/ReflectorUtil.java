/*
 * Calls static methods and loads classes by name through reflection, returning null instead of
 * throwing when a lookup or call fails.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.log.Log;

import java.lang.reflect.Method;

public class ReflectorUtil {
	private static final String TAG = ReflectorUtil.class.getSimpleName();
	
	public static Object invoke(String clazz, String method) {
		try {
			Class c = Class.forName(clazz);
			Method m = c.getDeclaredMethod(method);
			// The Class object is passed as the receiver, which Method.invoke ignores for static
			// methods; for an instance method the call throws and null comes back.
			return m.invoke(c);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Object invoke(String clazz, String method, String appId,
			String userId, String gameId) {
		try {
			Class c = Class.forName(clazz);
			Method m = c.getDeclaredMethod(method, String.class, String.class,	String.class);
			return m.invoke(c, appId, userId, gameId);
		} catch (Exception e) {
			Log.debug(TAG, "class " + clazz + " method " + method + " not found.");
			return null;
		}
	}
	
	public static Class getClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
