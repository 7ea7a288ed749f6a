package com.galmera.gameplus.callback;

import java.util.Map;

public interface HttpCallback {

    void callback(int code, String msg, Map<?, ?> data);
}
