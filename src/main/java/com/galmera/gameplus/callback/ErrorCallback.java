package com.galmera.gameplus.callback;

public interface ErrorCallback {

    void callback(int code, String msg);
}
