/*
 * Builds device-state reports and sends them as "stateReport" events through TellaNix. Each report
 * holds the user, foreground state, charging, battery level, Wi-Fi access point and time since the
 * last lifecycle change. Reports go out on demand through tellanix, or every five minutes from a
 * shared static Timer started by scheduleTellanix. The Timer is stopped by cancelTellanix, by
 * logOut, or by the task itself once the app is in the background and ten minutes have passed
 * since the last lifecycle change. USER_ID and IS_GUEST persist between calls, so timed reports
 * reuse the last user set.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DataReport {
    public static final String TAG = "DataReport";
    private static Timer timer = new Timer();
    private static String USER_ID = "0";
    private static String IS_GUEST = "0";
    private static String APP_ID = "";
    public static volatile boolean isLogin = false;
    public static volatile boolean isRun = false;

    public static void setAppId(String id) {
        APP_ID = id;
    }

    /**
     * Null or empty arguments keep the stored user id and guest flag, which lets the timed task
     * report without knowing the user.
     */
    public static void tellanix(Activity activity, String appMID, String guest) {
        if (!TextUtils.isEmpty(appMID)) {
            USER_ID = appMID;
        }
        if (!TextUtils.isEmpty(guest)) {
            IS_GUEST = guest;
        }
        String mac = IMEIUtil.getDeviceIdAndroidId(activity);
        String ts = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<>();
        map.put("event_time", ts);
        map.put("device_id", mac);
        map.put("appmid", USER_ID);
        map.put("app_id", APP_ID);
        map.put("id_type", IS_GUEST);
        map.put("in_foreground", MyLifecycleHandler.isApplicationInForeground() ? "1" : "2");
        map.put("charging", isCharging(activity) ? "1" : "2");
        // A literal "0" is appended to the battery level, so a level of 85 is sent as "850".
        map.put("power", "" + getPower(activity) + "0");
        map.put("cut", getCut(5));
        map.put("connected_wifi", getBSSID(activity));
        Log.d("DataReport", map.toString());
        TellaNix.onEvent(activity, "stateReport", map);
    }

    public static void guestUpgradeSucc() {
        IS_GUEST = "2";
    }

    public static void scheduleTellanix(final Activity activity) {
        TimerTask task = new TimerTask() {
            public void run() {
                // Stops only when both hold: the app is in the background and at least 10 minutes
                // have passed since the last lifecycle change; otherwise each tick sends a report.
                if (!MyLifecycleHandler.isApplicationInForeground() && DataReport.getCut(10).equals("2")) {
                    if (DataReport.timer != null) {
                        DataReport.cancelTellanix(activity);
                        return;
                    }
                    return;
                }
                DataReport.tellanix(activity, null, null);
            }
        };
        // A cancelled Timer cannot schedule new tasks, so the old one is cancelled and replaced;
        // the first run comes after 300000 ms (5 minutes), then one every 5 minutes.
        timer.cancel();
        timer = new Timer();
        isRun = true;
        timer.schedule(task, 300000, 300000);
    }

    public static void cancelTellanix(Activity activity) {
        Log.d("DataReport", "cancelTellanix");
        timer.cancel();
        isRun = false;
    }

    public static void logOut(Activity activity) {
        cancelTellanix(activity);
        tellanix(activity, "0", "0");
    }

    /**
     * Returns "2" when no change time is recorded (0) or at least cutTime minutes have passed,
     * else "1"; for example, a change 7 minutes ago gives "2" for getCut(5) and "1" for
     * getCut(10).
     */
    private static String getCut(int cutTime) {
        if (MyLifecycleHandler.changeCurrentTimeMillis() == 0) {
            return "2";
        }
        double time = (System.currentTimeMillis() - MyLifecycleHandler.changeCurrentTimeMillis()) / 1000.0d / 60.0d;
        Log.d("DataReport", "time = " + time);
        return time >= ((double) cutTime) ? "2" : "1";
    }

    private static String getBSSID(Activity mContext) {
        String bssid = "";
        try {
            WifiManager mWifiManager = (WifiManager) mContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager != null) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getBSSID();
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    private static boolean isCharging(Activity mContext) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery broadcast without registering anything;
        // status 2 means charging and 5 means full.
        int status = mContext.registerReceiver(null, ifilter).getIntExtra("status", -1);
        if (status == 2 || status == 5) {
            return true;
        }
        return false;
    }

    private static int getPower(Activity mContext) {
        Intent batteryStatus = mContext.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        return batteryStatus.getIntExtra("level", 0);
    }
}
