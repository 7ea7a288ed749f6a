// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, not served). QQ is not on this machine:
// it is never installed, a pay request is not sent (execApi answers false), and handleIntent reads the
// answer from the extras of the intent QQ would send back (null to the listener if there is none).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras == null || !extras.containsKey(BaseResponse.KEY_API_NAME)) {
                    listener.onOpenResponse(null);
                    return false;
                }
                BaseResponse response = PayApi.API_NAME.equals(extras.getString(BaseResponse.KEY_API_NAME))
                        ? new PayResponse() : new BaseResponse();
                response.fromBundle(extras);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
