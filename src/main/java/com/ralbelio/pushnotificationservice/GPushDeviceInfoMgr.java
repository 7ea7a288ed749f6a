package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 设备信息，连接推送服务器时作为用户名信息上报
 */
public class GPushDeviceInfoMgr
{
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * @return "wifi"、"mobile"（移动网络）或 "none"（无网络）
	 */
	public static String GetNetworkType(Context pContext)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = (null == connectivityManager) ? null : connectivityManager.getActiveNetworkInfo();
		if(null == networkInfo || !networkInfo.isConnected())
		{
			return "none";
		}

		return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? "wifi" : "mobile";
	}
}
