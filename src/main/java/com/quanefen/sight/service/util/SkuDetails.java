package com.quanefen.sight.service.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 商品情報（getSkuDetails の DETAILS_LIST の1件）
 */
public class SkuDetails implements Serializable {
    private final String json;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.json = jsonSkuDetails;
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
