package com.quanefen.sight.common.util;

import android.content.Context;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.dto.app.SightAnalytics;
import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析イベント送信クラス
 * イベント名とパラメータはマスタ（SightAnalytics）のタグから取得し、TellaNix のイベントとして記録する
 */
public class AnalyticsUtil {

    /**
     * イベント送信
     *
     * @param context コンテキスト
     * @param tag     SightAnalytics のタグ
     * @param options 文字列パラメータ（{...} に順に埋め込む）
     */
    public static void sendEvent(Context context, String tag, List<String> options) {
        SightAnalytics analytics = DataStorage.getInstance().getAnalyticsParamByTag(tag);
        if (analytics == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        putParam(params, analytics.param01, String.valueOf(analytics.value01));
        putParam(params, analytics.param02, String.valueOf(analytics.value02));
        putParam(params, analytics.param03, String.valueOf(analytics.value03));
        putParam(params, analytics.param04, insertOptions(context, analytics.value04, options));
        putParam(params, analytics.param05, insertOptions(context, analytics.value05, options));

        TellaNix.onEvent(context, analytics.event, tag, params);
    }

    private static void putParam(Map<String, String> params, String name, String value) {
        if (name != null && !name.isEmpty()) {
            params.put(name, value);
        }
    }

    private static String insertOptions(Context context, String value, List<String> options) {
        if (value == null || !value.contains("{")) {
            return value;
        }
        return ResourceUtil.getString(context, value, options);
    }
}
