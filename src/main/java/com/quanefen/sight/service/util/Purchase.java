package com.quanefen.sight.service.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報（INAPP_PURCHASE_DATA と署名）
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = o.optString("productId");
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
