/*
 * Static logging entry points that take tags, format strings, messages or exceptions. Every body
 * here is empty, so each call returns at once and writes nothing.
 */
package com.galmera.gameplus.log;

public class LogDebugger {

    public static void print(String message) {
    }

    public static void println(String s) {

    }

    public static void error(String tag,String format) {
    }
    public static void debug(String tag,String format) {
    }
    public static void info(String tag,String format) {
    }

    public static void warn(String tag,String format) {
    }
    public static void exception(String msg) {
    }


    /**
     *
     * @param msg log info
     * @param e Exception
     */
    public static void exception(String msg, Exception e) {
    }
}
