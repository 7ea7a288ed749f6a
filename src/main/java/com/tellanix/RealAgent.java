/*
 * Receives activity, fragment, page, event and error callbacks and turns each into a typed record
 * for RecordSaver. Most callbacks drop a null argument with a log line. Otherwise they initialize
 * the agent from the context they were given, so no separate setup call is needed. Start and end
 * callbacks are paired through DurationManager under a shared key, and the end side adds the
 * elapsed time it gets back to its record. A static flag turns on toasts that echo page and event
 * calls.
 */
package com.tellanix;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.tellanix.util.GLog;
import com.tellanix.util.ToastUtil;

import java.util.Date;
import java.util.Map;

class RealAgent implements CrashListener {

    private Context ctx;
    private RecordSaver recordSaver;
    private DurationManager durationManager;
    /**
     * Set once by init; every path that uses recordSaver or durationManager checks it first,
     * except the two page callbacks.
     */
    private boolean isInitialized;

    /**
     * Static, so turning it on for one agent turns toasts on for every agent in the process.
     */
    private static boolean showReport = false;

    static void setShowReport(boolean is) {
        showReport = is;
    }

    /**
     * Does its work only on the first call. It keeps the application context, binds the shared
     * RecordSaver and DurationManager singletons, and queues one app, misc and device info record
     * stamped with the current time. Later calls, even with another context, do nothing.
     */
    public void init(Context ctx) {
        if (!isInitialized) {
            this.ctx = ctx.getApplicationContext();
            recordSaver = RecordSaver.getInstance(this.ctx);
            durationManager = DurationManager.getInstance();
            isInitialized = true;
            recordSaver.saveAppInfo(new Date().getTime());
            recordSaver.saveMiscInfo(new Date().getTime());
            recordSaver.saveDeviceInfo(new Date().getTime());
        }
    }

    Context getCtx() {
        return ctx;
    }

    /**
     * Checked here as well, so any caller is silenced while reporting is off, even one that skips
     * its own test.
     */
    private void showToast(String str) {
        if (!showReport)
            return;
        ToastUtil.show(ctx, str);
    }

