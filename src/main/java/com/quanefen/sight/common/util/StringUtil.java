package com.quanefen.sight.common.util;

import android.os.Build;

import com.quanefen.sight.SightApplication;

/**
 * 文字列処理共通クラス
 */
public class StringUtil {
    // APIリクエストのUser-Agentの製品名
    private static final String API_USER_AGENT_NAME = "XIV-Companion for Android";

    /**
     * APIリクエストのUser-Agentを取得
     *
     * @return 例: XIV-Companion for Android/1.0.0 (Android 15; Pixel)
     */
    public static String getApiUserAgent() {
        return String.format("%s/%s (Android %s; %s)", API_USER_AGENT_NAME,
                PackageUtil.getVersionName(SightApplication.getInstance()),
                Build.VERSION.RELEASE, Build.MODEL);
    }
}
