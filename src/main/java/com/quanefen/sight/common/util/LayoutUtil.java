package com.quanefen.sight.common.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * レイアウト制御を統一するためのUtilクラス
 */
public class LayoutUtil {
    /**
     * dpをpxに変換
     *
     * @param context コンテキスト
     * @param dp      dp
     * @return 変換したpx
     */
    public static int convertDpToPx(Context context, int dp) {
        // The input is in dp and the result is truncated, not rounded: 11 dp at density 1.5 is
        // 16.5 px and becomes 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * レイアウトパラメータを設定
     *
     * @param context コンテキスト
     * @param view    ビュー
     * @param width   幅
     * @param height  高さ
     */
    public static void setLayoutParams(Context context, View view, int width, int height) {
        // The view must already have layout params. They are edited in place, so requestLayout is
        // needed for the new size to take effect.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // パラメータ設定
        params.width = convertDpToPx(context, width);
        params.height = convertDpToPx(context, height);
        view.requestLayout();
    }

    /**
     * レイアウトパラメータを設定
     *
     * @param context  コンテキスト
     * @param view     ビュー
     * @param width    幅
     * @param height   高さ
     * @param topM     上マージン
     * @param startM   開始マージン
     * @param bottomM  下マージン
     * @param endM     終了マージン
     */
    public static void setLayoutParams(Context context, View view, int width, int height, int topM, int startM, int bottomM, int endM) {
        // The view's layout params must be MarginLayoutParams, otherwise the cast throws
        // ClassCastException. Start and end margins follow the layout direction.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // パラメータ設定
        params.width = convertDpToPx(context, width);
        params.height = convertDpToPx(context, height);
        params.topMargin = convertDpToPx(context, topM);
        params.setMarginStart(convertDpToPx(context, startM));
        params.bottomMargin = convertDpToPx(context, bottomM);
        params.setMarginEnd(convertDpToPx(context, endM));
        view.requestLayout();
    }
}
