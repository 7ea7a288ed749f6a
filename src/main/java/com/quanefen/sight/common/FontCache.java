package com.quanefen.sight.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * assetsのフォントをキャッシュするクラス
 */
public class FontCache {
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    /**
     * フォントを取得
     *
     * @param name    assets内のフォントファイルのパス
     * @param context コンテキスト
     * @return フォント（読み込めない場合はnull）
     */
    public static Typeface get(String name, Context context) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
