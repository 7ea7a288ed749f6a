/*
 * Integer codes that SdkProvider.init passes to IGHomeApi.Callback: 0 for success, -1 for failure.
 */
package com.galmera.gameplus.sdk;

public class ResultCode {
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;
}
