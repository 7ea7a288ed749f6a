package com.quanefen.sight.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * パッケージ情報共通クラス
 */
public class PackageUtil {

    /**
     * アプリのバージョン名を取得
     *
     * @param context コンテキスト
     * @return バージョン名（取得できない場合は空文字）
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
