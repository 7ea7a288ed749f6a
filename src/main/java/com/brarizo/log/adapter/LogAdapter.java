/*
 * Sink contract used by Log: a threshold setter and a per-message log call.
 */
package com.brarizo.log.adapter;

public interface LogAdapter {
    public void setLevel(int level);
    public void log(int logLevel, String tag, String msg);
}
