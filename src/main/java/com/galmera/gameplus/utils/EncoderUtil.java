package com.galmera.gameplus.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {

    /**
     * URL编码(UTF-8)
     */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }
}
