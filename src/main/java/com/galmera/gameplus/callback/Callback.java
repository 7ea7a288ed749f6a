package com.galmera.gameplus.callback;

import java.util.Map;

public interface Callback {

    void callback(Map<?, ?> state);
}
