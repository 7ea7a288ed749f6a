/*
 * Measures durations for contexts, pages and events with one shared instance. A start call stores
 * the current time in milliseconds in one map, under a prefixed key. The matching end call
 * computes the elapsed time and removes that entry. endAll flushes every unfinished entry to a
 * RecordSaver as an end record. The last started controller class name and page name are also kept
 * for callers.
 */
package com.tellanix;

import com.tellanix.util.GLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.tellanix.TellaNixConfig.TAG;

class DurationManager {
    /**
     * The lock guards only the lazy creation of the singleton in getInstance.
     */
    private static final Object lock = new Object();
    private static DurationManager instance;
    /**
     * These prefixes keep contexts, pages and events apart in the one map, and endAll uses them to
     * turn a key back into a record type.
     */
    private static final String KEY_CONTEXT_PREFIX = "__gcontext:";
    private static final String KEY_PAGE_PREFIX = "__gpage:";
    private static final String KEY_EVENT_PREFIX = "__gevent:";
    private static final String KEY_EVENT_TAG_PREFIX = "__gtag:";
    /**
     * The insertion order of this map sets the order in which endAll saves pending entries.
     */
    private Map<String, Long> map = new LinkedHashMap<>();
    private String currentController;
    private String currentPage;

    private DurationManager() {
    }

    static DurationManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DurationManager();
                }
            }
        }
        return instance;
    }

    private String getCtxKey(Object controller) {
        return getCtxKey(controller, null);
    }

    /**
     * A null tag is turned into the text "null" by string concatenation. For a controller of class
     * a.B with no tag, the key is "__gcontext:a.Bnull", so start and end must be given the same
     * tag.
     */
    private String getCtxKey(Object controller, String tag) {
        return KEY_CONTEXT_PREFIX + controller.getClass().getName() + tag;
    }

    private String getPageKey(String page) {
        return KEY_PAGE_PREFIX + page;
    }

    private String getEventKey(String eventName) {
        return KEY_EVENT_PREFIX + eventName;
    }

    private String getEventKey(String eventName, String tag) {
        // For event "pay" with tag "vip", the key is "__gevent:pay__gtag:vip". endAll later splits
        // the key at the tag prefix.
        return KEY_EVENT_PREFIX + eventName + KEY_EVENT_TAG_PREFIX + tag;
    }

    void startContext(Object controller) {
        startContext(controller, null);
    }

    void startContext(Object controller, String tag) {
        GLog.d(TAG, "startContext[" + controller + "][" + tag + "]");
        // This records only the class name, so two instances of the same class share one context
        // key.
        currentController = controller.getClass().getName();
        start(getCtxKey(controller, tag));
    }

    long endContext(Object controller) {
        return endContext(controller, null);
    }

    long endContext(Object controller, String tag) {
        GLog.d(TAG, "endContext[" + controller + "][" + tag + "]");
        return endAndRemove(getCtxKey(controller, tag));
    }

    void startPage(String page) {
        GLog.d(TAG, "startPage[" + page + "]");
        currentPage = page;
        start(getPageKey(page));
    }

    long endPage(String page) {
        GLog.d(TAG, "endPage[" + page + "]");
        return endAndRemove(getPageKey(page));
    }

    void startEvent(String event) {
        GLog.d(TAG, "startEvent: eventName[" + event + "]");
        start(getEventKey(event));
    }

    void startEvent(String event, String attr) {
        GLog.d(TAG, "startEvent: eventName[" + event + "] tag[" + attr + "]");
        start(getEventKey(event, attr));
    }

    long endEvent(String event) {
        GLog.d(TAG, "endEvent: eventName[" + event + "]");
        return endAndRemove(getEventKey(event));
    }

    long endEvent(String event, String attr) {
        GLog.d(TAG, "endEvent: eventName[" + event + "] tag[" + attr + "]");
        return endAndRemove(getEventKey(event, attr));
    }

    /**
     * Starting the same key again overwrites its start time. Only the latest start is measured.
     */
    private synchronized void start(String key) {
        long time = new Date().getTime();
        map.put(key, time);
    }

    /**
     * On -1 the entry stays in the map: either it was never there, or its start time lies after
     * the current time.
     */
    private synchronized long endAndRemove(String key) {
        long druation = getDruation(key);
        if (druation >= 0) {
            map.remove(key);
        }
        return druation;
    }

    private long getDruation(String key) {
        if (!map.containsKey(key)) {
            GLog.e(TAG, String.format("end[%s] is call without start[%s]", key, key));
            return -1L;
        }
        long startTime = map.get(key);
        long endTime = new Date().getTime();
        // This guards against a wall-clock change between start and end, which would give a
        // negative duration.
        if (startTime > endTime) {
            GLog.e(TAG, String.format("end[%s] is called before start[%s]", key, key));
            return -1L;
        }
        return endTime - startTime;
    }

    /**
     * Keys are gathered first and removed after the loop, because removing from the map while
     * iterating its entry set would throw ConcurrentModificationException. This method is not
     * synchronized, unlike start and endAndRemove.
     */
    void endAll(RecordSaver saver) {
        List<String> set = new ArrayList<>();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            String key = entry.getKey();
            set.add(key);
            long druation = getDruation(key);
            long endTime = new Date().getTime();
            if (key.startsWith(KEY_CONTEXT_PREFIX)) {
                // The saved name is the class name with the tag text appended, for example
                // "a.Bnull". The duration may be -1.
                saver.save(Key.eventType.onPause, "onPause", endTime, key.substring(KEY_CONTEXT_PREFIX.length()), druation);
            } else if (key.startsWith(KEY_PAGE_PREFIX)) {
                saver.save(Key.eventType.onPageEnd, key.substring(KEY_PAGE_PREFIX.length()), endTime, null, druation);
            } else if (key.startsWith(KEY_EVENT_PREFIX)) {
                // A tagged event splits into a name and a tag. For "__gevent:pay__gtag:vip" this
                // gives name "pay" and tag "vip".
                if (!key.contains(KEY_EVENT_TAG_PREFIX)) {
                    saver.save(Key.eventType.onEventEnd, key.substring(KEY_EVENT_PREFIX.length()), endTime, null, druation);
                } else {
                    saver.save(Key.eventType.onEventEnd
                            , key.substring(KEY_EVENT_PREFIX.length(), key.indexOf(KEY_EVENT_TAG_PREFIX))
                            , endTime, key.substring(key.indexOf(KEY_EVENT_TAG_PREFIX) + KEY_EVENT_TAG_PREFIX.length()), druation);
                }
            }
        }
        for (String key : set) {
            map.remove(key);
        }
    }

    String getCurrentController() {
        return currentController;
    }

    String getCurrentPage() {
        return currentPage;
    }
}
