/*
 * Does the work behind the GLog facade. Each call becomes an optional DurationManager step plus a
 * RecordSaver.save, which takes an event-type code, a name, a time, an optional tag and, where
 * known, a duration and a parameter map. init must come first: it stores the application context
 * and both helper singletons and sets isInitialized last. Each recording method checks that flag
 * and returns with a log line when it is false. Start and end calls share state in DurationManager
 * through matching keys. Page, pause and event end calls put the long it returns into their
 * record, and a static showReport switch adds toasts describing calls.
 */
package com.tellanix.glog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.tellanix.CrashListener;
import com.tellanix.glog.util.TimeHelper;
import com.tellanix.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation for GLog
 */
class RealAgent implements CrashListener {

	/*-----------------------------------  Properties  -----------------------------------*/
	
	/**
	 * Enables or disables toasts for reported records
	 */
	static void setShowReport(boolean isEnabled) {
		// Static, so it applies to every RealAgent and may be set before init.
		showReport = isEnabled;
	}
	
	/**
	 * To initialize, required to call it before use.
	 */
	public void init(final Context ctx, final Map<String, ?> appInfo) {

		// Keeps the application context, so a passed Activity is not held for the agent's
		// lifetime. A null ctx throws NullPointerException here, before anything is marked
		// initialized.
		this.ctx = ctx.getApplicationContext();
		
		this.recordSaver = RecordSaver.getInstance(this.ctx);
		this.recordSaver.setAppInfo(appInfo);
		this.durationManager = DurationManager.getInstance();

		// Set only after both helpers are fetched, so a method that passes the isInitialized check
		// can use recordSaver and durationManager without null checks. Calling init again fetches
		// them again and reapplies appInfo.
		isInitialized = true;
	}

	/**
	 * Null until init runs.
	 */
	Context getCtx() {
		return this.ctx;
	}
	
	private void showToast(String msg) {
		// Callers already test showReport before building the message, which avoids string work
		// such as toMapString when toasts are off; this check covers any caller that does not.
		if (! showReport) {
			return;
		}
		
		ToastUtil.show(this.ctx, msg);
	}

	/**
	 * Renders a map as {key:value,...} in the map's iteration order, with no quoting or escaping;
	 * null gives "" and an empty map gives "{}". Example: a map holding a=1 and b=x, iterated in
	 * that order, yields "{a:1,b:x}".
	 */
	private String toMapString(Map<String, Object> data)
	{
		if (data == null) return "";
		String ret = "";
		// Empty for the first entry and "," afterwards, so commas appear only between entries.
		String delimiter = "";
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		for (Map.Entry<String, Object> one : data.entrySet())
		{
			String key = one.getKey();
			Object value = one.getValue();
			builder.append(delimiter).append(key).append(":").append(value);
			delimiter = ",";
		}
		builder.append("}");
		ret = builder.toString();
		return  ret;
	}
	/*-----------------------------------  API  -----------------------------------*/

	/**
	 * This method should be called at the beginning of the onCreate method of each Activity.
	 */
	void onCreate(Activity activity) {
		// Delegates with a null map so that both overloads share the checks below.
		onCreate(activity,null);
	}

