/*
 * Answers connectivity questions about ConnectivityManager's active network: whether the device is
 * offline, whether that network is Wi-Fi, and a generation label for it. Each method queries the
 * system service afresh and keeps no state between calls.
 */
package com.tellanix.glog.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChecker {

    /**
     * Offline means there is no connectivity manager, no active network, or an active network that
     * is neither connected nor connecting, so a network that is still connecting counts as online.
     */
    public static boolean isOffline(Context context) {
        /* 获取手机的连接服务管理器 */
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        /* 获取当前网络 */
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            return true;
        }
        return !netInfo.isConnectedOrConnecting();
    }
    
    /** 判断WIFI是否可用 */
    public static boolean isWifiAvailable(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        /* 取得得到网络信息 */
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Only the active network's type is checked, so a Wi-Fi link that is connected but not the
        // active network gives false.
        if (info == null) {
            return false;
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static String getNetTypeName(Context context) {
        /* 获取手机的连接服务管理器 */
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // "WIFI" is the default, so it is also returned when there is no active network, for types
        // other than Wi-Fi and mobile such as Ethernet, and for mobile subtypes that none of the
        // lists below match.
        String typeName = "WIFI";

        /* 获取当前网络 */
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                /* WIFI 保持默认值 */
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The mobile subtype picks the label: NETWORK_TYPE_LTE gives "4G" and
                // NETWORK_TYPE_EDGE gives "2G", and IWLAN is grouped with LTE.
                int netType = netInfo.getSubtype();
                if (netType == TelephonyManager.NETWORK_TYPE_GSM
                        || netType == TelephonyManager.NETWORK_TYPE_GPRS
                        || netType == TelephonyManager.NETWORK_TYPE_EDGE
                        || netType == TelephonyManager.NETWORK_TYPE_CDMA
                        || netType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || netType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    typeName = "2G";
                } else if (netType == TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        || netType == TelephonyManager.NETWORK_TYPE_UMTS
                        || netType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || netType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || netType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || netType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || netType == TelephonyManager.NETWORK_TYPE_HSPA
                        || netType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || netType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || netType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    typeName = "3G";
                } else if (netType == TelephonyManager.NETWORK_TYPE_LTE
                        || netType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                    typeName = "4G";
                } else if (netType == TelephonyManager.NETWORK_TYPE_NR) {
                    typeName = "5G";
                }

            }
        }
        return typeName;
    }
}
