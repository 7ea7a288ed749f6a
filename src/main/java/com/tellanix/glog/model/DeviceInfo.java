/*
 * Gathers the device's hardware and OS identity into public fields: a telephony-plus-Android-ID id
 * and its hash, MAC address, first CPU line, screen size and Build values. The constructor fills
 * these once, and toKvList emits them in a fixed key order. The static helpers are also called
 * directly by other classes; AppInfo uses getDeviceId, getAndroidId and getImei. A static
 * initializer runs a shell command once per class load to read the wlan0 address, and getMacAddr
 * falls back to that stored value. Telephony reads require READ_PHONE_STATE and are skipped on API
 * 29 and above.
 */
package com.tellanix.glog.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;
import com.tellanix.glog.util.ToString;
import com.tellanix.util.GLog;
import com.tellanix.util.MD5;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Kvable {

    // -----设备名
    public String device_id;
    /**
     * Field initializers run before the constructor body, so every new instance reads
     * /proc/cpuinfo again.
     */
    public String cpu = getCpuInfo();
    public String idmd5;
    public String mac_address;
    public String model;
    public String os;
    public String os_version;
    /**
     * Holds {shorter side, longer side} in pixels, independent of the current orientation.
     */
    public int[] resolution;

    public String android_id;

    public String device_board;
    public String device_brand;
    public long device_manutime;
    public String device_manufacturer;
    public String device_manuid;
    public String device_name;

    public String device_fingerprint;



    private static final String TAG = "DeviceInfo";

    /**
     * Stays null when the command fails or prints nothing.
     */
    private static String MAC_ADDR_FROM_CMD;
    static {
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");  
            InputStreamReader inputStream = new InputStreamReader(process.getInputStream()); 
            LineNumberReader reader = new LineNumberReader(inputStream);
            
            String str = "";  
            // Reads until the first line the command prints, stores it trimmed and stops; an
            // immediate end of stream leaves the value unset.
            while(str != null) {  
                str = reader.readLine();  
                if(str != null) {
                    MAC_ADDR_FROM_CMD = str.trim();
                    break; // 提取出mac地址即退出  
                }  
            }  
        } catch (IOException ex) {
        }
    }

    /**
     * must call this method in background thread.
     *
     */
    public DeviceInfo(Context context) {
        // getDeviceId and getDeviceIdMd5 each run the full telephony and Android ID lookup, so
        // those reads happen twice. idmd5 is the hash of the same string stored in device_id.
        this.device_id = getDeviceId(context);

        this.idmd5 = getDeviceIdMd5(context);

        this.mac_address = getMacAddr(context);

        this.model = getModel();

        this.os = getOS();

        // Build.VERSION.RELEASE
        this.os_version = getOSVersion();

        this.resolution = getResolution(context);

        // android_id
        this.android_id = getAndroidId(context);

        this.device_board = getDeviceBoard();
        this.device_brand = getDeviceBrand();
        this.device_manutime = getDeviceManuTime();
        this.device_manufacturer = getDeviceManufacturer();
        this.device_manuid = getDeviceManuId();
        this.device_name = getDeviceName();
        this.device_fingerprint = getDeviceFingerprint();
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> list = new ArrayList<>();

        list.add(new Kv(Key.device_id, device_id));
        list.add(new Kv(Key.cpu, cpu));
        list.add(new Kv(Key.idmd5, idmd5));
        list.add(new Kv(Key.mac_address, mac_address));
        list.add(new Kv(Key.model, model));
        list.add(new Kv(Key.os, os));
        list.add(new Kv(Key.os_version, os_version));
        // Joins the pair as short x long; for example, a 2340-by-1080 landscape screen gives
        // "1080x2340".
        list.add(new Kv(Key.resolution, resolution[0] + "x" + resolution[1]));

        // android_id
        list.add(new Kv(Key.android_id, android_id));

        list.add(new Kv(Key.device_board, device_board));
        list.add(new Kv(Key.device_brand, device_brand));
        // Build.TIME is the build timestamp in milliseconds.
        list.add(new Kv(Key.device_manutime, device_manutime));
        list.add(new Kv(Key.device_manufacturer, device_manufacturer));
        list.add(new Kv(Key.device_manuid, device_manuid));
        list.add(new Kv(Key.device_name, device_name));
        list.add(new Kv(Key.device_fingerprint, device_fingerprint));

        return list;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }

    /**
     * The wire key names match the field names one-to-one.
     */
    public static final class Key {

        //----- 设备名
        public static final String device_id = "device_id";
        public static final String cpu = "cpu";
        public static final String idmd5 = "idmd5";
        public static final String mac_address = "mac_address";
        public static final String model = "model";
        public static final String os = "os";
        public static final String os_version = "os_version";
        public static final String resolution = "resolution";

        public static final String android_id = "android_id";

        public static final String device_board = "device_board";
        public static final String device_brand = "device_brand";
        public static final String device_manutime = "device_manutime";
        public static final String device_manufacturer = "device_manufacturer";
        public static final String device_manuid =  "device_manuid";
        public static final String device_name = "device_name";
        public static final String device_fingerprint = "device_fingerprint";
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns the text after its first colon,
     * trimmed. For example, "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A line without a colon
     * has indexOf return -1, so the whole line is returned trimmed.
     */
    public static String getCpuInfo() {
        String str1 = "/proc/cpuinfo";
        String str2 = "";
        FileReader fr = null;
        BufferedReader localBufferedReader = null;

        try {
            fr = new FileReader(str1);
            localBufferedReader = new BufferedReader(fr, 1024);
            str2 = localBufferedReader.readLine();
            localBufferedReader.close();
            fr.close();
        } catch (FileNotFoundException ex) {
            GLog.e(TAG, "Could not open file " + str1, ex);
        } catch (IOException ex) {
            GLog.e(TAG, "Could not read from file " + str1, ex);
        } finally {
            // Also runs on the failure paths to release the readers. IOExceptions raised while
            // closing are ignored.
            try {
                if (fr != null) {
                    fr.close();
                }
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                ;
            }
        }

        if (str2 != null) {
            int startPos = str2.indexOf(':');
            return str2.substring(startPos + 1).trim();
        } else {
            // An empty file makes readLine return null, which gives "".
            return "";
        }
    }

    /**
     * Builds the id as telephony id + "-" + Android ID. Without permission, or on API 29 and
     * above, the first part is empty, so the result is, for example, "-abc123".
     */
    public static String getDeviceId(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone_id = "";
    	if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                // api29 及以上不再读取 getDeviceId()
                if (Build.VERSION.SDK_INT < 29) {
                    phone_id = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}

    	// 设备 ID 由 IMEI/MEID 与 ANDROID ID 拼接而成
        return phone_id + "-" + getAndroidId(context);
    }

    /**
     * 获取MAC地址
     * 
     */
    public static String getMacAddr(Context context) {

        try {
            WifiManager m = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            
            if (checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                String macAddr = m.getConnectionInfo().getMacAddress();
                if (macAddr == null || macAddr.length() != 17) {
                    return MAC_ADDR_FROM_CMD;
                }
                return macAddr;
            }
            // Only logs; control then falls through to the shell-command value below.
            GLog.w(TAG, "Could not get mac address.[no permission " + "android.permission.ACCESS_WIFI_STATE");
        } catch (Exception ex) {
        }

        return MAC_ADDR_FROM_CMD;
    }

    /**
     * Asks PackageManager whether the permission is granted to this app's own package name.
     */
    public static boolean checkPermission(Context context, String permissionName) {
        PackageManager pm = context.getPackageManager();
        
        return pm.checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hashes the whole combined id string, not the telephony part alone.
     */
    public static String getDeviceIdMd5(Context context) {
        String deviceId = getDeviceId(context);
        return MD5.digest(deviceId);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /*
     * 获取分辨率{width,height}
     */
    public static int[] getResolution(Context context) {
        try{
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int width , height;
            //当targetSdk <=12时，为了兼容化，横竖屏时width和height仍为一个兼容版本(部分设备横竖屏返回一样width和height的版本，部分带虚拟导航栏设备返回不一样的版本)。
            //在14开始，系统开始提供noncompatWidthPixels和noncompatHeightPixels来获取原生版本width和height。在更高版本则当做原生版本即可。
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0 ) {
                height = -1;
                width = -1;
            } else {
                width = getValueFromMetricByReflect(dm, "noncompatWidthPixels");
                height = getValueFromMetricByReflect(dm, "noncompatHeightPixels");
            }
            // If either reflective read fails, both values are taken from DisplayMetrics, so width
            // and height always come from the same source.
            if (width == -1 || height == -1) {
                //一般竖屏状态下获取的是width和height是竖屏状态下的尺寸，而在android3.0以上可以进入全屏模式时得到完整高度
                width = dm.widthPixels;
                height= dm.heightPixels;
            }
            int[] res = new int[2];
            // Swapping the values when width is larger keeps the result orientation-independent:
            // portrait 1080x1920 and landscape 1920x1080 both give {1080, 1920}.
            if(width > height){
                res[0] = height ;
                res[1] = width;
            }else{
                res[0] = width ;
                res[1] = height;
            }
            return res;
        } catch (Exception e) {
            GLog.e(TAG, "read resolution fail", e);
            return null;
        }
    }

    /*
     * 从DisplayMetrics中通过反射获得字段的int值
     */
    private static int getValueFromMetricByReflect(DisplayMetrics dm , String valueName) {
        try {
            Field field = DisplayMetrics.class.getDeclaredField(valueName);
            field.setAccessible(true);
            return field.getInt(dm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 设备硬件名称
     */
    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    /**
     * 获取设备厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /*
     * 获取系统编译时间
     */
    public static long getDeviceManuTime() {
        return Build.TIME;
    }

    /**
     * 获取手机制造厂商
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceManuId() {
        return Build.ID;
    }

    /*
     * 获取整个硬件名称
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * 系统编译标识
     */
    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * 获取android_id
     */
    public static String getAndroidId(Context context) {
        final String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (android_id == null) {
            return "";
        }

        return android_id;
    }

    /**
     * 获取设备 IMEI 信息
     */
    public static String getImei(final Context context) {
        String imei = "";

        if (!checkPermission(context, "android.permission.READ_PHONE_STATE")){
            return "";
        }

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return "";
        }

        try {
            // api29 及以上不再读取 telephonyManager.getDeviceId()
            if (Build.VERSION.SDK_INT < 29) {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }

        return imei;
    }


    /**
     * 获取 IMEI 或者 MEID 码
     * @param isImei   true:获取 IMEI 码，false:获取 MEID 码
     */
    @SuppressWarnings({ "JavaReflectionInvocation", "ConstantConditions"})
    private static String getImeiOrMeid(final Context context, boolean isImei){
        if (!checkPermission(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        }

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            return "";
        }

        //api29 及以上不再读取，返回空
        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }

        //Android 8  获取 IMEI 码需调用 getImei(int slotIndex)；获取 MEID 码需调用 getMeid(int slotIndex)，
        //slotIndex 为 SIM 卡 索引，双卡双待的单板对应的 SIM 卡 索引为 0、1；
        if (Build.VERSION.SDK_INT >= 26) {
            if (isImei){
                String imei0 = "", imei1 = "";

                try {
                    // If reading slot 0 throws, slot 1 is never read; whatever was assigned before
                    // the exception is passed on.
                    imei0 = telephonyManager.getImei(0);
                    imei1 = telephonyManager.getImei(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return getMinOne(imei0, imei1);
            }else{
                String meid0 = "", meid1 = "";

                try {
                    meid0 = telephonyManager.getMeid(0);
                    meid1 = telephonyManager.getMeid(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return getMinOne(meid0, meid1);
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            //Android 5.0 获取 IMEI 码，如果是双卡双待的单板，例如在展讯上的 IMEI 码会有两个，中间用”，”连接，
            //需要对 IMEI 码进行拆分获取；同理对于 MEID 码采用相同方法。
            String progName = isImei ? "ril.gsm.imei" : "ril.cdma.meid";
            String gsmOrCdma = getSystemPropertyByReflect(progName);
            if (!TextUtils.isEmpty(gsmOrCdma)) {
                // Exactly two comma-separated parts give the smaller of the two; any other count
                // gives the first part. For example, "a,b,c" gives "a".
                String[] temps = gsmOrCdma.split(",");
                if (null != temps && temps.length == 2) {
                    return  getMinOne(temps[0], temps[1]);
                }
                else {
                    return temps[0];
                }
            }

            String deviceId = telephonyManager.getDeviceId();
            String deviceId1 = "";

            try {
                Class<?> clz = telephonyManager.getClass();
                Method mtd = clz.getMethod("getDeviceId", int.class);
                // Calls the hidden getDeviceId(int) overload by reflection, passing 1 for IMEI and
                // 2 for MEID. Exceptions other than the three caught below propagate to the
                // caller.
                deviceId1 = (String) mtd.invoke(telephonyManager, isImei ? 1 : 2);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                deviceId1 = "";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                deviceId1 = "";
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                deviceId1 = "";
            }

            // 对 CDMA 的 MEID 码，排除部分 IMEI 误取情况(取出的长度为14)
            if (isImei) {
                // In the IMEI branch, any id shorter than 15 characters is cleared; for example, a
                // 14-character value becomes "".
                if(null != deviceId && 15 > deviceId.length()){
                    deviceId = "";
                }

                if(null != deviceId1 && 15 > deviceId1.length()){
                    deviceId1 = "";
                }
            }
            else {
                if(null != deviceId && 14 == deviceId.length()){
                    deviceId = "";
                }

                if(null != deviceId1 && 14 == deviceId1.length()){
                    deviceId1 = "";
                }
            }

            return getMinOne(deviceId, deviceId1);
        }

        //Android 4.4，5.0 以下，IMEI 码采用 getDeviceId 的方式获取。
        String deviceId = telephonyManager.getDeviceId();

        // 对 CDMA 的 MEID 码，排除部分 IMEI 误取情况
        if(isImei && null != deviceId && 15 <= deviceId.length()){
            return deviceId;
        }
        else if(!isImei && null != deviceId && 14 == deviceId.length()){
            return deviceId;
        }

        return "";
    }

    /**
     * Picks one value from two: if both are empty it returns "", if only one is non-empty it
     * returns that one, and if both are non-empty it returns the lexicographically smaller. For
     * example, ("861234", "350123") gives "350123" because '3' sorts before '8'. Equal values give
     * device0, and null counts as empty, so the result is never null.
     */
    private static String getMinOne(String device0, String device1){
        boolean empty0 = TextUtils.isEmpty(device0);
        boolean empty1 = TextUtils.isEmpty(device1);

        if(empty0 && empty1){
            return "";
        }
        else if(!empty0 && !empty1){
            if(device0.compareTo(device1) <= 0) {
                return device0;
            }

            return device1;
        }
        else if (!empty0 && empty1){
            return device0;
        }

        return device1;
    }

    /**
     * Calls the static SystemProperties.get(key, "") through reflection; any failure leaves the
     * result as "".
     */
    private static String getSystemPropertyByReflect(String key) {
        String gsm = "";

        try{
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            gsm = (String) (mtd.invoke(clz, key, ""));
        } catch (Exception e) {
            ;
        }

        return gsm;
    }

    /**
     * 获取操作系统
     */
    public static String getOS() {
        return "Android";
    }
}
