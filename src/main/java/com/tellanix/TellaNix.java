/*
 * Gives apps a static entry point to the statistics agent. Every call is forwarded to one
 * RealAgent created when the class loads. init stores the report URLs and app IDs in
 * TellaNixConfig before it initialises the agent. The remaining methods pass lifecycle, page,
 * event and error calls through unchanged.
 */
package com.tellanix;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.tellanix.util.GLog;

import java.util.Map;

public class TellaNix {
    /**
     * This single agent is shared by all callers and lives as long as the class.
     */
    private static final RealAgent agent = new RealAgent();

    public static void init(Context applicationContext, String gappId, String rappId, String uploadRecordUrl, String uploadErrorUrl, String uoloadAnrUrl) {
        // URLs and IDs are written to the config before agent.init runs, so the agent can see them
        // during initialisation.
        setReportUrl(uploadRecordUrl, uploadErrorUrl, uoloadAnrUrl);
        TellaNixConfig.GAPP_ID = gappId;
        TellaNixConfig.RAPP_ID = rappId;
        agent.init(applicationContext);
    }

    /**
     * Arguments are stored as given, including null. The middle value is a prefix for error
     * uploads.
     */
    public static void setReportUrl(String uploadUrl, String uoloadErrorUrlPrefix, String uoloadAnrUrl) {
        TellaNixConfig.UPLOAD_URL = uploadUrl;
        TellaNixConfig.UPLOAD_ERROR_URL_PREFIX = uoloadErrorUrlPrefix;
        TellaNixConfig.UPLOAD_URL_ANR = uoloadAnrUrl;
    }

    public static void setLoggingEnabled(boolean defaultLogger) {
        // This switches GLog output on or off globally.
        GLog.debug = defaultLogger;
    }

    public static void showReport(boolean show) {
        RealAgent.setShowReport(show);
    }

    /**
     * This flag is only stored and read here. It is separate from GLog.debug and
     * BuildConfig.DEBUG.
     */
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        TellaNix.debug = debug;
    }

    /**
     * Each lifecycle overload accepts an Activity or a support Fragment, with optional params, and
     * passes them straight to the agent.
     */
    public static void onCreate(Activity activity) {
        agent.onCreate(activity);
    }

    public static void onCreate(Activity activity, Map<String, String> params) {
        agent.onCreate(activity, params);
    }

    public static void onCreate(Fragment fragment) {
        agent.onCreate(fragment);
    }

    public static void onCreate(Fragment fragment, Map<String, String> params) {
        agent.onCreate(fragment, params);
    }

    public static void onDestroy(Activity activity) {
        agent.onDestroy(activity);
    }

    public static void onDestroy(Activity activity, Map<String, String> params) {
        agent.onDestroy(activity, params);
    }

    public static void onDestroy(Fragment fragment) {
        agent.onDestroy(fragment);
    }

    public static void onDestroy(Fragment fragment, Map<String, String> params) {
        agent.onDestroy(fragment, params);
    }


    public static void onResume(Activity activity) {
        agent.onResume(activity);
    }

    public static void onResume(Activity activity, Map<String, String> params) {
        agent.onResume(activity, params);
    }

    public static void onResume(Fragment fragment) {
        agent.onResume(fragment);
    }

    public static void onResume(Fragment fragment, Map<String, String> params) {
        agent.onResume(fragment, params);
    }


    public static void onPause(Activity activity) {
        agent.onPause(activity);
    }

    public static void onPause(Activity activity, Map<String, String> params) {
        agent.onPause(activity, params);
    }

    public static void onPause(Fragment fragment) {
        agent.onPause(fragment);
    }

    public static void onPause(Fragment fragment, Map<String, String> params) {
        agent.onPause(fragment, params);
    }

    /**
     * Page calls carry only a name. Start and end must use the same name to be paired.
     */
    public static void onPageStart(String pageName) {
        agent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        agent.onPageEnd(pageName);
    }

    /**
     * The single-shot event overloads differ only in whether a tag, params, or both are passed on.
     */
    public static void onEvent(Context context, String eventName) {
        agent.onEvent(context, eventName);
    }

    public static void onEvent(Context context, String eventName, String tag) {
        agent.onEvent(context, eventName, tag);
    }

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
        agent.onEvent(context, eventName, params);
    }

    public static void onEvent(Context context, String eventName, String tag, Map<String, String> params) {
        agent.onEvent(context, eventName, tag, params);
    }

    /**
     * Timed events pair start and end by event name, and by tag when one is given.
     */
    public static void onEventStart(Context context, String eventName) {
        agent.onEventStart(context, eventName);
    }

    public static void onEventEnd(Context context, String eventName) {
        agent.onEventEnd(context, eventName);
    }

    public static void onEventStart(Context context, String eventName, String tag) {
        agent.onEventStart(context, eventName, tag);
    }

    public static void onEventEnd(Context context, String eventName, String tag) {
        agent.onEventEnd(context, eventName, tag);
    }

    /**
     * The params go only to the start call. The end call is paired by name and tag.
     */
    public static void onKVEventStart(Context context, String eventName, Map<String, String> params, String tag) {
        agent.onKVEventStart(context, eventName, params, tag);
    }

    public static void onKVEventEnd(Context context, String eventName, String tag) {
        agent.onKVEventEnd(context, eventName, tag);
    }

    /**
     * An error can be reported as a message string or as a Throwable.
     */
    public static void reportError(Context context, String msg) {
        agent.reportError(context, msg);
    }

    public static void reportError(Context context, Throwable t) {
        agent.reportError(context, t);
    }

}
