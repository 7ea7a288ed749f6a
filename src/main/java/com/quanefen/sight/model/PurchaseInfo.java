/*
 * Holds a purchased product's id, its transaction id and whether the purchase is finished, as one
 * serializable value.
 */
package com.quanefen.sight.model;

import java.io.Serializable;

public class PurchaseInfo implements Serializable {
    public String productId;
    public String transactionId;
    public Boolean finished;

    public PurchaseInfo(String productId, String transactionId, Boolean finished) {
        this.productId = productId;
        this.transactionId = transactionId;
        this.finished = finished;
    }
}
