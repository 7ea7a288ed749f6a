/*
 * Holds one static Context for callers that lack one; it is null until setApplicationContext runs.
 */
package com.galmera.gameplus.utils;

import android.content.Context;

public class EnvUtil {
	
	private static Context mContext;
	public static void setApplicationContext(Context context){
		mContext = context;
	}
	
	public static Context getApplicationContext(){
		return mContext;
	}
	
}
