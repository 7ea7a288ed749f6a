/*
 * Carries a list of purchasable products and a canbuy flag. Each Product holds its id, its paid
 * and free coin amounts, and a sort order.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductListDto implements Serializable {
    /**
     * The constructor argument overwrites this initializer's true whenever the constructor runs.
     */
    @SerializedName("canbuy")
    public boolean canbuy = true;

    @SerializedName("products")
    public List<Product> products;

    public ProductListDto(List<Product> products, boolean canbuy) {
        this.products = products;
        this.canbuy = canbuy;
    }

    public static class Product implements Serializable {
        @SerializedName("productId")
        public String productId;

        @SerializedName("coinPaid")
        public Integer coinPaid;

        @SerializedName("coinFree")
        public Integer coinFree;

        /**
         * Boxed like the coin counts, so it can be null. Nothing here sorts products by it.
         */
        @SerializedName("sortOrder")
        public Integer sortOrder;

        public Product(String productId, Integer coinPaid, Integer coinFree, Integer sortOrder) {
            this.productId = productId;
            this.coinPaid = coinPaid;
            this.coinFree = coinFree;
            this.sortOrder = sortOrder;
        }

    }

}
