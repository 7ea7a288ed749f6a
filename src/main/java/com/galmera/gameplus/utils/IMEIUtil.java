/*
 * Gathers device identifiers (IMEI, Android ID, SIM serial, OAID, Wi-Fi MAC) plus OS version
 * strings. Empty strings are returned where permissions, API level or an exception prevent a read.
 * Android ID is kept in a static field after its first successful read. getDeviceIdAndroidId joins
 * IMEI and Android ID, and creatPushId hashes them.
 */
package com.galmera.gameplus.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.security.MD5Util;

import java.util.Random;

public class IMEIUtil {

    private static String imei = null;
    private static String android_id = null;

    /**
     * 确认是否有权限
     */
    public static boolean checkPermission(Context context, String permission){
        boolean result = false;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(context.getPackageManager().checkPermission(permission, context.getPackageName())== PackageManager.PERMISSION_GRANTED){
                result = true;
            }
        }else{
            PackageManager pm = context.getPackageManager();
            if(pm.checkPermission(permission, context.getPackageName())==PackageManager.PERMISSION_GRANTED){
                result = true;
            }
        }
        return result;
    }
    public static String getImei(Context mContext){
        if(imei != null){
            return imei;
        }
        String imei = "";
        TelephonyManager tm =(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)){
            try{
                // On API 29 (Q) and later no read is tried, so the result stays empty.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    //  Android10 获取IMEI方法不兼容

                }else {
                    imei = (tm != null ? tm.getDeviceId() : "");
                }
                if(imei==null){
                    imei = "";
                }
            }catch (Exception e1){
                e1.printStackTrace();
                return "";
            }
        }
        return imei;
    }

    public static void initImei(Context context){
        getImei(context);
    }

    /**
     * Returns the static value without any lookup, or "" when it is null.
     */
    public static String getImei(){
        String hehe;
        if(imei ==null){
            hehe = "";
        }else{
            hehe= imei;
        }
        return hehe;
    }
    public static String getAndroidId(Context mContext){

        if(android_id!=null){
            return android_id;
        }
        try{
            // The "" prefix turns a null from Settings into the string "null", which is then
            // cached like any other value; an exception returns "" without caching.
            android_id = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		return android_id;
	}

	public static String getAndroidVersion(){
		return Build.VERSION.SDK_INT+"";
	}
	

	public static String creatPushId(Context mContext){
		// The MD5 of IMEI plus Android ID is followed by a clock-seeded random number from 0 to
		// 999999, unpadded, so this suffix is one to six digits long.
		return MD5Util.md5((getImei(mContext) +getAndroidId(mContext))) +
				new Random(System.currentTimeMillis()).nextInt(1000000);
	}

	public static String getSimId(Context mContext){
		String simid="";
		try{
			TelephonyManager tm =(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
					// Android 10 兼容获方案
                    simid = "";
				}else{
                    simid = (tm != null ? tm.getSimSerialNumber() : "");
				}
				if(simid==null){
					simid = "";
				}
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}

		return simid;
	}


	public static String getOaid(){
		return Config.DEVICE_OAID;
	}

	/**
	 * 获得设备id和安卓id
	 */
	public static String getDeviceIdAndroidId(Context mContext){
		// An empty IMEI still keeps the dash, giving "-" followed by the Android ID.
		return getImei(mContext)+"-"+getAndroidId(mContext);
	}

	/**
	 * 获取手机版本号 eg：5.1.1
	 */
	public static String getOSVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Gets WifiManager through the application context; returns "" when the manager is missing or
	 * any exception occurs.
	 */
	public static String getMac(Context context){
		String result = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifiManager==null){
				return "";
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if(wifiInfo!=null){
				result = wifiInfo.getMacAddress();
				Log.e("IMEIUtil","mac: "+result);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}



}
