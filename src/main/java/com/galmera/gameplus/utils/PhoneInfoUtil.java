/*
 * Collects device details such as model, OS version, CPU ABI, brand, device ID, line number, Wi-Fi
 * MAC and IP, storage size, total RAM, screen size and carrier into a string map keyed by the
 * public constants. getInfoJson reshapes that map into JSON with its own key names. Each lookup
 * that can fail sits in its own try block, so a denied permission or missing service drops only
 * its own entries. checkSuFile separately tests for a su binary on the path.
 */
package com.galmera.gameplus.utils;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneInfoUtil {
	public static final String MODEL = "model"; //手机型号
	public static final String VERSION = "version"; //Android OS 版本
	public static final String CPU = "cpu"; // 手机CPU类型
	public static final String BRAND = "brand"; // 手机品牌
	public static final String OPERATOR_NAME = "operator"; // 运营商名称
	public static final String IMSI_NAME = "imsi";           // 运营商代码
	public static final String DEVICE_ID = "deviceid"; // 设备ID
	public static final String SD_MAX_MEMORY = "sdmaxmemory";  // SD最大存储
	public static final String RAM ="ram";    // 最大内存
	public static final String METRICS = "metrics"; // 分辨率
	public static final String PHONE_NUMBER = "phonemum"; // 本机电话号码
	public static final String MAC = "mac";
	public static final String IP = "ip";

	/**
	 * These labels collapse network types into a generation; only 2G and 3G types get one, and
	 * every other type maps to NETWORK_UNKOWN.
	 */
	private static final String NETWORK_UNKOWN = "";
	private static final String NETWORK_GPRS = "2G";
	private static final String NETWORK_EDGE = "2G";
	private static final String NETWORK_CDMA = "2G";
	private static final String NETWORK_1X_RTT = "2G";
	private static final String NETWORK_IDEN = "2G";
	private static final String NETWORK_UMTS = "3G";
	private static final String NETWORK_EVDO_0 = "3G";
	private static final String NETWORK_EVDO_A = "3G";
	private static final String NETWORK_HSDPA = "3G";
	private static final String NETWORK_HSUPA = "3G";
	private static final String NETWORK_HSPA = "3G";


	public static Map<String, String> getInfo(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(MODEL, Build.MODEL);
		map.put(VERSION, Build.VERSION.RELEASE);
		map.put(CPU, Build.CPU_ABI);
		map.put(BRAND, Build.BRAND);

		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Device ID and line number are read only when IMEIUtil.checkPermission reports
			// READ_PHONE_STATE; from Android Q the device ID is stored as an empty string without
			// calling getDeviceId.
			if (IMEIUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				// 获取设备ID
				map.put(DEVICE_ID, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "" : mTelephonyMgr.getDeviceId());
				map.put(PHONE_NUMBER, mTelephonyMgr.getLine1Number());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiMgr.getConnectionInfo();
			map.put(MAC, info.getMacAddress());
			map.put(IP, intToIp(info.getIpAddress()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			String sdcard = Environment.getExternalStorageState();
			if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				// The cast makes the multiplication run in long so it cannot overflow int:
				// 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906 MB after
				// truncation.
				long sdSize = (long) sf.getBlockCount() * sf.getBlockSize()	/ 1024 / 1024;
				map.put(SD_MAX_MEMORY, "" + sdSize);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 总内存
		long ram = getTotalMemory(context);
		// getTotalMemory returns 0 on failure, so RAM is put only when a value was read.
		if (ram != 0) {
			map.put(RAM, ram + "");
		}

		// 分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		map.put(METRICS, dm.widthPixels + "*" + dm.heightPixels);

		// 运营商
		try {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  //获取系统服务
			int mNetWorkType = tel == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tel.getNetworkType();
			String networkTypeName=mapNetworkTypeToName(mNetWorkType);
			// The subscriber ID supplies the MCC/MNC prefix; on Q and later, or when it is null or
			// empty, it becomes empty and takes the unknown branch.
			String mccMnc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?"" :(tel != null && null != tel.getSubscriberId() && !"".equals(tel.getSubscriberId()) ? tel.getSubscriberId() : "");
			String[] pros = mccMnc.startsWith("460") ? GetMobileProName(mccMnc) : new String[]{"unknown", "未知"};
			// 运营商名称和网络类型
			map.put(OPERATOR_NAME, pros[1] + " " + networkTypeName);
			// 运营商代码
			map.put(IMSI_NAME, pros[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}
	/**
	 * LTE, HSPAP, IWLAN and any unlisted type all fall through to the default and return
	 * NETWORK_UNKOWN.
	 */
	private static String mapNetworkTypeToName(int networkType) {
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return NETWORK_GPRS;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return NETWORK_EDGE;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return NETWORK_UMTS;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return NETWORK_HSDPA;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return NETWORK_HSPA;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return NETWORK_HSUPA;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return NETWORK_CDMA;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return NETWORK_EVDO_0;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return NETWORK_EVDO_A;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return NETWORK_1X_RTT;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NETWORK_IDEN;

			case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			default:
				return NETWORK_UNKOWN;
		}
	}

	/**
	 * Every JSON key is always written, missing map entries becoming empty strings, and some keys
	 * are renamed: OPERATOR_NAME becomes "merchant", SD_MAX_MEMORY "storage", IP "ipAddress". A
	 * null context returns an empty string before any lookup.
	 */
	public static String getInfoJson(Context context) {
		String data = new String();
		if(context == null) return "";
		Map<String, String> map = PhoneInfoUtil.getInfo(context);
		JSONObject jsonObj = new JSONObject();
		try {
			String model = map.get(MODEL);
			jsonObj.put("model", "" + (model == null ? "" : model));
			String brand = map.get(BRAND);
			jsonObj.put("brand", "" + (brand == null ? "" : brand));
			String version = map.get(VERSION);
			jsonObj.put("systemVersion", "" + (version == null ? "" : version));
			String merchant = map.get(OPERATOR_NAME);
			jsonObj.put("merchant", "" + (merchant == null ? "" : merchant));
			String cpu = map.get(CPU);
			jsonObj.put("cpu", "" + (cpu == null ? "" : cpu));
			String deviceId = map.get(DEVICE_ID);
			jsonObj.put("deviceId", "" + (deviceId == null ? "" : deviceId));
			String storage = map.get(SD_MAX_MEMORY);
			jsonObj.put("storage",
					"" + (storage == null ? "" : storage));
			String ram = map.get(RAM);
			jsonObj.put("ram", "" + (ram == null ? "" : ram));
			String metrics = map.get(METRICS);
			jsonObj.put("metrics", "" + (metrics == null ? "" : metrics));
			String phoneNumber = map.get(PHONE_NUMBER);
			jsonObj.put("phoneNumber", "" + (phoneNumber == null ? "" : phoneNumber));

			String mac = map.get(MAC);
			jsonObj.put("mac", "" + (mac == null ? "" : mac));
			String ip = map.get(IP);
			jsonObj.put("ipAddress", "" + (ip == null ? "" : ip));


			// If any put throws, data keeps its initial empty value, so the caller never gets
			// partial JSON.
			data = jsonObj.toString();
		} catch (Exception ex) {

		}
		return data;
	}

	/**
	 * The first octet sits in the lowest byte: 0x0100A8C0 gives 192.168.0.1.
	 */
	private static String intToIp(int i) {
		try {
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads only the first line of /proc/meminfo, the MemTotal line in kB: "MemTotal: 3861244 kB"
	 * splits on whitespace to index 1 = 3861244, and dividing by 1024 gives 3770 MB. Any read or
	 * parse error returns 0.
	 */
	private static long getTotalMemory(Context context) {
		long mTotal = 0;
		String path = "/proc/meminfo";
		String content = null;
		BufferedReader br = null;
		try {
			FileReader frMem = new FileReader(path);
			br = new BufferedReader(frMem, 8192);
			content = br.readLine();
			String[] arrayOfString = content.split("\\s+");
			mTotal = Integer.valueOf(arrayOfString[1]).intValue() / 1024;
			br.close();
		} catch (Exception e) {
		}
		return mTotal;
	}

	/**
	 * Runs "which su" and returns 1 if it prints any line, else 0; a failure to start the command
	 * also returns 0, and the process is destroyed on every path.
	 */
	public static int checkSuFile() {
		Process process = null;
		try {
			// 通过执行命令来确认是否有su文件
			process = Runtime.getRuntime().exec(new String[] { "which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() != null) {
				return 1;
			} else {
				return 0;
			}
		} catch (Throwable t) {
			// 手机未root
			return 0;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * 获取运营商代码和运营商名称 *
	 */
	private static String[] GetMobileProName(String mccMnc) {
		// Matches the first five digits against four codes; any other 460 prefix keeps {"default",
		// "未知"}, and pro[0] only ever holds the five-digit code.
		String[] pro = new String[] { "default", "未知" };

		if (mccMnc != null) {
			if (mccMnc.startsWith("46000")) {
				pro[0] = "46000";
				pro[1] = "移动";
			} else if (mccMnc.startsWith("46001")) {
				pro[0] = "46001";
				pro[1] = "联通";
			} else if (mccMnc.startsWith("46002")) {
				pro[0] = "46002";
				pro[1] = "移动";
			} else if (mccMnc.startsWith("46003")) {
				pro[0] = "46003";
				pro[1] = "电信";
			}
		}
		return pro;
	}

}