    /**
     * Puts braces around comma-separated key:value pairs in the map's iteration order. For
     * example, {a=1, b=2} becomes "{a:1,b:2}", an empty map gives "{}" and null gives an empty
     * string.
     */
    private String toMapString(Map<String, String> map) {
        if (map == null)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        String sep = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            sb.append(sep).append(k).append(":").append(v);
            sep = ",";
        }
        sb.append("}");
        return sb.toString();
    }

    void onCreate(Activity ctx) {
        onCreate(ctx, null);
    }

    /**
     * Starts a duration under the key "onCreate", which onDestroy later ends, and saves a type 13
     * record with no description and the optional data map.
     */
    void onCreate(Activity ctx, Map<String, String> data) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null activity in onCreate");
            return;
        }
        if (!isInitialized)
            init(ctx.getApplicationContext());
        durationManager.startContext(ctx, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, data);
    }

    void onCreate(Fragment ftmt) {
        onCreate(ftmt, null);
    }

    void onCreate(Fragment ftmt, Map<String, String> data) {
        if (ftmt == null) {
            GLog.e("TellaNix", "unexpected null fragment in onCreate");
            return;
        }
        // While the agent is uninitialized the fragment must be attached, because its activity
        // supplies the context.
        if (!isInitialized)
            init(ftmt.getActivity().getApplicationContext());
        durationManager.startContext(ftmt, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, data);
    }

    void onDestroy(Activity ctx) {
        onDestroy(ctx, null);
    }

    void onDestroy(Activity ctx, Map<String, String> data) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null activity in onDestroy");
            return;
        }
        if (!isInitialized)
            init(ctx.getApplicationContext());
        // Ends the "onCreate" duration started by onCreate. The elapsed time is dropped, so the
        // type 12 record carries none.
        durationManager.endContext(ctx, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, data);
    }

    void onDestroy(Fragment ftmt) {
        onDestroy(ftmt, null);
    }

    void onDestroy(Fragment ftmt, Map<String, String> data) {
        if (ftmt == null) {
            GLog.e("TellaNix", "unexpected null fragment in onDestroy");
            return;
        }
        if (!isInitialized)
            init(ftmt.getActivity().getApplicationContext());
        durationManager.endContext(ftmt, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, data);
    }

    void onResume(Activity ctx) {
        onResume(ctx, null);
    }

    void onResume(Activity ctx, Map<String, String> data) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null activity in onResume");
            return;
        }
        if (!isInitialized)
            init(ctx.getApplicationContext());
        // onPause ends this "onResume" key, so the time between resume and pause becomes the pause
        // record's duration.
        durationManager.startContext(ctx, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, data);
    }

    void onResume(Fragment ftmt) {
        onResume(ftmt, null);
    }

    void onResume(Fragment ftmt, Map<String, String> data) {
        if (ftmt == null) {
            GLog.e("TellaNix", "unexpected null fragment in onResume");
            return;
        }
        if (!isInitialized)
            init(ftmt.getActivity().getApplicationContext());
        durationManager.startContext(ftmt, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, data);
    }

    void onPause(Activity ctx) {
        onPause(ctx, null);
    }

    void onPause(Activity ctx, Map<String, String> data) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null activity in onPause");
            return;
        }
        if (!isInitialized)
            init(ctx.getApplicationContext());
        // endContext returns the time since the matching onResume, and it goes into the type 6
        // record. RecordSaver does not count resume and pause records toward its current file's
        // size.
        long duration = durationManager.endContext(ctx, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, data);
    }

    void onPause(Fragment ftmt) {
        onPause(ftmt, null);
    }

    void onPause(Fragment ftmt, Map<String, String> data) {
        if (ftmt == null) {
            GLog.e("TellaNix", "unexpected null fragment in onPause");
            return;
        }
        if (!isInitialized)
            init(ftmt.getActivity().getApplicationContext());
        long duration = durationManager.endContext(ftmt, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, data);
    }

    /**
     * Has no null check and no lazy init, so init must already have run; before that,
     * durationManager and recordSaver are still null.
     */
    void onPageStart(String str) {
        if (showReport)
            showToast("pageStart:" + str);
        durationManager.startPage(str);
        recordSaver.save(7, str, new Date().getTime(), null);
    }

    void onPageEnd(String str) {
        if (showReport)
            showToast("pageEnd:" + str);
        // The time since the onPageStart with the same page name goes into the type 8 record.
        long duration = durationManager.endPage(str);
        recordSaver.save(8, str, new Date().getTime(), null, duration);
    }

    void onEvent(Context ctx, String event) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEvent");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport)
            showToast("event:" + event);
        // A plain event is a type 11 record with no tag and no data.
        recordSaver.save(11, event, new Date().getTime(), null);
    }

    void onEvent(Context ctx, String event, String tag) {
        onEvent(ctx, event, tag, null);
    }

    void onEvent(Context ctx, String event, Map<String, String> data) {
        onEvent(ctx, event, null, data);
    }

    /**
     * The tag is passed as the record's description, so RecordSaver leaves it out when it is null
     * or empty. The two shorter overloads pass null for whichever of tag and data they lack.
     */
    void onEvent(Context ctx, String event, String tag, Map<String, String> data) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEvent");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("event:" + event + "; tag:" + tag + "; data:" + toMapString(data));
        }
        recordSaver.save(11, event, new Date().getTime(), tag, data);
    }

    //同onEventBegin
    void onEventStart(Context ctx, String event) {
        // Starts a timer keyed by the event name alone and saves a type 9 record; onEventEnd with
        // the same name closes it.
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("startEvent:" + event);
        }
        durationManager.startEvent(event);
        recordSaver.save(9, event, new Date().getTime(), null);
    }

    //同onEventEnd
    void onEventEnd(Context ctx, String event) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("endEvent:" + event);
        }
        long duration = durationManager.endEvent(event);
        recordSaver.save(10, event, new Date().getTime(), null, duration);
    }

    void onEventStart(Context ctx, String event, String tag) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("startEvent:" + event + "; tag:" + tag);
        }
        // This timer is keyed by event and tag together, so only an end call with the same pair
        // closes it.
        durationManager.startEvent(event, tag);
        recordSaver.save(9, event, new Date().getTime(), tag);
    }

    void onEventEnd(Context ctx, String event, String tag) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("endEvent:" + event + "; tag:" + tag);
        }
        long duration = durationManager.endEvent(event, tag);
        recordSaver.save(10, event, new Date().getTime(), tag, duration);
    }

    void onKVEventStart(Context ctx, String event, Map<String, String> data, String tag) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onKVEventBegin");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("startEvent:" + event + "; tag:" + tag + "; data:" + toMapString(data));
        }
        durationManager.startEvent(event, tag);
        // The data map goes only on this start record; the matching end record has the tag and
        // duration but no data.
        recordSaver.save(9, event, new Date().getTime(), tag, data);
    }

    void onKVEventEnd(Context ctx, String event, String tag) {
        if (ctx == null) {
            GLog.e("TellaNix", "unexpected null context in onKVEventEnd");
            return;
        }
        if (!isInitialized)
            init(ctx);
        if (showReport) {
            showToast("endEvent:" + event + "; tag:" + tag);
        }
        long duration = durationManager.endEvent(event, tag);
        recordSaver.save(10, event, new Date().getTime(), tag, duration);
    }

    /**
     * Initializes from the given context if needed, then hands the text to RecordSaver, which
     * writes each error to its own file.
     */
    void reportError(Context ctx, String errorInfo) {
        if (!isInitialized)
            init(ctx);
        recordSaver.saveError(errorInfo, new Date().getTime());
    }

    void reportError(Context ctx, Throwable throwable) {
        if (!isInitialized)
            init(ctx);
        recordSaver.saveError(throwable, new Date().getTime());
    }

    @Override
    public void onAppCrash(Throwable ex) {

    }
}
