/*
 * Base receiver an app subclasses to observe its own push notifications. onReceive accepts only
 * intents whose package_name matches this app's package, ignoring case, and dispatches on the type
 * extra to the received, clicked and removed hooks. onReceive is final, so subclasses override the
 * hooks and use the protected getters to read the id, package, message id and extra map written by
 * GPushMsgProcessor. A missing or unknown type is ignored.
 */
package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushNotificationMonitorReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (null == context)
		{
			return;
		}
		if (null == intent)
		{
			return;
		}

		String packageName = intent.getStringExtra("package_name");

		// Rejects broadcasts meant for other apps, and also rejects one with no package_name.
		if (packageName == null || !packageName.equalsIgnoreCase(context.getPackageName()))
		{
			return;
		}

		String type = intent.getStringExtra(GPushNotificationParamDef.NOTIFICATION_MONITOR_TYPE);

		if (null != type)
		{
			if (type.equalsIgnoreCase(GPushNotificationParamDef.NOTIFICATION_RECEIVED_MONITOR))
			{
				GPushBaseUtility.doPushServiceLogger("the notification received, the package name is:" + packageName);
				onNotificationMsgReceived(context, intent);

			} else if (type.equalsIgnoreCase(GPushNotificationParamDef.USER_CLICK_NOTIFICATION))
			{
				GPushBaseUtility.doPushServiceLogger("the notification is clicked, the package name is:" + packageName);
				onNotificationMsgClicked(context, intent);

			} else if (type.equalsIgnoreCase(GPushNotificationParamDef.USER_CANCEL_NOTIFICATION))
			{
				GPushBaseUtility.doPushServiceLogger("the notification is removed, the package name is:" + packageName);
				onNotificationMsgRemoved(context, intent);
			}
		}
	}

	public void onNotificationMsgReceived(Context context, Intent intent)
	{

	}

	/**
	 * The default click hook only reads the values and logs them; override it to act on a tap.
	 */
	public void onNotificationMsgClicked(Context context, Intent intent)
	{
		Map<String, String> extra = getNotificationExtra(intent);
		String packageName = getNotificationPackageName(intent);
		int nMsgID = getMsgID(intent);
		int notificationId = getNotificationID(intent);
		GPushBaseUtility.doPushServiceLogger("in onNotificationMsgClicked:package  name is" + packageName + " msg id is: " + String.valueOf(nMsgID));
	}

	public void onNotificationMsgRemoved(Context context, Intent intent)
	{

	}

	/**
	 * Returns -1 when the extra is absent; getMsgID does the same.
	 */
	protected final int getNotificationID(Intent intent)
	{
		return intent.getIntExtra(GPushNotificationParamDef.NOTIFICATION_ID_PARAM_NAME, -1);
	}

	protected final String getNotificationPackageName(Intent intent)
	{
		return intent.getStringExtra("package_name");
	}

	protected final int getMsgID(Intent intent)
	{
		return intent.getIntExtra("msg_id", -1);
	}

	@SuppressWarnings("unchecked")
	protected final Map<String, String> getNotificationExtra(Intent intent)
	{
		// A non-empty msg_source means the extra was sent as a serialized map; otherwise it is
		// recovered from the JSON string inside the real intent.
		String msgSourceStr = intent.getStringExtra("msg_source");

		if (msgSourceStr != null && !TextUtils.isEmpty(msgSourceStr))
		{
			return (HashMap<String, String>) intent.getSerializableExtra(GPushNotificationParamDef.NOTIFICATION_EXTRA_PARAM_NAME);
		}
		return getPrimalNotificationExtra(intent);
	}

	/**
	 * Parses the notification_extra JSON that packageNotificationParams placed in the launch
	 * intent. It returns an empty map when the real intent, its extras or the string is missing or
	 * empty, and on a JSON error it keeps the entries read before the failure.
	 */
	private Map<String, String> getPrimalNotificationExtra(Intent intent)
	{
		Map<String, String> map = new HashMap<String, String>();
		Intent in = (Intent) intent.getParcelableExtra(GPushNotificationParamDef.REAL_INTENT_PARAM_NAME);
		if (in != null)
		{
			Bundle bd = in.getExtras();
			if (bd != null)
			{
				String extra_str = bd.getString(GPushNotificationParamDef.NOTIFICATION_EXTRA_PARAM_NAME);
				if (null != extra_str && !TextUtils.isEmpty(extra_str))
				{
					try
					{
						JSONObject extraJo = new JSONObject(extra_str);
						Iterator<String> iter = extraJo.keys();
						while (iter.hasNext())
						{
							String key = iter.next();
							String value = extraJo.getString(key);
							map.put(key, value);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return map;
	}

}
