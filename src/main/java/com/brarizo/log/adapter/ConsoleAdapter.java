/*
 * Writes messages to the Android log when their level is at least the threshold, mapping 10, 20
 * and 30 to debug, info and warn, and both 40 and 50 to error.
 */
package com.brarizo.log.adapter;

public class ConsoleAdapter implements LogAdapter {

    private int level;

    public ConsoleAdapter(int level) {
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

        // A level other than these five passes the threshold but prints nothing.
        if (logLevel == 10) {
            android.util.Log.d(tag, msg);
        } else if (logLevel == 20) {
            android.util.Log.i(tag, msg);
        } else if (logLevel == 30) {
            android.util.Log.w(tag, msg);
        } else if (logLevel == 40) {
            android.util.Log.e(tag, msg);
        } else if (logLevel == 50) {
            android.util.Log.e(tag, msg);
        }
    }
}
