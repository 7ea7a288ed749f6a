/*
 * Forwards each analytics call to both TellaNix and GLog with the same event name and tags,
 * covering one-off events, start and end pairs, and page starts.
 */
package com.brarizo.eventcollection;

import android.content.Context;

import com.tellanix.TellaNix;
import com.tellanix.glog.GLog;

import java.util.Map;
import java.util.UUID;

public class EvReport {

    /**
     * Holds a fresh random UUID string after each resetFlowId call.
     */
    private static String flowId;

    private EvReport() {

    }


    public static void resetFlowId() {
        flowId = UUID.randomUUID().toString();
    }

    //自定义事件发送
    public static void onEvent(Context context, String eventName) {
        // Delegates with null tags, which both libraries then receive as given.
        onEvent(context, eventName, null);
    }


    public static void onEvent(Context context, String eventName, Map<String, String> tags) {
        TellaNix.onEvent(context, eventName, tags);
        GLog.onEvent(context, eventName, (Map) tags);
    }

    //事件开始，与onEventEnd配对使用
    public static void onEventStart(Context context, String eventName) {
        onEventStart(context, eventName, null);
    }

    public static void onEventStart(Context context, String eventName, Map<String, String> tags) {
        TellaNix.onKVEventStart(context, eventName, tags, null);
        GLog.onKVEventStart(context, eventName, (Map) tags, null);
    }

    public static void onEventEnd(Context context, String eventName) {
        // Takes no tags; only eventName ties this end to the onEventStart call it closes.
        TellaNix.onKVEventEnd(context, eventName, null);
        GLog.onKVEventEnd(context, eventName, null);
    }


    /**
     * 页面开始
     *
     * @param pageName
     */
    public static void onPageStart(String pageName) {
        // Null or empty names return before either library is called.
        if (pageName == null || pageName.length() == 0) {
            return;
        }
        TellaNix.onPageStart(pageName);
        GLog.onPageStart(pageName);
    }

    /**
     * 页面结束
     *
     * @param pageName
     */
    public static void onPageEnd(String pageName) {
    }
}
