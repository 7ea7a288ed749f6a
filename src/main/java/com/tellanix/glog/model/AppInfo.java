/*
 * Holds the app-level identity fields of a log record. SDK and channel values come from the extra
 * map given to the constructor, and the package name comes from the Context. Hash and server-id
 * values are filled later through the setters. toKvList flattens everything into an ordered
 * key-value list, reading device_id, android_id and device_imei lazily through DeviceInfo and
 * caching them in their fields. getMD5 hashes the string form of that list on its first call and
 * reuses the result, so setter calls made after that call do not change the returned hash.
 */
package com.tellanix.glog.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import com.tellanix.glog.Kv;
import com.tellanix.glog.Kvable;
import com.tellanix.glog.util.MD5;
import com.tellanix.glog.util.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInfo implements Kvable {
    public int gameId;
    public int sdkAppId;
    public String sdkVersion;
    public String phoneMd5;
    public String midMd5;
    public String sndaIdMd5;
    public String packageName;
    public String channelId;
    public String subChannelId;
    public String deviceId;
    public String device_id_server;
    public String android_id;
    public String device_imei;
    public String android_oaid = "";
    public String version;
    public String productId;
    public String file_uuid = "";
    private Context context;

    /**
     * Holds the cached hash from getMD5; it stays null until the first call.
     */
    private String md5 = null;

    public AppInfo(Context context, Map<String, ?> extra) {
        this.context = context;

        if (extra != null) {
            try {
                // All casts run in one try block, so the first missing or mistyped value stops the
                // rest from being read. For example, a missing gameId gives a null Integer, and
                // unboxing it throws; the exception is only logged.
                this.gameId = (Integer) extra.get("gameId");
                this.sdkAppId = (Integer) extra.get("sdkAppId");
                this.sdkVersion = (String) extra.get("sdkVersion");

                this.channelId = (String) extra.get("channelId");
                this.subChannelId = (String) extra.get("subChannelId");

                // productId 可以为空
                if(extra.containsKey("productId")){
                    this.productId = (String) extra.get("productId");
                }

                // guid 可以为空
                if (extra.containsKey("file_uuid")) {
                    this.file_uuid = (String) extra.get("file_uuid");
                }

            } catch (Exception e) {
                Log.e("GLog", e.getMessage());
            }
        }

        // Set outside the try block, so packageName is filled even when extra is null or parsing
        // fails.
        this.packageName = context.getPackageName();
    }

    public String getMD5() {
        // TextUtils.isEmpty treats both null and "" as not yet computed. The local md5 shadows the
        // field until the digest is stored.
        if (TextUtils.isEmpty(md5)) {
            String md5 = ToString.of(this.toKvList());
            this.md5 = MD5.digest(md5);
        }
        return this.md5;
    }

    public void setPhoneMd5(String phoneMd5, String midMd5, String sndaIdMd5) {
        this.phoneMd5 = phoneMd5;
        this.midMd5 = midMd5;
        this.sndaIdMd5 = sndaIdMd5;
    }

    public void setDeviceIdServer(String deviceIdFromServer) {
        this.device_id_server = deviceIdFromServer;
    }

    public void setOaidKey(String oaid_key) {
        this.android_oaid = oaid_key;
    }

    @Override
    public List<Kv> toKvList() {
        List<Kv> list = new ArrayList<>();

        // The keys are written here as literals, and their order is fixed. Because getMD5 hashes
        // the string form of this list, reordering or renaming entries changes the hash.
        list.add(new Kv("game_id", gameId));
        list.add(new Kv("sdk_appid", sdkAppId));
        list.add(new Kv("sdk_version", sdkVersion));
        list.add(new Kv("phone_md5", phoneMd5));
        list.add(new Kv("mid_md5", midMd5));
        list.add(new Kv("sndaid_md5", sndaIdMd5));
        list.add(new Kv("package_name", packageName));
        list.add(new Kv("channel_id", channelId));
        list.add(new Kv("sub_channel_id", subChannelId));

        // platform is always sent as the constant 1.
        list.add(new Kv("platform", 1));

        list.add(new Kv("device_id", getDeviceId()));
        list.add(new Kv("device_id_server", device_id_server));

        // android_oaid
        list.add(new Kv("android_oaid", android_oaid));

        list.add(new Kv("android_id", getAndroidId()));
        list.add(new Kv("device_imei", getDeviceImei()));


        // product_id and gpop_guid are appended only when non-empty, so the list length varies
        // between records.
        if (!TextUtils.isEmpty(productId)) {
            list.add(new Kv("product_id", productId));
        }

        if (!TextUtils.isEmpty(file_uuid)) {
            list.add(new Kv("gpop_guid", file_uuid));
        }

        return list;
    }

    private String getDeviceId() {

        // 已读取过则直接返回缓存值
        if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // Without a context this returns "" and caches nothing, so a later call can still try
        // again.
        if (context == null) {
            return "";
        }

        deviceId = DeviceInfo.getDeviceId(context);

        return deviceId;
    }

    private String getAndroidId() {

        // 已读取过则直接返回缓存值
        if (android_id != null && !TextUtils.isEmpty(android_id)) {
            // An empty Android ID is not cached, so DeviceInfo is queried again on the next call.
            return android_id;
        }

        if (context == null) {
            return "";
        }

        android_id = DeviceInfo.getAndroidId(context);

        return android_id;
    }

    private String getDeviceImei() {

        // 已读取过则直接返回缓存值
        if (device_imei != null && !TextUtils.isEmpty(device_imei)) {
            // DeviceInfo.getImei returns "" without permission or on API 29 and above, and that
            // empty value is looked up again on every call.
            return device_imei;
        }

        if (context == null) {
            return "";
        }

        device_imei = DeviceInfo.getImei(context);

        return device_imei;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }

    /**
     * Returns 0 when the package manager cannot find this package.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            ;
        }

        return versionCode;
    }

    /**
     * Returns "" when the package lookup fails; otherwise it returns whatever versionName the
     * PackageInfo holds.
     */
    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            ;
        }

        return versionName;
    }
}
