package com.galmera.gameplus.utils.network;

/**
 * okhttp请求，由 GLRequestExecutor 执行
 */
public interface OkHttpRequestBase {

    void doRequest();
}
