/*
 * Measures elapsed wall-clock time for contexts (objects), pages and named events. start stores a
 * timestamp under a prefixed string key, and the matching end call returns now minus that start.
 * Start and end must use the same target class, page path, event name and tag so they build the
 * same key. An end without a start, or with a start later than now, returns -1. endAll reports
 * every still-open timing to a RecordSaver, decoding kind and name from each key, and then drops
 * those entries. The singleton also remembers the last started controller class name and page
 * path.
 */
package com.tellanix.glog;

import com.tellanix.util.GLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DurationManager {

    private static DurationManager instance;
    private static final Object lock = new Object();
    /**
     * Start times in ms, keyed by prefix plus name. LinkedHashMap makes endAll report timings in
     * the order their keys were first inserted.
     */
    private Map<String, Long> map;

    private String currentController;
    private String currentPage;

    /**
     * endAll uses the prefixes to tell which record kind a key belongs to. An event name and its
     * tag are joined with KEY_EVENT_TAG_PREFIX so the tag can be split off again.
     */
    private static final String KEY_CONTEXT_PREFIX = "__gcontext:";
    private static final String KEY_PAGE_PREFIX = "__gpage:";
    private static final String KEY_EVENT_PREFIX = "__gevent:";
    private static final String KEY_EVENT_TAG_PREFIX = "__gtag:";

    private DurationManager(){
        map = new LinkedHashMap<String, Long>();
    }

    static DurationManager getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new DurationManager();
                }
            }
        }
        return instance;
    }

    private String getCtxKey(Object target){
        return getCtxKey(target, null);
    }

    /**
     * The key uses only the target's class name, so two instances of one class share a timing. A
     * null tag is appended as the text "null", e.g. __gcontext:com.x.MainActivitynull.
     */
    private String getCtxKey(Object target, String tag){
        return KEY_CONTEXT_PREFIX + target.getClass().getName() + tag;
    }

    private String getPageKey(String pagePath){
        return KEY_PAGE_PREFIX + pagePath;
    }

    private String getEventKey(String eventName){
        return KEY_EVENT_PREFIX + eventName;
    }

    /**
     * e.g. event "load" with tag "img" gives __gevent:load__gtag:img.
     */
    private String getEventKey(String eventName, String tag){
        return KEY_EVENT_PREFIX + eventName +  KEY_EVENT_TAG_PREFIX + tag;
    }

    void startContext(Object target){
        startContext(target, null);
    }

    void startContext(Object target, String tag){
        GLog.d("TellaNix", "startContext[" + target + "][" + tag + "]");
        // Updated on every start; endContext does not clear it.
        currentController = target.getClass().getName();
        start(getCtxKey(target, tag));
    }

    long endContext(Object target){
        return endContext(target, null);
    }

    long endContext(Object target, String tag){
        GLog.d("TellaNix", "endContext[" + target + "][" + tag + "]");
        return endAndRemove(getCtxKey(target, tag));
    }

    void startPage(String pagePath) {
        GLog.d("TellaNix", "startPage[" + pagePath + "]");
        currentPage = pagePath;
        start(getPageKey(pagePath));
    }

    long endPage(String pagePath) {
        GLog.d("TellaNix", "endPage[" + pagePath + "]");
        return endAndRemove(getPageKey(pagePath));
    }

    void startEvent(String eventName) {
        GLog.d("TellaNix", "startEvent: eventName[" + eventName + "]");
        start(getEventKey(eventName));
    }

    void startEvent(String eventName, String tag) {
        GLog.d("TellaNix", "startEvent: eventName[" + eventName + "]" + " tag[" + tag + "]");
        start(getEventKey(eventName, tag));
    }

    long endEvent(String eventName) {
        GLog.d("TellaNix", "endEvent: eventName[" + eventName + "]");
        return endAndRemove(getEventKey(eventName));
    }

    long endEvent(String eventName, String tag){
        GLog.d("TellaNix", "endEvent: eventName[" + eventName + "]" + " tag[" + tag + "]");
        return endAndRemove(getEventKey(eventName, tag));
    }

    /**
     * Starting an open key again overwrites its start time, so the timing restarts.
     */
    private synchronized void start(String key){
        map.put(key, new Date().getTime());
    }

    /**
     * Synchronized with start so the two do not interleave on the map. Returns elapsed ms: a start
     * of 1000 and an end of 1250 give 250. The entry is removed only on success, so a -1 for a
     * future start leaves it in the map.
     */
    private synchronized long endAndRemove(String key) {
        if(!map.containsKey(key)){
            GLog.e("TellaNix", String.format("end[%s] is call without start[%s]", key, key));
            return -1;
        }

        long startTime = map.get(key);
        long endTime = new Date().getTime();
        if(startTime > endTime){
            GLog.e("TellaNix", String.format("end[%s] is called before start[%s]", key, key));
            return -1;
        }

        map.remove(key);

        return endTime - startTime;
    }

    /**
     * Same checks as endAndRemove, but the entry is kept; endAll removes keys itself afterwards.
     * Unlike endAndRemove, it is not synchronized.
     */
    private long getDruation(String key){
        if(!map.containsKey(key)){
            GLog.e("TellaNix", String.format("end[%s] is call without start[%s]", key, key));
            return -1;
        }

        long startTime = map.get(key);
        long endTime = new Date().getTime();
        if(startTime > endTime){
            GLog.e("TellaNix", String.format("end[%s] is called before start[%s]", key, key));
            return -1;
        }

        return endTime - startTime;
    }

    /**
     * Keys are collected and removed after the loop, because removing from the map while iterating
     * its entrySet would throw ConcurrentModificationException. Kind 6 carries "onPause" plus the
     * class name and tag, kind 8 the page path, and kind 10 the event name with its tag or null.
     */
    void endAll(RecordSaver saver){
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, Long> entry : map.entrySet()){
            String key = entry.getKey();
            list.add(key);
            long duration = getDruation(key);
            // Save timestamp in ms, read separately from the clock read inside getDruation.
            long time = new Date().getTime();

            if(key.startsWith(KEY_CONTEXT_PREFIX)){
                saver.save(6, "onPause", time,
                        key.substring(KEY_CONTEXT_PREFIX.length()), duration);
            }else if(key.startsWith(KEY_PAGE_PREFIX)){
                saver.save(8, key.substring(KEY_PAGE_PREFIX.length()), time, null, duration);
            }else if(key.startsWith(KEY_EVENT_PREFIX)){
                if(!key.contains(KEY_EVENT_TAG_PREFIX)){
                    saver.save(10, key.substring(KEY_EVENT_PREFIX.length()), time, null, duration);
                }else if(key.contains(KEY_EVENT_TAG_PREFIX)){
                    // The name is the text between the event prefix and the tag marker, and the
                    // tag is everything after the marker. For __gevent:load__gtag:img that gives
                    // "load" and "img".
                    saver.save(10, key.substring(KEY_EVENT_PREFIX.length(),
                            key.indexOf(KEY_EVENT_TAG_PREFIX)), time,
                            key.substring(key.indexOf(KEY_EVENT_TAG_PREFIX) + KEY_EVENT_TAG_PREFIX.length()), duration);
                }
            }
        }
        for (String key : list){
            map.remove(key);
        }
    }

    String getCurrentController() {
        return currentController;
    }

    String getCurrentPage(){
        return currentPage;
    }
}
