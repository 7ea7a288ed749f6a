// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, not served): an answer from QQ.
package com.tencent.mobileqq.openpay.data.base;

import android.os.Bundle;

public class BaseResponse {

    public static final String KEY_API_NAME = "_mqqpay_baseapi_apiname";
    public static final String KEY_RET_CODE = "_mqqpay_baseresp_retcode";
    public static final String KEY_RET_MSG = "_mqqpay_baseresp_retmsg";

    public int retCode = -1;
    public String retMsg;
    public String apiName;

    public boolean isSuccess() {
        return retCode == 0;
    }

    public void fromBundle(Bundle bundle) {
        apiName = bundle.getString(KEY_API_NAME);
        retCode = bundle.getInt(KEY_RET_CODE, -1);
        retMsg = bundle.getString(KEY_RET_MSG);
    }
}
