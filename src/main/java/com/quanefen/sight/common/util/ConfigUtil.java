package com.quanefen.sight.common.util;

import com.quanefen.sight.SightApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * アプリ設定（assets/config.properties）の読み込みクラス
 */
public class ConfigUtil {
    // 設定ファイル名
    private static final String CONFIG_FILE_NAME = "config.properties";

    private static Properties properties;

    /**
     * 設定値を取得
     *
     * @param key キー
     * @return 設定値（未定義の場合はnull）
     */
    public static synchronized String getProperty(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream inputStream = SightApplication.getInstance().getAssets().open(CONFIG_FILE_NAME)) {
                loaded.load(new InputStreamReader(inputStream, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read assets/" + CONFIG_FILE_NAME, e);
            }
            properties = loaded;
        }
        return properties.getProperty(key);
    }
}
