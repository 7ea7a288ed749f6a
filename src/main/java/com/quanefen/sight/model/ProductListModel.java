/*
 * Pairs product records with store SKU details to build the list of purchasable products. One
 * constructor keeps only the products the Inventory has details for and sorts them by sortOrder.
 * The other builds each SkuDetails itself from a per-product JSON map keyed by productId, skips
 * products without an entry, and keeps the input order.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.ProductListDto;
import com.quanefen.sight.service.util.Inventory;
import com.quanefen.sight.service.util.SkuDetails;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListModel implements Serializable {
    public static class UIProduct implements Serializable {
        @SerializedName("skuDetails")
        public SkuDetails skuDetails;

        @SerializedName("product")
        public ProductListDto.Product productDetails;

        public UIProduct(ProductListDto.Product productDetails, SkuDetails skuDetails) {
            this.productDetails = productDetails;
            this.skuDetails = skuDetails;
        }
    }

    public List<UIProduct> products;

    public ProductListModel (List<ProductListDto.Product> products, Inventory inventory) {
        this.products = new ArrayList<UIProduct>();
        initialize(products, inventory);
    }

    public ProductListModel (List<ProductListDto.Product> products, Map<String, JSONObject> prodsDict) {
        this.products = new ArrayList<UIProduct>();
        try {
            for (ProductListDto.Product product : products) {
                JSONObject prodsData = prodsDict.get(product.productId);
                // Products with no JSON entry are left out of the list rather than added without a
                // price.
                if(prodsData == null){
                    continue;
                }

                // The anonymous JSONObject subclass fills itself in its initializer: money is
                // copied as price and multiplied by a million for micros, so money 6.0 gives
                // price_amount_micros 6000000.0. The currency code is the one for Locale.CHINA.
                SkuDetails skuDetails = new SkuDetails(new JSONObject() {{
                    put("price", prodsData.optDouble("money"));
                    put("price_amount_micros", prodsData.optDouble("money") * 1000000);
                    put("productId", prodsData.opt("product_code"));
                    put("price_currency_code", Currency.getInstance(Locale.CHINA).getCurrencyCode());
                }}.toString());
                this.products.add(
                        new UIProduct(product, skuDetails)
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initialize(List<ProductListDto.Product> products, Inventory inventory) {
        for (ProductListDto.Product product : products) {
            if (inventory.hasDetails(product.productId)) {
                this.products.add(
                        new UIProduct(product, inventory.getSkuDetails(product.productId))
                );
            }
        }

        // Sorted ascending by each product's sortOrder; products with equal sortOrder keep their
        // input order because Collections.sort is stable.
        Collections.sort(this.products, new Comparator<UIProduct>() {
            @Override
            public int compare(UIProduct o1, UIProduct o2) {
                return o1.productDetails.sortOrder.compareTo(o2.productDetails.sortOrder);
            }
        });
    }
}
