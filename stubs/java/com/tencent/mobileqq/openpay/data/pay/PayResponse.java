// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, not served): QQ's answer to a pay request.
package com.tencent.mobileqq.openpay.data.pay;

import android.os.Bundle;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public static final String KEY_SERIAL_NUMBER = "_mqqpay_payapi_serialnumber";

    public String serialNumber;

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        serialNumber = bundle.getString(KEY_SERIAL_NUMBER);
    }
}
