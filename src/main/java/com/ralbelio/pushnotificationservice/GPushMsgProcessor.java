/*
 * Turns incoming notification and custom messages into broadcasts for the target app, and reports
 * the user's clicks and dismissals back through m_mqttWrap. A notification passes through
 * processNotificationReceived, which checks the push time window. It then goes to
 * showNotification, which builds the launch intent with generateNotificationRealIntent, confirms
 * the package is installed and wraps everything in an explicit broadcast from
 * generateNotificationReceiver. Custom messages skip the notification path and go straight to the
 * receiver the app registered for them. Both collaborators are injected with setMqttWrap and
 * setContextPushInfoMgr. Until they are set, a click only launches the activity, a cancel does
 * nothing and notifications are dropped.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class GPushMsgProcessor {
	/**
	 * Same value as Intent.FLAG_INCLUDE_STOPPED_PACKAGES (API 12 and later), which lets a
	 * broadcast reach apps in the stopped state; the broadcast sends below apply it only when
	 * SDK_INT is at least 12.
	 */
	private final static int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;
	/**
	 * Shared by the handlers: supplies per-package context info, push and silence time checks and
	 * the stored notification ids; null until setContextPushInfoMgr is called.
	 */
	private GPushContextPushInfoMgr m_contextPushInfoMgr = null;
	/**
	 * Reports clicks and cancels upstream; null until setMqttWrap is called.
	 */
	private GPushMqttInteractiveWrap m_mqttWrap = null;
	
	public GPushMsgProcessor()
	{
	}

	/**
	 * Handles a tap on a notification built by generateNotificationReceiver; the extras read here
	 * are the ones written there, with the ids falling back to -1 when missing.
	 */
	public void userClickedNotification(Context context, Intent intent)
	{
		Intent in = intent.getParcelableExtra(GPushNotificationParamDef.REAL_INTENT_PARAM_NAME);
		String packageName = intent.getStringExtra("package_name");
		int messageId = intent.getIntExtra("msg_id", -1);
		int notificationId = intent.getIntExtra(GPushNotificationParamDef.NOTIFICATION_ID_PARAM_NAME, -1);
		
		try
		{
			// The activity is launched before any manager checks, so a tap still opens it even
			// when the managers are unset or the package is unknown; a missing activity is ignored
			// and reporting goes on.
			context.startActivity(in);
		}catch(ActivityNotFoundException exp)
		{
		}
		
		if (m_mqttWrap == null)
		{
			return;
		}
		
		if (m_contextPushInfoMgr == null)
		{
			return;
		}

		GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(packageName);

		if (contextInfo == null)
		{
			return;
		}
		
		// The id is removed from the package's stored list before the click is reported upstream.
		m_contextPushInfoMgr.deleteNotificationById(packageName, notificationId);
		m_mqttWrap.userClickedNotification(contextInfo, messageId);
	}

	/**
	 * Same bookkeeping as userClickedNotification, but nothing is launched, for a notification the
	 * user dismissed.
	 */
	public void userCancelNotification(Context context, Intent intent)
	{
		String packageName = intent.getStringExtra("package_name");
		int messageId = intent.getIntExtra("msg_id", -1);
		int notificationId = intent.getIntExtra(GPushNotificationParamDef.NOTIFICATION_ID_PARAM_NAME, -1);

		if (m_mqttWrap == null)
		{
			return;
		}
		
		if (m_contextPushInfoMgr == null)
		{
			return;
		}

		GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(packageName);

		if (contextInfo == null)
		{
			return;
		}
		
		m_contextPushInfoMgr.deleteNotificationById(packageName, notificationId);
		m_mqttWrap.userCancelNotification(contextInfo, messageId);
	}
	
	public void setMqttWrap(GPushMqttInteractiveWrap gWrap)
	{
		m_mqttWrap = gWrap;
	}
	
	public void setContextPushInfoMgr(GPushContextPushInfoMgr mgr)
	{
		GPushBaseUtility.doPushServiceLogger("set m_contextPushInfoMgr.");
		m_contextPushInfoMgr = mgr;
	}
	
	public void processCustomMsgReceived(Context context,
			 							 GPushContextPushInfo contextPushInfo, 
			 							 GPushCustomMsgInfo customMsgInfo)
	{
		// Resolves the component in the target package that handles the custom-message action;
		// null means the app has none, so the message is dropped.
		ComponentName name = GPushBaseUtility.getReceiverComponentName(context, contextPushInfo.m_strPackageName, "gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED");

		if (name == null)
		{
			GPushBaseUtility.doPushServiceLogger("the current app does not register the custom msg receiver. ");
			// The current app does not register the custom msg receiver.
			return;
		}

		Bundle bundle = packageCustomMsgParams(customMsgInfo);
		Intent customMsgIntent = new Intent("gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED");
		
		GPushBaseUtility.doPushServiceLogger("the package name of sending custom msg broadcast is " + name.getPackageName() + ", the class name is:" + name.getClassName());
		customMsgIntent.setComponent(name); 
		customMsgIntent.putExtras(bundle);
		
		// The intent is explicit through setComponent, so only that one receiver gets it; the
		// registration check looks up the same action again before sending.
		if (context != null && GPushBaseUtility.isRegisteredReceiver(context, contextPushInfo.m_strPackageName, "gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED"))
		{
			if (12 <= android.os.Build.VERSION.SDK_INT)
			{
				// setFlags replaces all flags on the intent, which loses nothing here because none
				// were set before.
				customMsgIntent.setFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			context.sendBroadcast(customMsgIntent);
		}
	}
	
	/**
	 * Entry point for a notification message: drops it when the manager or either argument is
	 * null, or when isInPushTime reports the package's push window is closed.
	 */
	public void processNotificationReceived(Context context,
											GPushContextPushInfo contextPushInfo, 
											GPushNotificationMsgInfo notificationInfo)
	{
		if (m_contextPushInfoMgr == null)
		{
			return;
		}

		if (contextPushInfo == null)
		{
			return;
		}

		if (notificationInfo == null)
		{
			return;
		}

		// contextInfo may be null for an unknown package; it is passed to isInPushTime as is.
		GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(contextPushInfo.m_strPackageName);
		
		if (!m_contextPushInfoMgr.isInPushTime(contextInfo, null))
		{
			GPushBaseUtility.doPushServiceLogger("push is not in the push time.push msg title is: " + notificationInfo.m_strNotificationTitle);
			return;
		}

		GPushBaseUtility.doPushServiceLogger("whill show Notification");
		showNotification(context, contextPushInfo, notificationInfo);
	}
	
	/**
	 * Builds the intent a tap opens, chosen by m_nOpenType: 0 launches the app's main activity, 1
	 * opens m_strUrl in a browser, and 2 parses m_strUri. It returns null for any other open type
	 * or when the link can't be parsed, and showNotification then skips the notification.
	 */
	private Intent generateNotificationRealIntent(Context context, GPushContextPushInfo contextPushInfo, GPushNotificationMsgInfo notificationInfo)
	{
		Intent realIntent = null;

		if (context == null)
		{
			return null;
		}

		if (contextPushInfo == null)
		{
			return null;
		}

		if (notificationInfo == null)
		{
			return null;
		}

		if (GPushNotificationMsgInfo.DEFAULT_OPEN_NOTIFICATION == notificationInfo.m_nOpenType)
		{
			realIntent = new Intent(Intent.ACTION_MAIN);
			realIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			String activityName = GPushBaseUtility.getMainActivityName(context, contextPushInfo.m_strPackageName);

			realIntent.setComponent(new ComponentName(contextPushInfo.m_strPackageName, activityName));
			// These extras are what GPushNotificationMonitorReceiver later reads back as the
			// notification extra JSON.
			realIntent.putExtras(packageNotificationParams(notificationInfo));
		}

		if (GPushNotificationMsgInfo.OPEN_BROWSER_URL_NOTIFICATION == notificationInfo.m_nOpenType)
		{
			boolean bComponentExist = false;
			ResolveInfo record = null;
			// Probe intent used only to list activities that can view an http link; it is never
			// started.
			Intent tmp = new Intent(Intent.ACTION_VIEW);
			
			tmp.addCategory(Intent.CATEGORY_DEFAULT);
			tmp.addCategory(Intent.CATEGORY_BROWSABLE);
			tmp.setDataAndType(Uri.parse("http://"), null);
			
			PackageManager manager = context.getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(tmp, FLAG_INCLUDE_STOPPED_PACKAGES);

			if (list != null && !list.isEmpty())
			{
				// Looks for one specific browser activity; when none matches, record ends on the
				// last entry but bComponentExist stays false, so no class is forced and the system
				// picks a handler.
				for (ResolveInfo res : list)
				{
					record = res;
					if (record.activityInfo.packageName.equalsIgnoreCase("com.android.browser") && record.activityInfo.name.equalsIgnoreCase("com.android.browser.BrowserActivity"))
					{
						bComponentExist = true;
						break;
					}
				}

				try
				{
					// Reached only when at least one http handler exists; with an empty list
					// realIntent stays null and the method returns null.
					realIntent = Intent.parseUri(notificationInfo.m_strUrl, 0);

					if (bComponentExist && (record != null))
					{
						realIntent.setClassName(record.activityInfo.packageName, record.activityInfo.name);
					}
					
				} catch (URISyntaxException exp)
				{
					exp.printStackTrace();
				}
			}
		}
		
		if (GPushNotificationMsgInfo.OPEN_USER_SEND_URI_NOTIFICATION == notificationInfo.m_nOpenType)
		{
			try
			{
				realIntent = Intent.parseUri(notificationInfo.m_strUri, 0);
			} catch (URISyntaxException exp)
			{
				realIntent = null;
				exp.printStackTrace();
			}
		}
		
		if (realIntent == null)
		{
			return null;
		}
		
		// The intent is later started with startActivity from a non-activity context in
		// userClickedNotification, which needs a new task.
		realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return realIntent;
	}
	
	/**
	 * Builds the explicit broadcast to GPushNotificationReceiver inside the target package,
	 * carrying the real intent plus display settings as extras. As a side effect it registers the
	 * new notification id with the manager, which may hand back an older id to remove.
	 */
	private Intent generateNotificationReceiver(Intent realIntent, GPushContextPushInfo contextPushInfo, GPushNotificationMsgInfo notificationInfo)
	{
		boolean bShowNotification = true;
		int nStatusBarIcon = 0;
		int nDefaults = 0;
		int nFlags = 0;
		GPushCustomNotificationBuilder customNotificationBuilder = null;
		int removedNotificationId = -1;
		
		if (contextPushInfo == null)
		{
			return null;
		}

		if (notificationInfo == null)
		{
			return null;
		}
		
		Intent queryIntent = new Intent("android.intent.action.GPushNotificationReceiver");
		// This one id becomes the notification id carried in the broadcast and the key the click
		// and cancel handlers later delete.
		int notificationId = GPushBaseUtility.generateUniqueNotificationID(queryIntent);

		if (m_contextPushInfoMgr != null)
		{
			GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(contextPushInfo.m_strPackageName);

			bShowNotification = true;

			if (contextInfo != null)
			{
				// During silence time no style extras are added and nDefaults stays 0, so the
				// broadcast carries no default sound or vibration.
				bShowNotification = !m_contextPushInfoMgr.isPushInSilenceTime(contextInfo, null);
			}
			
			// Returns -1 when nothing needs removing; any other id is forwarded below under the
			// will-remove key.
			removedNotificationId = m_contextPushInfoMgr.addNotificationID(contextPushInfo.m_strPackageName, notificationId);
		}

		if (bShowNotification)
		{
			// check if the notification uses a custom builder.

			boolean bUseBasicBuilder = true;

			// Builder id 0, or an id missing from m_mapCustomBuilder, falls back to the basic
			// builder.
			if (notificationInfo.m_nBuilderId != 0)
			{
				customNotificationBuilder = contextPushInfo.m_mapCustomBuilder.get(notificationInfo.m_nBuilderId);

				if (customNotificationBuilder != null)
				{
					bUseBasicBuilder = false;
				}
			}
			
			if (bUseBasicBuilder)
			{
				nDefaults = contextPushInfo.m_basicBuilder.getNotificationDefaults();
				
				// m_nBasicStyle bits are bit 2 for sound, bit 1 for vibrate and bit 0 for
				// auto-cancel. For example, style 5 (binary 101) keeps DEFAULT_SOUND, clears
				// DEFAULT_VIBRATE and leaves auto-cancel alone, while style 4 (100) also adds
				// auto_cancel=0.
				if ((notificationInfo.m_nBasicStyle & (0x01 << 2)) == 0)
				{
					nDefaults &= ~Notification.DEFAULT_SOUND;
				}else
				{
					nDefaults |= Notification.DEFAULT_SOUND;
				}

				if ((notificationInfo.m_nBasicStyle & (0x01 << 1)) == 0)
				{
					nDefaults &= ~Notification.DEFAULT_VIBRATE;
				}else
				{
					nDefaults |= Notification.DEFAULT_VIBRATE;
				}

				if ((notificationInfo.m_nBasicStyle & (0x01 << 0)) == 0)
				{
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_AUTO_CANCEL, 0);
				}
				
				nStatusBarIcon = contextPushInfo.m_basicBuilder.getStatusbarIcon();
				nFlags = contextPushInfo.m_basicBuilder.getNotificationFlags();
			}else
			{
				nDefaults = customNotificationBuilder.getNotificationDefaults();
				nStatusBarIcon = customNotificationBuilder.getStatusbarIcon();
				nFlags = customNotificationBuilder.getNotificationFlags();
				
				if (customNotificationBuilder.getNotificationSound() != 0)
				{
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_SOUND_ID, customNotificationBuilder.getNotificationSound());
					// A custom sound id is passed on by itself, so DEFAULT_SOUND is cleared from
					// the defaults alongside it.
					nDefaults &= ~Notification.DEFAULT_SOUND;
				}

				// Layout ids are forwarded only as a complete set; if any of the four is 0, none
				// are sent.
				if ((customNotificationBuilder.getLayoutId() != 0) && (customNotificationBuilder.getLayoutIconId() != 0) && (customNotificationBuilder.getLayoutTitleId() != 0) && (customNotificationBuilder.getLayoutTextId() != 0))
				{
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_LAYOUT_ID, customNotificationBuilder.getLayoutId());
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_LAYOUT_ICON_ID, customNotificationBuilder.getLayoutIconId());
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_LAYOUT_TITLE_ID, customNotificationBuilder.getLayoutTitleId());
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_LAYOUT_TEXT_ID, customNotificationBuilder.getLayoutTextId());
				}
				
				if (customNotificationBuilder.getLargeIcon() != 0)
				{
					queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_LARGE_ICON_ID, customNotificationBuilder.getLargeIcon());
				}					
			}

			// Zero means unset, so the icon and flags extras are added only when non-zero.
			if (nStatusBarIcon != 0)
			{
				queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_STATUS_BAR_ICON_ID, nStatusBarIcon);
			}

			if (nFlags != 0)
			{
				queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_FLAGS, nFlags);
			}
		}
		
		queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_CONTENTS_PARAM_NAME, notificationInfo.m_strNotificationContents);
		queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_ID_PARAM_NAME, notificationId);
		queryIntent.putExtra(GPushNotificationParamDef.REAL_INTENT_PARAM_NAME, realIntent);
		queryIntent.putExtra("msg_id", notificationInfo.m_nMsgID);
		queryIntent.putExtra("package_name", contextPushInfo.m_strPackageName);
		queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_TITLE_PARAM_NAME, notificationInfo.m_strNotificationTitle);
		queryIntent.putExtra(GPushNotificationParamDef.NOTIFICATION_DEFAULTS_PARAM_NAME, nDefaults);
		
		if (-1 != removedNotificationId)
		{
			queryIntent.putExtra(GPushNotificationParamDef.WILL_REMOVE_NOTIFICATION_ID_PARAM_NAME, removedNotificationId);
		}
		
		// The component pairs the target package name with this library's receiver class name, so
		// only that receiver gets the broadcast.
		ComponentName name = new ComponentName(contextPushInfo.m_strPackageName, GPushNotificationReceiver.class.getName());

		GPushBaseUtility.doPushServiceLogger("the package name of sending notification broadcast is " + contextPushInfo.m_strPackageName + ", the class name is:" + GPushNotificationReceiver.class.getName());
		queryIntent.setComponent(name);
		
		return queryIntent;
	}
	
	/**
	 * Order matters: the real intent is built and the package checked before
	 * generateNotificationReceiver runs, because that call registers a notification id with the
	 * manager.
	 */
	private void showNotification(Context context, GPushContextPushInfo contextPushInfo, GPushNotificationMsgInfo notificationInfo)
	{
		Intent receiverSendIntent = null;
		Intent realIntent = null;
		PackageInfo pkgInfo = null;
		
		if (context == null)
		{
			return;
		}

		if (contextPushInfo == null)
		{
			return;
		}
		
		if (notificationInfo == null)
		{
			return;
		}

		realIntent = generateNotificationRealIntent(context, contextPushInfo, notificationInfo);

		if (realIntent == null)
		{
			return;
		}

		boolean bPkgNameIsCorrect = false;
		// Case-insensitive scan of the installed packages; if the target isn't found, the
		// notification is dropped.
		List<PackageInfo> pkgInfoList = context.getPackageManager().getInstalledPackages(0);

		for (Iterator<PackageInfo> iterator = pkgInfoList.iterator(); iterator.hasNext();)
		{
			pkgInfo = iterator.next();
			if (pkgInfo.applicationInfo.packageName.equalsIgnoreCase(contextPushInfo.m_strPackageName))
			{
				bPkgNameIsCorrect = true;
				break;
			}
		}

		if (!bPkgNameIsCorrect)
		{
			return;
		}

		receiverSendIntent = generateNotificationReceiver(realIntent, contextPushInfo, notificationInfo);

		if (12 <= android.os.Build.VERSION.SDK_INT)
		{
			receiverSendIntent.setFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		
		context.sendBroadcast(receiverSendIntent);
	}

	/**
	 * Extras placed on the launch intent for the default open type, so the opened activity can
	 * read the title, text, extra and ids.
	 */
	private Bundle packageNotificationParams(GPushNotificationMsgInfo notificationInfo)
	{
		Bundle bundle = new Bundle();

		bundle.putString("notification_content_title", notificationInfo.m_strNotificationTitle);
		bundle.putString("notification_content_text", notificationInfo.m_strNotificationContents);
		bundle.putString(GPushNotificationParamDef.NOTIFICATION_EXTRA_PARAM_NAME, notificationInfo.m_strNotificationExtra);
		bundle.putInt(GPushNotificationParamDef.NOTIFICATION_ID_PARAM_NAME, notificationInfo.m_nNotificationID);
		bundle.putInt("notification_msg_id", notificationInfo.m_nMsgID);

		return bundle;
	}
	
	/**
	 * Extras delivered with the custom-message broadcast.
	 */
	private Bundle packageCustomMsgParams(GPushCustomMsgInfo customMsgInfo)
	{
		Bundle bundle = new Bundle();

		bundle.putString("custom_msg_extra", customMsgInfo.m_strMsgExtra);
		bundle.putInt("custom_msg_id", customMsgInfo.m_nMsgID);
		bundle.putString("package_name", customMsgInfo.m_strPackageName);

		return bundle;
	}
}
