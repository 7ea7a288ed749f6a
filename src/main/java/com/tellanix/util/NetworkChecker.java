/*
 * Reports network state from the active network in ConnectivityManager.
 */
package com.tellanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    //if network is not available, return true.
    public static boolean isOffline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device counts as offline.
        if (null == connectivityManager)
            return true;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The device counts as online if it is connected or still connecting. Only a missing or
        // idle active network counts as offline.
        return null == networkInfo || !networkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi. With no active
     * network it returns false.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo) {
            return false;
        } else {
            //连接的类型类型，0:移动互联网;1:wifi上网
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
