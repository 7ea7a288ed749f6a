package com.galmera.gameplus.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 为null或空白字符串
     */
    public static boolean isNull(String str) {
        return isBlank(str);
    }

    /**
     * 为null、空白字符串或字符串"null"
     */
    public static boolean isNULL(String str) {
        return isNull(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
