package com.tellanix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	/** AndroidManifest.xml 中 application 下的 meta-data 名 */
	private static final String META_DATA_APP_ID = "TELLANIX_APPID";
	private static final String META_DATA_GAPP_ID = "TELLANIX_GAPPID";

	public static String getAppIdFromMetaData(Context context) {
		return getMetaData(context, META_DATA_APP_ID);
	}

	public static String getGAppIdFromMetaData(Context context) {
		return getMetaData(context, META_DATA_GAPP_ID);
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			GLog.e("TellaNix", "read meta-data " + name + " fail", e);
		}
		return "";
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
