/*
 * Collects a one-time snapshot of the device's carrier, locale, connection type, time zone, local
 * IP and cell identity when constructed, by calling the static getters in turn with the given
 * Context. Each getter catches its own failures and falls back to a placeholder such as "Unknown",
 * an empty string, zero or a fixed offset, so a missing service or permission does not make
 * construction fail. toKvList exposes the eleven values as key/value pairs in a fixed order, and
 * getMD5 hashes that serialized list once and caches the result.
 */
package com.tellanix.glog.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;
import com.tellanix.glog.util.ToString;
import com.tellanix.util.GLog;
import com.tellanix.util.IPv4Validator;
import com.tellanix.util.MD5;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 可序列化的杂项信息类
 */
public class MiscInfo implements Kvable {

    public static final class Key {
        public static final String carrier = "carrier";
        public static final String country = "country";
        public static final String language = "language";
        public static final String access_type = "access_type";
        public static final String access_subtype = "access_subtype";
        public static final String time_zone = "time_zone";
        public static final String ip = "ip";
        public static final String mcc = "mcc";
        public static final String mnc = "mnc";
        public static final String lac = "lac";
        public static final String cid = "cid";
    }

    private static final String TAG = "MiscInfo";

    public String carrier;
    public String country;
    public String language;
    public String access_type;
    public String access_subtype;
    public int time_zone;
    public String ip;
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;

    private String md5 = null;

    public MiscInfo(Context ctx){
        carrier = getCarrier(ctx);
        String[] ranLang = getCountryAndLanguage(ctx);
        country = ranLang[0];
        language = ranLang[1];
        String[] network = getNetworkStatus(ctx);
        access_type = network[0];
        // access_subtype stays null unless the connection is mobile and reports a subtype name,
        // since getNetworkStatus leaves the second slot empty otherwise.
        if (!TextUtils.isEmpty(network[1])) access_subtype = network[1];
        time_zone = getTimeZone(ctx);
        // Passing true asks only for an IPv4 address, so a device with only IPv6 addresses ends up
        // with an empty string here.
        ip = getIPAddress(true);
        // Slots are fixed as mcc, mnc, lac, cid; any slot the lookup could not fill stays 0.
        int[] mccAll = getCellInfo(ctx);
        mcc = mccAll[0];
        mnc = mccAll[1];
        lac = mccAll[2];
        cid = mccAll[3];
    }

    @Override
    public List<Kv> toKvList() {
        // This order is the serialized order, so reordering or adding pairs changes the string
        // that getMD5 hashes.
        List<Kv> lst = new ArrayList<>();
        lst.add(new Kv(Key.carrier, carrier));
        lst.add(new Kv(Key.country, country));
        lst.add(new Kv(Key.language, language));
        lst.add(new Kv(Key.access_type, access_type));
        lst.add(new Kv(Key.access_subtype, access_subtype));
        lst.add(new Kv(Key.time_zone, time_zone));
        lst.add(new Kv(Key.ip, ip));
        lst.add(new Kv(Key.mcc, mcc));
        lst.add(new Kv(Key.mnc, mnc));
        lst.add(new Kv(Key.lac, lac));
        lst.add(new Kv(Key.cid, cid));
        return lst;
    }

    public String getMD5(){
        // Computed on the first call only; because the fields are public and mutable, a digest
        // taken before later field changes keeps being returned afterwards.
        if (TextUtils.isEmpty(md5)) {
            md5 = MD5.digest(ToString.of(toKvList()));
        }
        return md5;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }

    /**
     * 获取运营商<br>
     *
     * @param context Context
     * @return 运营商名称
     */
    public static String getCarrier(Context context) {
        // Any failure, such as a missing telephony service, yields "Unknown"; a name returned by
        // the service, even an empty one, is passed through as is.
        try {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tManager.getNetworkOperatorName();
        } catch (Exception e) {
            GLog.i(TAG, "read carrier fail", e);
        }
        return "Unknown";
    }

    public static String[] getCountryAndLanguage(Context context) {
        // Slot 0 holds the country and slot 1 the language; empty values become "Unknown", and if
        // an exception escapes first, unfilled slots remain null.
        String[] levList = new String[2];
        try {
            /* 读取用户设置的Local，如果读取失败，则读取系统default的Local */
            Locale locale = getLocaleFromUserConfig(context);
            if (locale!=null) {
                levList[0] = locale.getCountry();
                levList[1] = locale.getLanguage();
            }
            if (TextUtils.isEmpty(levList[0])){
                levList[0] = "Unknown";
            }
            if (TextUtils.isEmpty(levList[1])){
                levList[1] = "Unknown";
            }
        } catch (Exception e) {
            GLog.e(TAG, "error in getLocaleInfo",e);
        }
        return levList;
    }

