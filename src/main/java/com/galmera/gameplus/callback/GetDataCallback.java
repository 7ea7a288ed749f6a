package com.galmera.gameplus.callback;

public interface GetDataCallback {

    void callback(int code, String msg, String data);
}
