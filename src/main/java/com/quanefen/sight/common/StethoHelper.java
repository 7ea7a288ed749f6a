/*
 * Static hooks for app start-up and OkHttp client setup; as written, both methods leave their
 * arguments untouched.
 */
package com.quanefen.sight.common;

import android.content.Context;

import okhttp3.OkHttpClient;

public class StethoHelper {
    public static void init(Context context) {
    }

    public static void configureInterceptor(OkHttpClient.Builder builder) {
    }
}
