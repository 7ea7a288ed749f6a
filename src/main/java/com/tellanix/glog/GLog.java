/*
 * Static entry point that forwards tracking calls to one shared RealAgent held in a static final
 * field. init must run first. It copies the report URL into all three GLogConfig upload slots,
 * reads the two ids from appInfo, and only then initializes the agent. Until a successful init,
 * each call forwarded to the agent records nothing. The lifecycle overloads without a paramsMap
 * reach the agent's map-taking overload with null. Besides forwarding, the class holds the debug
 * flag and passes the report-toast switch to RealAgent.
 */
package com.tellanix.glog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Map;

public class GLog {

    private static String TAG = "GLog";

    public static void init(final Context ctx, final String reportUrl, Map<String, ?> appInfo) {
        Log.e(TAG, "glog init start");
        // One URL fills all three upload slots; call setReportUrl afterwards to give error or ANR
        // reports their own address.
        setReportUrl(reportUrl, reportUrl, reportUrl);
        // With no appInfo the method ends here. The URLs are set, but the agent is never
        // initialized, so later calls record nothing.
        if (appInfo == null) {
            return;
        }
        // Unboxing into int fields means a missing "appId" or "gameId" throws NullPointerException
        // and a non-Integer value throws ClassCastException, either way before agent.init runs.
        GLogConfig.RAPP_ID = (Integer) appInfo.get("appId");
        GLogConfig.GAPP_ID = (Integer) appInfo.get("gameId");
        // Runs last, so the agent is marked initialized only after the config ids are in place.
        agent.init(ctx, appInfo);
    }

    /**
     * 通用接口，上报url分3类，错误， anr， 普通上报地址
     * @param uploadUrl: 普通上报地址，GLog所有统计接口，都使用这个地址上报
     * @param uploadErrorUrlPrefix : 使用GLog.reportError接口时的上报地址
     * @param uploadUrlAnr anr崩溃上报地址
     */
    public static void setReportUrl(String uploadUrl, String uploadErrorUrlPrefix, String uploadUrlAnr) {
        // Values are stored as given, with no null or format check.
        GLogConfig.UPLOAD_URL = uploadUrl;
        GLogConfig.UPLOAD_ERROR_URL_PREFIX = uploadErrorUrlPrefix;
        GLogConfig.UPLOAD_URL_ANR = uploadUrlAnr;
    }

    /**
     * Writes the same flag as setDebug; the two setters are interchangeable.
     */
    public static void setLoggingEnabled(boolean isEnabled) {
        debug = isEnabled;
    }
    /**
     * The switch is a static field of RealAgent, so it takes effect for the shared agent whether
     * it is set before or after init.
     */
    public static void showReport(boolean isEnabled) {
        RealAgent.setShowReport(isEnabled);
    }

