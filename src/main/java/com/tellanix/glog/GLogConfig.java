package com.tellanix.glog;

/**
 * Mutable static settings shared by the whole process.
 */
public class GLogConfig {
	
	/// the debug tag of log
	public static final String TAG = "GLog";

	public static final String rsdk_version = "1.0.1";
	
	public static String UPLOAD_URL = "http://report.example/report/ge/app";

	static String UPLOAD_URL_ANR = "http://report.example/report/ge/app";

	static String UPLOAD_ERROR_URL_PREFIX = "http://report.example/report/ge/app";

	/**
	 * Stays 0 until GLog.init copies "appId" and "gameId" from appInfo.
	 */
	static int RAPP_ID;
	static int GAPP_ID;
	/// The max time to report data to server
	static final int MAX_REPORT_INTERVAL = 300 * 1000;
	
	/// The max number of record to report data to server
	public static int getMaxReportSize() {
		return MAX_REPORT_SIZE;
	}

	/**
	 * No range check; the value is stored as given.
	 */
	public static void setMaxReportSize(int num) {
		MAX_REPORT_SIZE = num;
	}

	/// 缓存开关
	public static boolean IS_CACHE = true;

	static int MAX_REPORT_SIZE = 10;

}
