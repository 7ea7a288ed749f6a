/*
 * Holds the answer to a purchase query as plain fields: a numeric result code with a message, the
 * content bought (type, name, id, count), the payment channel, currency and amount, and a success
 * flag. Every field has one getter and one setter that copy it without checks, and toString prints
 * them all in declaration order.
 */
package com.galmera.gameplus.impl.object;

public class QueryPurchaseInfoResponse {

    /**
     * Package-private and uninitialised: strings start null, result and content_num at 0, and
     * is_success at false.
     */
    int result;
    String message;
    String content_type;
    String content_name;
    String content_id;
    int content_num;
    String payment_channel;
    String currency;
    /**
     * Kept apart from result; no code here derives one from the other, so each is read on its own.
     */
    boolean is_success;
    /**
     * Held as a String rather than a number, so no parsing or rounding happens here; e.g. "9.90"
     * is returned exactly as set.
     */
    String currency_amount;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getContent_name() {
        return content_name;
    }

    public String getContent_id() {
        return content_id;
    }

    public int getContent_num() {
        return content_num;
    }

    public String getPayment_channel() {
        return payment_channel;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Named isIs_success because the field is is_success and boolean getters take the is prefix.
     */
    public boolean isIs_success() {
        return is_success;
    }

    public String getCurrency_amount() {
        return currency_amount;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setContent_num(int content_num) {
        this.content_num = content_num;
    }

    public void setPayment_channel(String payment_channel) {
        this.payment_channel = payment_channel;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public void setCurrency_amount(String currency_amount) {
        this.currency_amount = currency_amount;
    }

    /**
     * Wraps string values in single quotes and prints result, content_num and is_success bare; a
     * null string shows as null.
     */
    @Override
    public String toString() {
        return "QueryPurchaseInfoResponse{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", content_type='" + content_type + '\'' +
                ", content_name='" + content_name + '\'' +
                ", content_id='" + content_id + '\'' +
                ", content_num=" + content_num +
                ", payment_channel='" + payment_channel + '\'' +
                ", currency='" + currency + '\'' +
                ", is_success=" + is_success +
                ", currency_amount='" + currency_amount + '\'' +
                '}';
    }
}
