package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中meta-data配置的渠道信息
 */
public class ManifestUtil {

    private static final String KEY_APPLICATION_CHANNEL = "APPLICATION_CHANNEL";
    private static final String KEY_APPLICATION_SUPER_CHANNEL = "APPLICATION_SUPER_CHANNEL";
    private static final String KEY_MARKET_CODE = "APPLICATION_MARKET_CODE";

    /** 商店编码，可由 GamePlus.my_setMarketCode 设置 */
    public static String marketCode = "";

    public static void initMarketCode(Context context) {
        if (StringUtils.isBlank(marketCode)) {
            marketCode = getMetaData(context, KEY_MARKET_CODE);
        }
    }

    public static String getMarketCode() {
        return marketCode;
    }

    public static String getMarketCode(Context context) {
        initMarketCode(context);
        return marketCode;
    }

    public static String getApplicationChannel() {
        return getApplicationChannel(EnvUtil.getApplicationContext());
    }

    public static String getApplicationChannel(Context context) {
        return getMetaData(context, KEY_APPLICATION_CHANNEL);
    }

    public static String getApplicationSuperChannel() {
        return getApplicationSuperChannel(EnvUtil.getApplicationContext());
    }

    public static String getApplicationSuperChannel(Context context) {
        return getMetaData(context, KEY_APPLICATION_SUPER_CHANNEL);
    }

    /**
     * 读取application节点下的meta-data，不存在时返回空字符串
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || key == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
