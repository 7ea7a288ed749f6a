/*
 * Receives a login result with its type, raw response, status, error code and extra values.
 */
package com.galmera.gameplus.login.model;

import java.util.Map;

public interface StatusCallback {
    /**
     * 登录结果的回调
     */
    void callback(int type, String response, int status, int errorCode, Map<String, String> extend);
}
