package com.galmera.gameplus.utils.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * SDK共用的OkHttpClient
 */
public class OkHttpClientInstance {

    private static final int TIMEOUT_SECONDS = 15;

    private static OkHttpClient instance;

    public static synchronized OkHttpClient getInstance() {
        if (instance == null) {
            instance = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return instance;
    }
}