    /**
     * 从用户设置中获取Locale
     * 如果获取不到，则读取系统Default的Locale
     */
    private static Locale getLocaleFromUserConfig(Context context) {
        Locale retLocale = null;
        try {
            // Starting from defaults and overlaying the stored system settings gives a locale when
            // the settings hold one; a null locale or any failure falls back to Locale.getDefault,
            // so this method never returns null.
            Configuration config = new Configuration();
            config.setToDefaults();

            Settings.System.getConfiguration(context.getContentResolver(),config);

            retLocale = config.locale;
        } catch (Exception e) {
            GLog.e(TAG,"fail to read user config locale");
        }
        if (retLocale==null) {
            retLocale = Locale.getDefault();
        }
        return retLocale;
    }

    /**
     * 查询网络连接状态
     */
    public static String[] getNetworkStatus(Context ctx){
        // Both slots start empty, and callers get ["", ""] when the permission is not granted,
        // there is no connectivity manager, or neither Wi-Fi nor mobile is connected.
        String[] state = new String[]{"",""};
        final String perm = "android.permission.ACCESS_NETWORK_STATE";
        try {
            PackageManager pm = ctx.getPackageManager();
            int permission = pm.checkPermission(perm, ctx.getPackageName());
            if (permission != PackageManager.PERMISSION_GRANTED) {
                state[0] = "";
                return state;
            }
            final ConnectivityManager conManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager == null) {
                state[0] = "";
                return state;
            }
            NetworkInfo networkInfo = conManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is tested first, so a device connected to both reports "Wi-Fi" with an empty
            // subtype.
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                state[0] = "Wi-Fi";
                return state;
            } else {
                networkInfo = conManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // Every connected mobile link is labelled "2G/3G" whatever its generation; the
                    // subtype name in slot 1 carries the finer detail.
                    state[0] = "2G/3G";
                    /* 增加Sub Type */
                    state[1] = networkInfo.getSubtypeName();
                    return state;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 获取TimeZone，即时区，东区为正数，西区为负数
     */
    public static int getTimeZone(Context ctx){
        try {
            Calendar calendar = Calendar.getInstance(getLocaleFromUserConfig(ctx));
            if (calendar!=null) {
                TimeZone timeZone = calendar.getTimeZone();
                // The raw offset in milliseconds divided by 3,600,000 gives whole hours, truncated
                // toward zero and ignoring daylight saving: +5:30 is 19,800,000 ms, which gives 5,
                // and -3:30 gives -3.
                return timeZone.getRawOffset() / (60 * 60 * 1000);
            }
        } catch (Exception e) {
            GLog.i(TAG,"error in getTimeZone",e);
        }
        // This is reached only when the lookup throws; the fallback offset is +8 hours.
        return 8;
    }
    
    /*
     * 获取IP:
     * useIPv4=true：取IPv4地址，否则取非IPv4地址（去掉%后缀）
     * 返回IP地址
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());

            // The first non-loopback address of the wanted family wins, in interface enumeration
            // order; if none is found or anything throws, the result is an empty string.
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = new IPv4Validator().isValidIP(sAddr);

                        // In IPv4 mode a non-IPv4 address is skipped; in the other mode an IPv4
                        // address falls through to the next candidate.
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                            else continue;
                        }

                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop zone suffix
                            // The zone suffix after % is cut, so the uppercased FE80::1%WLAN0 is
                            // returned as FE80::1.
                            return delim < 0 ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     *
     * @param context
     * @return int[4], 0=mcc, 1=mnc, 2=lac, 3=cid
     */
    public static int[] getCellInfo(Context context){
        int[] mcc = new int[4]; //mcc, mnc, lac, cid
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator =  tm.getNetworkOperator();
            // The operator code is split into three MCC digits followed by the rest as MNC:
            // "31026" gives 310 and 26, and parseInt drops a leading zero in the MNC. An empty
            // code throws here and leaves all four slots at 0.
            mcc[0] = Integer.parseInt(networkOperator.substring(0, 3));
            mcc[1] = Integer.parseInt(networkOperator.substring(3));
            // For CDMA, the network id and base station id go into the lac and cid slots; other
            // phone types leave those slots at 0. A null cell location throws after mcc and mnc
            // are set, and those two values are kept.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                mcc[2] = location.getNetworkId();
                mcc[3] = location.getBaseStationId();
            }else if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                mcc[2] = location.getLac();
                mcc[3] = location.getCid();
            }
        } catch (Throwable ex) {
        }
        return mcc;
    }

}
