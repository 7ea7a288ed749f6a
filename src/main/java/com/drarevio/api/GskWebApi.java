package com.drarevio.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台网页可调用的支付接口，由 WebViewGsk 以 "gsk" 之名注入网页：
 * gsk.wxPay(payInfo, callback) / gsk.qqPay(payInfo, callback)，
 * payInfo 为 JSON 字符串，支付结果以 callback(code, "msg") 回调网页（0 成功，-1 失败，-2 取消）。
 */
public class GskWebApi {
    private static final String TAG = "GskWebApi";

    /** 网页执行 js 的能力，由 WebViewGsk 实现 */
    public interface IGskApiWebSupport {
        void executeJs(String js);
    }

    /** QQ 钱包支付结果的网页回调函数名，QQPayResultActivity 读取 */
    public static String qqCallback;
    /** 已拉起微信支付、尚未收到结果 */
    public static boolean isWxPayClicked = false;

    private static String wxCallback;
    private static String qqAppId;
    private static IGskApiWebSupport gskApi;

    private final Context context;

    public GskWebApi(Context context, IGskApiWebSupport webSupport) {
        this.context = context;
        gskApi = webSupport;
    }

    public static IGskApiWebSupport getGskApi() {
        return gskApi;
    }

    public static String getQQAppId() {
        return qqAppId;
    }

    static void callback(String function, int code, String msg) {
        if (gskApi != null && function != null) {
            gskApi.executeJs(String.format("javascript:%s(%s, \"%s\")", function, code, msg));
        }
    }

    /**
     * 微信支付，payInfo: {appid, partnerid, prepayid, package, noncestr, timestamp, sign}
     */
    @JavascriptInterface
    public void wxPay(String payInfo, String callback) {
        wxCallback = callback;
        try {
            JSONObject json = new JSONObject(payInfo);
            String appId = json.getString("appid");
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
            if (!api.isWXAppInstalled()) {
                callback(callback, -1, "请安装微信");
                return;
            }
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            isWxPayClicked = api.sendReq(req);
            if (!isWxPayClicked) {
                callback(callback, -1, "支付失败");
            }
        } catch (JSONException e) {
            Log.e(TAG, "wxPay bad payInfo: " + e.getMessage());
            callback(callback, -1, "支付失败");
        }
    }

    /**
     * QQ 钱包支付，payInfo: {appId, tokenId, bargainorId, nonce, timeStamp, sig, sigType, pubAcc, pubAccHint, serialNumber, callbackScheme}，
     * 支付结果由 QQ 发往 QQPayResultActivity
     */
    @JavascriptInterface
    public void qqPay(String payInfo, String callback) {
        qqCallback = callback;
        try {
            JSONObject json = new JSONObject(payInfo);
            qqAppId = json.getString("appId");
            IOpenApi openApi = OpenApiFactory.getInstance(context, qqAppId);
            if (!openApi.isMobileQQInstalled() || !openApi.isMobileQQSupportApi(PayApi.API_NAME)) {
                callback(callback, -1, "请安装QQ");
                return;
            }
            PayApi api = new PayApi();
            api.appId = qqAppId;
            api.serialNumber = json.optString("serialNumber", String.valueOf(System.currentTimeMillis()));
            api.callbackScheme = json.optString("callbackScheme", "qwallet" + qqAppId);
            api.tokenId = json.getString("tokenId");
            api.pubAcc = json.optString("pubAcc", "");
            api.pubAccHint = json.optString("pubAccHint", "");
            api.nonce = json.getString("nonce");
            api.timeStamp = json.getLong("timeStamp");
            api.bargainorId = json.getString("bargainorId");
            api.sig = json.getString("sig");
            api.sigType = json.optString("sigType", "HMAC-SHA1");
            if (!api.checkParams() || !openApi.execApi(api)) {
                callback(callback, -1, "支付失败");
            }
        } catch (JSONException e) {
            Log.e(TAG, "qqPay bad payInfo: " + e.getMessage());
            callback(callback, -1, "支付失败");
        }
    }

    /**
     * 微信支付结果（msg.what 为微信的 errCode）转给网页
     */
    public static class wxHandler extends Handler {

        public wxHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback(wxCallback, 0, "支付成功");
                    break;
                case -2:
                    callback(wxCallback, -2, "支付取消");
                    break;
                default:
                    callback(wxCallback, -1, "支付失败");
                    break;
            }
        }
    }
}
