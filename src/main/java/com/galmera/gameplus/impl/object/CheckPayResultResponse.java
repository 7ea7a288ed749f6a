package com.galmera.gameplus.impl.object;

public class CheckPayResultResponse {
    int status;//1:支付成功 -1:支付失败
    String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
