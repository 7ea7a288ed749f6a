/*
 * Static fan-out logger: callers register adapters, and each level method passes a fixed numeric
 * level with the tag and message to every registered adapter in insertion order, leaving filtering
 * to the adapters. The adapter list is static state shared by all callers, with no
 * synchronization. Levels rise with severity: debug 10, info 20, warn 30, error 40, fault 50.
 */
package com.brarizo.log;

import com.brarizo.log.adapter.LogAdapter;

import java.util.ArrayList;

public class Log {

    /**
     * Registered adapters, holding at most one per concrete class, as addAdapter keeps it.
     */
    private static ArrayList<LogAdapter> listAdapter = new ArrayList<LogAdapter>();

    public static void addAdapter(LogAdapter logAdapter) {
        if (logAdapter == null) {
            return;
        }

        // only one adapter per class: replace an existing one of the same class
        int i = 0;
        // Leaves i at the first adapter of exactly the same class, or at size() when none matches;
        // a subclass counts as a different class.
        for (i = 0; i < listAdapter.size(); i++) {
            Class<?> aClass = logAdapter.getClass();
            Class<?> aClass1 = listAdapter.get(i).getClass();
            if (aClass == aClass1) {
                break;
            }
        }

        // A replaced adapter loses its place, and the new one goes to the end.
        if (i < listAdapter.size()) {
            listAdapter.remove(i);
        }

        listAdapter.add(logAdapter);
    }

    public static void removeAdapter(LogAdapter logAdapter) {

        int i = 0;
        for (i = 0; i < listAdapter.size(); i++) {
            // Matches by reference, so only the very instance that was added is removed; an
            // unknown or null argument leaves the list unchanged.
            if (logAdapter == listAdapter.get(i)) {
                break;
            }
        }

        if (i < listAdapter.size()) {
            listAdapter.remove(i);
        }
    }

    public static void debug(String tag, String msg) {
        int levelDebug = 10;
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(levelDebug, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        int levelError = 40;
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(levelError, tag, msg);
        }
    }

    public static void fault(String tag, String msg) {
        int levelFault = 50;
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(levelFault, tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        int levelInfo = 20;
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(levelInfo, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        int levelWarn = 30;
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).log(levelWarn, tag, msg);
        }
    }

}
