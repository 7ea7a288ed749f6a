package com.galmera.gameplus.callback;

import java.util.Map;

public interface PayCallback {

    void callback(int code, String msg, Map<String, String> data);
}
