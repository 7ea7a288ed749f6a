package com.quanefen.sight.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.external.LodestoneVersion;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * アプリ設定（SharedPreferences）の読み書きクラス
 * encodeAndSave / decodeAndLoad の値は SecurityUtil で暗号化して保存する
 */
public class SettingUtil {
    // SharedPreferences 名
    private static final String PREFERENCE_NAME = "sight_setting";
    // アプリで選択できる言語
    private static final List<String> LANGUAGES = Arrays.asList("ja", "en", "de", "fr");
    // 既定の言語
    private static final String DEFAULT_LANGUAGE = "en";
    // 既定のスキン
    private static final String DEFAULT_SKIN = "Param00";

    private static SharedPreferences getPreferences() {
        return SightApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // 保存 ------------------------------------------------------------------

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void saveLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void saveFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * オブジェクトをJSONで保存
     */
    public static void saveObject(String key, Object value) {
        saveString(key, new Gson().toJson(value));
    }

    /**
     * 暗号化して保存
     */
    public static void encodeAndSaveString(String key, String value) {
        saveString(key, SecurityUtil.encrypt(value));
    }

    public static void delete(String key) {
        getPreferences().edit().remove(key).apply();
    }

    // 読み込み --------------------------------------------------------------

    /**
     * @return 保存値（未保存の場合は空文字）
     */
    public static String loadString(String key) {
        return getPreferences().getString(key, "");
    }

    public static int loadInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    private static <T> T loadObject(String key, Class<T> type) {
        String json = loadString(key);
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }

    /**
     * 復号して読み込み
     *
     * @return 保存値（未保存の場合は空文字）
     */
    public static String decodeAndLoadString(String key) {
        String value = loadString(key);
        return value.isEmpty() ? "" : SecurityUtil.decrypt(value);
    }

    // 各設定値 --------------------------------------------------------------

    public static String getAppUUID() {
        return loadString("app_uuid");
    }

    public static String getAppToken() {
        return decodeAndLoadString("app_token");
    }

    public static String getAppSalt() {
        return loadString("app_salt");
    }

    public static String getAppRegion() {
        return loadString("app_region");
    }

    public static String getAppVersion() {
        return loadString("app_version");
    }

    public static String getResourceETag() {
        return loadString("resource_etag");
    }

    public static String getAddressBookRequestId() {
        return loadString("address_book_request_id");
    }

    public static long getDatabaseVersion() {
        return getPreferences().getLong("database_version", 0L);
    }

    public static boolean isLatestZipVersion() {
        return loadBoolean("is_latest_zip_version", false);
    }

    /**
     * @return ログイン中のキャラクター（未保存の場合はnull）
     */
    public static LoginCharacterDto getAppCharacter() {
        return loadObject("app_character", LoginCharacterDto.class);
    }

    /**
     * キャラクター画像の更新日時（画像URLのキャッシュ回避用）
     */
    public static long getCharacterImageUpdatedTime(Context context) {
        LoginCharacterDto character = getAppCharacter();
        return character != null && character.updatedAt != null ? character.updatedAt : 0L;
    }

    public static LodestoneVersion getLodestoneVersion() {
        return loadObject("lodestone_version", LodestoneVersion.class);
    }

    /**
     * 効果音設定
     *
     * @return 1:ON 0:OFF
     */
    public static int getSoundConfig() {
        return loadInt("setting_sound", 1);
    }

    /**
     * バイブレーター設定
     *
     * @param hasVibrator バイブレーター搭載端末か
     * @return 1:ON 0:OFF 2:非搭載
     */
    public static int getVibratorConfig(boolean hasVibrator) {
        return hasVibrator ? loadInt("setting_vibrator", 1) : 2;
    }

    public static boolean isInternalLinkDialogEnabled() {
        return loadBoolean("internal_link_setting", true);
    }

    public static boolean isExternalLinkDialogEnabled() {
        return loadBoolean("external_link_setting", true);
    }

    /**
     * 予定のアラーム設定
     *
     * @param key alarm_setting_owner_schedule / alarm_setting_join_schedule
     * @return アラームのキー（未設定の場合はマスタで選択済みのアラーム）
     */
    public static int getScheduleAlarmSetting(String key) {
        int alarmKey = loadInt(key, -1);
        if (alarmKey == -1) {
            for (ScheduleAlarm alarm : DataStorage.getInstance().getScheduleAlarms()) {
                if (alarm.selected) {
                    return alarm.key;
                }
            }
        }
        return alarmKey;
    }

    /**
     * スキンのスタイル名
     */
    public static String getSkin() {
        String skin = loadString("app_skin");
        return (skin.isEmpty() ? DEFAULT_SKIN : skin) + "_App";
    }

    /**
     * アプリの言語
     *
     * @return ja / en / de / fr（未設定の場合は端末の言語、対応外なら en）
     */
    public static String getLanguage() {
        String language = loadString("app_language");
        if (language.isEmpty()) {
            language = SightApplication.getInstance().getDeviceLocale().getLanguage();
            if (!LANGUAGES.contains(language)) {
                language = DEFAULT_LANGUAGE;
            }
        }
        return language;
    }

    public static Locale getAppLocale() {
        return new Locale(getLanguage());
    }

    /**
     * アプリの言語を設定したコンテキストを取得
     */
    public static Context setLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getAppLocale());
        return context.createConfigurationContext(configuration);
    }
}