	void onCreate(Activity activity,Map<String,Object> paramsMap) {
		// The null-argument check runs before the initialization check, so a null activity is
		// reported with its own message even before init.
		if (activity == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null activity in onCreate");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Starts a span under the onCreate name; onDestroy ends it under that same name, and the
		// onDestroy record is saved without a duration argument.
		this.durationManager.startContext(activity, Key.table.onCreate);
		// Arguments are the event-type code, the record name, the current time in milliseconds, a
		// null tag and the caller's map, which may be null.
		this.recordSaver.save(Key.eventType.onCreate, Key.table.onCreate, new Date().getTime(), null, paramsMap);
	}

	/**
	 * This method should be called at the onCreate method of each Fragment.
	 */
	void onCreate(Fragment fragment) {
		onCreate(fragment, null);
	}


	/**
	 * This method should be called at the onCreate method of each Fragment.
	 */
	void onCreate(Fragment fragment,Map<String,Object> paramsMap) {
		if (fragment == null) {
			com.tellanix.util.GLog.e("TellaNix", "unexpected null fragment in onCreate");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Same pairing for fragments: onDestroy(Fragment) ends this span under the onCreate name.
		this.durationManager.startContext(fragment, Key.table.onCreate);
		this.recordSaver.save(Key.eventType.onCreate, Key.table.onCreate, new Date().getTime(), null, paramsMap);
	}

	/**
	 * This method should be called at the beginning of each Activity's onDestroy method.
	 */
	void onDestroy(Activity activity) {
		onDestroy(activity,null);
	}

	void onDestroy(Activity activity,Map<String,Object> paramsMap) {
		if (activity == null) {
			com.tellanix.util.GLog.e("TellaNix", "unexpected null activity in onDestroy");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Ends the span opened by onCreate, keyed by the onCreate name rather than onDestroy; the
		// returned value is not passed to save.
		this.durationManager.endContext(activity, Key.table.onCreate);
		this.recordSaver.save(Key.eventType.onDestroy, Key.table.onDestroy, new Date().getTime(), null, paramsMap);
	}

	void onDestroy(Fragment fragment) {
		onDestroy(fragment,null);
	}

	/**
	 * This method should be called at the onDestroy method of each Fragment.
	 */
	void onDestroy(Fragment fragment,Map<String,Object> paramsMap) {
		if (fragment == null) {
			com.tellanix.util.GLog.e("TellaNix", "unexpected null fragment in onDestroy");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		this.durationManager.endContext(fragment, Key.table.onCreate);
		this.recordSaver.save(Key.eventType.onDestroy, Key.table.onDestroy, new Date().getTime(), null, paramsMap);
	}

	/**
	 * This method should be called at the beginning of each Activity's onResume method.
	 */
	void onResume(Activity activity) {
		onResume(activity,null);
	}

	void onResume(Activity activity,Map<String,Object> paramsMap) {
		if (activity == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null activity in onResume");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Opens the span that onPause closes, keyed by the onResume name.
		this.durationManager.startContext(activity, Key.table.onResume);
		this.recordSaver.save(Key.eventType.onResume, Key.table.onResume, new Date().getTime(), null, paramsMap);
	}

	void onResume(Fragment fragment) {
		onResume(fragment,null);
	}

	/**
	 * This method should be called at the onResume method of each Fragment.
	 */
	void onResume(Fragment fragment,Map<String,Object> paramsMap) {
		if (fragment == null) {
			com.tellanix.util.GLog.e("TellaNix", "unexpected null fragment in onResume");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		this.durationManager.startContext(fragment, Key.table.onResume);
		this.recordSaver.save(Key.eventType.onResume, Key.table.onResume, new Date().getTime(), null, paramsMap);
	}

	void onPause(Activity activity) {
		onPause(activity,null);
	}
	/**
	 * This method should be called at the beginning of each Activity's onPause method.
	 */
	void onPause(Activity activity,Map<String,Object> paramsMap) {
		if (activity == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null activity in onPause");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Closes the span keyed by the onResume name and passes the long it returns to the
		// six-argument save as the duration.
		long duration  = this.durationManager.endContext(activity, Key.table.onResume);
		this.recordSaver.save(Key.eventType.onPause, Key.table.onPause, new Date().getTime(), null, duration, paramsMap);
	}

	void onPause(Fragment fragment) {
		onPause(fragment,null);
	}

	/**
	 * This method should be called at the onPause method of each Fragment.
	 */
	void onPause(Fragment fragment,Map<String,Object> paramsMap) {
		if (fragment == null) {
			com.tellanix.util.GLog.e("TellaNix", "unexpected null fragment in onPause");
			return;
		}

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Fragment counterpart: closes the onResume-keyed span opened by onResume(Fragment).
		long duration = this.durationManager.endContext(fragment, Key.table.onResume);
		this.recordSaver.save(Key.eventType.onPause, Key.table.onPause, new Date().getTime(), null, duration, paramsMap);
	}

	/**
	 * Record the start of a page.
	 */
	void onPageStart(String pageName) {
		// The toast runs before the initialization check here, unlike in the event methods.
		if (showReport)
			showToast("pageStart:" + pageName);

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Keyed by the page name alone; onPageEnd ends it with endPage(pageName).
		this.durationManager.startPage(pageName);

		// The page name doubles as page_id, page_name and the record name; request_id is always an
		// empty string, and active_id marks the start with "show".
		Map<String, Object> paramsMap = new HashMap<String, Object>(3);
		paramsMap.put(Key.field.page_id, pageName);
		paramsMap.put(Key.field.page_name, pageName);
		paramsMap.put(Key.field.active_id, "show");
		paramsMap.put(Key.field.request_id, "");

		this.recordSaver.save(Key.eventType.onPageStart, pageName, new Date().getTime(), null, paramsMap);
	}

	/**
	 * Record the end of a page.
	 */
	void onPageEnd(String pageName) {
		if (showReport)
			showToast("pageEnd:" + pageName);

		if (!this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// This duration goes both into the map under duration and into save's duration argument.
		long duration = this.durationManager.endPage(pageName);

		Map<String, Object> paramsMap = new HashMap<String, Object>(3);
		paramsMap.put(Key.field.page_id, pageName);
		paramsMap.put(Key.field.page_name, pageName);
		paramsMap.put(Key.field.active_id, "close");
		paramsMap.put(Key.field.duration, duration);

		this.recordSaver.save(Key.eventType.onPageEnd, pageName, new Date().getTime(), null, duration, paramsMap);
	}

	/**
	 * Record the event which belongs to a session.
	 */
	void onEvent(Context ctx, String eventName) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEvent");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("event:" + eventName);

		// Four-argument save with the current time and no tag, map or duration; no timestamp
		// entries are added, unlike the overload below.
		this.recordSaver.save(Key.eventType.onEvent, eventName, new Date().getTime(), null);
	}

	/**
	 * Both shorter overloads delegate to the four-argument one, passing null for whichever of tag
	 * or map they lack.
	 */
	void onEvent(Context ctx, String eventName, String eventTime) {
		onEvent(ctx,eventName,eventTime,null);
	}

	/**
	 * Record the event which belongs to a session.
	 */
	void onEvent(Context ctx, String eventName, Map<String, Object> map) {
		onEvent(ctx,eventName,null,map);
	}

	/**
	 * Record the event which belongs to a session.
	 */
	void onEvent(Context ctx, String eventName, String eventTime, Map<String, Object> map) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEvent");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		if (showReport)
			showToast("event:" + eventName + "; tag:" + eventTime + "; data:" + toMapString(map));
		// The caller's map is reused and modified rather than copied, and the two entries below
		// overwrite any values the caller put under "timestamp" and "event_time".
		if (map == null)
			map = new HashMap<String, Object>();
		// Each line reads the clock separately, so the two values can differ slightly. The time
		// argument to save is 0L, so the event time travels only inside the map.
		map.put("timestamp", TimeHelper.getISO8601Timestamp(new Date().getTime()));
		map.put(Key.field.event_time, TimeHelper.longToTimeString(new Date().getTime()));
		// eventTime goes in as the tag slot, the same slot the start and end methods use.
		this.recordSaver.save(Key.eventType.onEvent, eventName, 0L, eventTime, map);
	}

	void onEventStart(Context ctx, String eventName) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEventBegin");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("startEvent:" + eventName);

		// Starts timing under the event name alone; onEventEnd(ctx, eventName) passes the same
		// name to get the duration.
		this.durationManager.startEvent(eventName);

		this.recordSaver.save(Key.eventType.onEventStart, eventName, new Date().getTime(), null);
	}

	void onEventEnd(Context ctx, String eventName) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEventEnd");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("endEvent:" + eventName);

		// The long from endEvent goes in as save's duration argument.
		long duration = this.durationManager.endEvent(eventName);
		this.recordSaver.save(Key.eventType.onEventEnd, eventName, new Date().getTime(), null, duration);
	}

	/**
	 * This method should be called at the beginning of an event which included duration within it
	 */
	void onEventStart(Context ctx, String eventName, String eventTime) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEventBegin");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("startEvent:" + eventName + "; tag:" + eventTime);

		// The tag is passed along with the name, so the matching end call needs both.
		this.durationManager.startEvent(eventName, eventTime);

		this.recordSaver.save(Key.eventType.onEventStart, eventName, new Date().getTime(), eventTime);
	}

	/**
	 * This method should be called at the end of an event which included duration within it
	 */
	void onEventEnd(Context ctx, String eventName, String eventTime) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onEventEnd");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("endEvent:" + eventName + "; tag:" + eventTime);

		long duration = this.durationManager.endEvent(eventName, eventTime);
		this.recordSaver.save(Key.eventType.onEventEnd, eventName, new Date().getTime(), eventTime, duration);
	}

	/**
	 * Works like the tagged onEventStart, except that the parameter map is saved with the start
	 * record; the event-type code is still onEventStart.
	 */
	void onKVEventStart(Context ctx, String eventName, Map<String, Object> paramsMap,
					 String eventTime) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onKVEventBegin");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport) {
		    showToast("startEvent:" + eventName + "; tag:" + eventTime + "; data:" + toMapString(paramsMap));
        }

		this.durationManager.startEvent(eventName, eventTime);

		this.recordSaver.save(Key.eventType.onEventStart, eventName, new Date().getTime(), eventTime, paramsMap);
	}

