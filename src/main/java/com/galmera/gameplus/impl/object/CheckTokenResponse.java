package com.galmera.gameplus.impl.object;

public class CheckTokenResponse {
    int status;//token是否有效 1:有效
    int login_status;//是否登录 1:已登录

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLogin_status() {
        return login_status;
    }

}
