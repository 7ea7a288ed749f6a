package com.quanefen.sight.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 数値処理共通クラス
 */
public class NumberUtil {
    // フォーマッタ
    public static final DecimalFormat formatter = new DecimalFormat("#,###,###");

    /**
     * 数値をロケールに合わせてフォーマット
     *
     * @param n 数値
     * @return フォーマットされた文字列
     */
    public static String format(int n) {
        // Grouping and separators follow the device default locale at call time.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(n);
    }

    /**
     * 数字以外の文字を削除
     *
     * @param n 数値
     * @return 数字以外を削除した文字列
     */
    public static String deformat(String n) {
        // Every non-digit is removed, including a minus sign and a decimal separator: "-1,234.5"
        // becomes "12345".
        return n.replaceAll("[^\\d]", "");
    }

    /**
     * 指定の桁数になるようにゼロを追加
     *
     * @param n   数値
     * @param len 桁数
     * @return 指定桁数までゼロを追加した結果
     */
    public static String addLeadingZeros(int n, int len) {
        // Example: n 7 with len 3 gives "007". A number that already has len digits or more is
        // returned unchanged.
        StringBuilder targetNum1 = new StringBuilder(String.valueOf(n));
        int targetLength = Math.max(0, len - targetNum1.length());
        for (int index = 0; index < targetLength; index++) {
            targetNum1.insert(0, "0");
        }
        return targetNum1.toString();
    }

    /**
     * 有効数字で端数を四捨五入
     *
     * @param num     数値
     * @param sigFigs 有効数字
     * @return 有効数字で四捨五入した値
     */
    public static long roundOff(Double num, int sigFigs) {
        // The digit count comes from the integer part only. num is scaled down one power of ten
        // per extra digit, rounded half up, then scaled back. Example: 123456.0 with 3 gives
        // 123.456 -> 123 -> 123000. If sigFigs is at least the digit count, this is just
        // Math.round(num).
        String str = String.valueOf(num.longValue());
        String[] nums = str.split("\\.");
        for (int i = 0; i < nums[0].length() - sigFigs; i++) {
            num /= 10;
        }
        Double temp = (double) Math.round(num);
        for (int i = 0; i < nums[0].length() - sigFigs; i++) {
            temp *= 10;
        }
        return temp.longValue();
    }
}