	void onKVEventEnd(Context ctx, String eventName, String eventTime) {
		if (ctx == null) {
			com.tellanix.util.GLog.e("TellaNix","unexpected null context in onKVEventEnd");
			return;
		}

		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}

		if (showReport)
			showToast("endEvent:" + eventName + "; tag:" + eventTime);

		// The end record carries the duration but not the parameters given at the start.
		long duration = this.durationManager.endEvent(eventName, eventTime);
		this.recordSaver.save(Key.eventType.onEventEnd, eventName, new Date().getTime(), eventTime, duration);
	}

	@Override
	public void onAppCrash(Throwable ex) {

	}

	/**
	 * 	收集异常上报
	 */
	void reportError(Context ctx, String msg){
		// Gated only by the initialization flag; the message goes to RecordSaver.saveError with
		// the current time in milliseconds.
		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		this.recordSaver.saveError(msg, new Date().getTime());
	}

	void reportError(Context ctx, Throwable ex){
		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// This overload hands the Throwable itself to saveError.
		this.recordSaver.saveError(ex, new Date().getTime());
	}

	void reportAppInfo(String channel, String subChannel, String version) {
		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Saved with the current time; channel, subChannel and version are passed unchanged.
		this.recordSaver.saveAppInfo(new Date().getTime(), channel, subChannel, version);
	}

	void setDeviceIdServer(String uuid) {
		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		// Before init these setters drop the value, so a value passed too early must be set again
		// afterwards.
		this.recordSaver.saveDeviceIdServer(uuid);
	}

	void setOaidKey(String key) {
		if (! this.isInitialized) {
			Log.e("GLogRealAgent", "init first!");
			return;
		}
		this.recordSaver.saveOaid(key);
	}

	/*-----------------------------------  Properties  -----------------------------------*/

	private Context ctx = null;

	/**
	 * Checked by each recording method; false until init completes.
	 */
	private boolean isInitialized = false;

	/**
	 * Assigned in init and null until then, which is why the initialization gate exists.
	 */
	private DurationManager durationManager;

	private RecordSaver recordSaver;

	/**
	 * Shared by all instances; toasts are off by default.
	 */
	private static boolean showReport = false;

}
