package com.galmera.gameplus.impl;

import android.content.Context;

import com.galmera.gameplus.utils.SharedPreferencesUtil;

/**
 * 服务协议(first)与隐私政策(second)的版本和内容，保存在本地
 */
public class AgreementUtilNew {

    private static final String KEY_AGREEMENT_FIRST_VERSION = "KEY_AGREEMENT_FIRST_VERSION";
    private static final String KEY_AGREEMENT_SECOND_VERSION = "KEY_AGREEMENT_SECOND_VERSION";
    private static final String KEY_AGREEMENT_FIRST_CONTENT = "KEY_AGREEMENT_FIRST_CONTENT";
    private static final String KEY_AGREEMENT_SECOND_CONTENT = "KEY_AGREEMENT_SECOND_CONTENT";

    /**
     * 服务端任一协议版本高于本地已同意的版本时需要更新
     */
    public static boolean isAgreementNeedUpdate(Context context, int versionFirst, int versionSecond) {
        int curFirst = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_AGREEMENT_FIRST_VERSION, 0);
        int curSecond = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_AGREEMENT_SECOND_VERSION, 0);
        return versionFirst > curFirst || versionSecond > curSecond;
    }

    public static void updateAgreement(Context context, int versionFirst, int versionSecond,
                                       String agreementFirst, String agreementSecond) {
        SharedPreferencesUtil.setSharedPreferences(context, KEY_AGREEMENT_FIRST_VERSION, versionFirst);
        SharedPreferencesUtil.setSharedPreferences(context, KEY_AGREEMENT_SECOND_VERSION, versionSecond);
        SharedPreferencesUtil.setSharedPreferences(context, KEY_AGREEMENT_FIRST_CONTENT, agreementFirst);
        SharedPreferencesUtil.setSharedPreferences(context, KEY_AGREEMENT_SECOND_CONTENT, agreementSecond);
    }

    public static String getAgreementFirst(Context context) {
        return SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_AGREEMENT_FIRST_CONTENT, "");
    }

    public static String getAgreementSecond(Context context) {
        return SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_AGREEMENT_SECOND_CONTENT, "");
    }
}
