/*
 * Builds signatures with MD5Util. Each input is lowercased first and each result is uppercased,
 * from either joined values plus a key or a key-sorted query string of a map.
 */
package com.galmera.gameplus.utils;

import com.galmera.gameplus.utils.security.MD5Util;

import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    /**
     * 签名
     */
    public static String sign(String transerKey, String... params){
        StringBuffer buffer = new StringBuffer();
        for (String param : params){
            buffer.append(param);
        }
        buffer.append(transerKey);
        return MD5Util.md5(buffer.toString().toLowerCase()).toUpperCase();
    }

    public static String toSortedQueryString(Map<String, String> params) {
        StringBuffer buffer = new StringBuffer();
        // Sort params by key
        TreeMap<String, String> treeMap = new TreeMap<>(params);
        // Build query string
        for (String key : treeMap.keySet()) {
            if (buffer.length() > 1) {
                buffer.append("&");
            }
            // TreeMap orders the keys, so {b=2, a=1} gives "a=1&b=2", and a null value becomes
            // empty, as in "a=".
            buffer.append(key).append("=").append(treeMap.get(key) != null ? treeMap.get(key) : "");
        }
        return buffer.toString();
    }

    public static String sign(Map<String, String> params) {
        // The query string is passed as the key with no params, so only the lowercased query
        // string is hashed.
        return sign(toSortedQueryString(params));
    }

    public static String paySign(Map<String, String> params, String appKey) {
        // The app key wraps both ends: key K with {a=1} hashes "Ka=1K", lowercased.
        String queryString = appKey + toSortedQueryString(params) + appKey;
        return MD5Util.md5(queryString.toLowerCase()).toUpperCase();
    }

}