    /**
     * Returns the flag that starts true and is changed only by setDebug or setLoggingEnabled.
     */
    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        GLog.debug = debug;
    }

    /**
     * Forwarded unchanged; the agent logs and returns on a null activity and on any call made
     * before a successful init.
     */
    public static void onCreate(Activity activity) {
        agent.onCreate(activity);
    }

    public static void onCreate(Activity activity, Map<String,Object> paramsMap) {
        agent.onCreate(activity, paramsMap);
    }

    public static void onCreate(Fragment fragment) {
        agent.onCreate(fragment);
    }

    public static void onCreate(Fragment fragment, Map<String,Object> paramsMap) {
        agent.onCreate(fragment,paramsMap);
    }

    public static void onDestroy(Activity activity) {
        agent.onDestroy(activity);
    }

    public static void onDestroy(Activity activity,Map<String,Object> paramsMap) {
        agent.onDestroy(activity,paramsMap);
    }

    public static void onDestroy(Fragment fragment) {
        agent.onDestroy(fragment);
    }

    public static void onDestroy(Fragment fragment,Map<String,Object> paramsMap) {
        agent.onDestroy(fragment,paramsMap);
    }

    public static void onResume(Activity activity) {
        agent.onResume(activity);
    }

    public static void onResume(Activity activity,Map<String,Object> paramsMap) {
        agent.onResume(activity,paramsMap);
    }

    public static void onResume(Fragment fragment) {
        agent.onResume(fragment);
    }

    public static void onResume(Fragment fragment,Map<String,Object> paramsMap) {
        agent.onResume(fragment, paramsMap);
    }

    public static void onPause(Activity activity) {
        agent.onPause(activity);
    }

    public static void onPause(Activity activity,Map<String,Object> paramsMap) {
        agent.onPause(activity,paramsMap);
    }

    public static void onPause(Fragment fragment) {
        agent.onPause(fragment);
    }

    public static void onPause(Fragment fragment,Map<String,Object> paramsMap) {
        agent.onPause(fragment,paramsMap);
    }

    /**
     * The page name becomes the record name and both page_id and page_name; onPageEnd with the
     * same name asks DurationManager for the span.
     */
    public static void onPageStart(String pageName) {
        agent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        agent.onPageEnd(pageName);
    }

    /**
     * Records the event with the current time and no parameters; unlike the map-taking overloads,
     * it adds no timestamp entries.
     */
    public static void onEvent(Context ctx, String eventName) {
        agent.onEvent(ctx, eventName);
    }
    public static void onEvent(Context ctx, String eventName, String eventTime) {
        agent.onEvent(ctx, eventName, eventTime);
    }

    /**
     * The agent modifies the caller's map: it gains "timestamp" and "event_time" entries,
     * overwriting any values already under those keys.
     */
    public static void onEvent(Context ctx, String eventName, Map<String, Object> paramsMap) {
        agent.onEvent(ctx, eventName,paramsMap);
    }

    public static void onEvent(Context ctx, String eventName, String eventTime,Map<String, Object> paramsMap)
    {
        agent.onEvent(ctx, eventName, eventTime, paramsMap);
    }

    /**
     * Passes the name to DurationManager so that onEventEnd with the same name can attach a
     * duration to its record.
     */
    public static void onEventStart(Context ctx, String eventName) {
        agent.onEventStart(ctx, eventName);
    }
    public static void onEventEnd(Context ctx, String eventName) {
        agent.onEventEnd(ctx, eventName);
    }
    public static void onEventStart(Context ctx, String eventName, String eventTime) {
        agent.onEventStart(ctx, eventName, eventTime);
    }
    public static void onEventEnd(Context ctx, String eventName, String eventTime) {
        agent.onEventEnd(ctx, eventName, eventTime);
    }

    /**
     * Note the argument order: paramsMap comes before eventTime here, unlike onEvent. The
     * parameters are sent only with the start record; onKVEventEnd sends none.
     */
    public static void onKVEventStart(Context ctx, String eventName, Map<String, Object> paramsMap,String eventTime)
    {
        agent.onKVEventStart(ctx, eventName, paramsMap, eventTime);
    }

    public static void onKVEventEnd(Context ctx, String eventName, String eventTime)
    {
        agent.onKVEventEnd(ctx, eventName, eventTime);
    }

    /**
     * Needs a successful init; otherwise nothing is stored and only an init error is logged.
     */
    public static void reportError(Context ctx, String msg) {
        agent.reportError(ctx, msg);
    }
    public static void reportError(Context ctx, Throwable ex) {
        agent.reportError(ctx,ex);
    }

    /**
     * This and the two setters below are dropped, apart from an error log, if called before init
     * completes.
     */
    public static void reportAppInfo(String channel, String subChannel, String version) {
        agent.reportAppInfo(channel, subChannel, version);
    }

    public static void setDeviceIdServer(String uuid) {
        agent.setDeviceIdServer(uuid);
    }

    public static void setOaidKey(String key) {
        agent.setOaidKey(key);
    }

    /*-----------------------------------  Static fields  -----------------------------------*/

    private static boolean debug = true;

    /**
     * Created at class load and shared by every static method, so all callers feed the same
     * RecordSaver and DurationManager once it is initialized.
     */
    private static final RealAgent agent = new RealAgent();

}
