/*
 * Thin static wrappers over android.util.Log using the caller's tags. The public debug flag, on by
 * default, gates the info, debug and verbose methods, while warnings and errors always log.
 */
package com.tellanix.glog.util;

import android.util.Log;

public class GLog {

    public static boolean debug = true;

    private GLog() {
    }

    /*
     * use Android Log. information, only when debug is on
     */
    public static void i(String tag, String msg) {
        if (debug)
            Log.i(tag, msg);
    }

    /**
     * The info, debug and verbose variants that take an exception join e.toString() and the
     * message into one line instead of passing the exception, so no stack trace is printed, and a
     * null e throws.
     */
    public static void i(String tag, String msg, Exception e) {
        if (debug)
            Log.i(tag, e.toString() + ":  [" + msg + "]");
    }
    
    /*
     * use Android Log. warning
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
    
    public static void w(String tag, String msg, Exception e) {
        Log.w(tag, msg, e);
    }

    /*
     * use Android Log. error
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }


    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Exception e) {
        if (debug)
            Log.d(tag, e.toString() + ":  [" + msg + "]");
    }

    /*
     * use Android Log. verbose, only when debug is on
     */
    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }

    }


    public static void v(String tag, String msg, Exception e) {
        if (debug) {
            Log.v(tag, e.toString() + ":  [" + msg + "]");
        }
    }

}
