// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, not served): a pay request for QQ.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {

    public static final String API_NAME = "pay";

    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    public boolean checkParams() {
        return appId != null && serialNumber != null && callbackScheme != null && tokenId != null
                && nonce != null && bargainorId != null && sig != null;
    }
}
