/*
 * Receives the result of a QQ payment and reports it to a web page through a JavaScript callback.
 * onCreate copies the callback name and the web interface from GskWebApi into static fields, then
 * gives the launching intent to the QQ open-pay API. That API calls back into onOpenResponse. For
 * a pay response it builds a javascript: call carrying a status code and message, passes it to
 * executeJs, and closes the activity. onNewIntent sends later intents through the same openApi
 * instance.
 */
package com.drarevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarevio.api.GskWebApi;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QQPayResultActivity extends Activity implements
        IOpenApiListener {
    private static IOpenApi openApi;
    private static String qqCallback;

    /**
     * Static, so executeJs can reach it. Read again in every onCreate.
     */
    static GskWebApi.IGskApiWebSupport gskApiWebInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are read before handleIntent, because handleIntent may call onOpenResponse
        // at once and that method uses them.
        qqCallback = GskWebApi.qqCallback;
        gskApiWebInterface = GskWebApi.getGskApi();
        System.out.println("QQPayResultActivity start");

        // 接收QQ发送过来的支付结果，并调用IOpenApiListener接口中对应的回调函数
        openApi = OpenApiFactory.getInstance(this, GskWebApi.getQQAppId());
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When no web interface was obtained, the script is dropped with no error and the caller still
     * finishes.
     */
    private static void executeJs(String msg) {
        if(gskApiWebInterface != null) {
            System.out.println("gskApiWebInterface != null");
            gskApiWebInterface.executeJs(msg);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent keeps getIntent pointing at the newest intent. openApi was set in
        // onCreate, which runs before any onNewIntent.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // A null response means the SDK did not recognise the intent. The activity logs it and
        // stays open.
        if (response == null) {
            System.out.println("QQ支付：不能识别的intent");
            return;
        }
        if (response instanceof PayResponse) {
            PayResponse payResponse = (PayResponse) response;
            String message = " apiName:" + payResponse.apiName
                    + " serialnumber:" + payResponse.serialNumber
                    + " isSucess:" + payResponse.isSuccess() + " retCode:"
                    + payResponse.retCode + " retMsg:" + payResponse.retMsg;
            if (payResponse.isSuccess()) {
                System.out.println("客户端支付完成：成功message==" + message
                        + ",qqCallback==" + qqCallback);
                // With qqCallback set to onPay, this yields javascript:onPay(0, "支付成功"), which
                // means payment succeeded. The failure branch passes -1 and "支付失败", which means
                // payment failed.
                executeJs(String.format("javascript:" + "%s" + "(" + "%s" + ", " + "\"" + "%s" + "\")", qqCallback, 0, "支付成功"));
                finish();
            } else {
                System.out.println("客户端支付完成：失败message==" + message
                        + ",qqCallback==" + qqCallback);
                executeJs(String.format("javascript:" + "%s" + "(" + "%s" + ", " + "\"" + "%s" + "\")", qqCallback, -1, "支付失败"));
                finish();
            }
        } else {
            // Other response types are only logged, and the activity is not finished.
            System.out.println("QQ支付：不能识别的响应");
        }
    }

}
