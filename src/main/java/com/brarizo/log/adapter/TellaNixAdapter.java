/*
 * Sends each non-null message at or above the threshold as a "logReport" event through the
 * imported event API, using the held Context and the tag, with the message under the "data" key.
 */
package com.brarizo.log.adapter;

import android.content.Context;

import com.tellanix.TellaNix;

import java.util.HashMap;
import java.util.Map;

public class TellaNixAdapter implements LogAdapter {

    private int level;
    private Context context;

    public TellaNixAdapter(Context context, int level) {
        this.context = context;
        this.level = level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void log(int logLevel, String tag, String msg) {
        if (msg == null) {
            return;
        }

        if (logLevel < level) {
            return;
        }

        // A new map is built for every call, so nothing is shared between events.
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", msg);
        TellaNix.onEvent(context, "logReport", tag, map);
    }
}
