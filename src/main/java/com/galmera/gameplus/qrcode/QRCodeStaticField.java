/*
 * Holds the QR-code endpoint URLs, built from Config.DOMAIN when the class loads, plus static
 * slots for the scan flow's activity, callback and extension string. The confirm dialog reads the
 * login-confirm URL and delivers results to qrcodeActivity and qrcodeCallback.
 */
package com.galmera.gameplus.qrcode;

import android.app.Activity;

import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.config.Config;

/**
 * 存储扫码必须使用的常量等信息
 */
public class QRCodeStaticField {
    /**
     * Set once at class initialisation, so a later change to Config.DOMAIN does not reach these
     * URLs.
     */
    private static String qrCodeScanResultUrl = Config.DOMAIN + "/v1/gqrcode/scan";//扫码接口
    private static String qrCodeScanLoginConfirmUrl = Config.DOMAIN + "/v1/gqrcode/confirm";//登录确认
    private static String confirmPayQRCodeUrl=Config.DOMAIN+"/hps4gpay/qrcode/confirm";//二维码支付确认

    /**
     * 静态保存扫码流程所需的Activity、回调与扩展参数
     * */
    public static Activity qrcodeActivity;//扫码拉起的activity
    public static IGHomeApi.Callback qrcodeCallback;//扫码的回调
    public static String qrcodeExtend;//扫码请求附带的扩展参数

    public static String getQrCodeScanResultUrl() {
        return qrCodeScanResultUrl;
    }

    public static String getQrCodeScanLoginConfirmUrl() {
        return qrCodeScanLoginConfirmUrl;
    }

    public static String getConfirmPayQRCodeUrl() {
        return confirmPayQRCodeUrl;
    }

}
