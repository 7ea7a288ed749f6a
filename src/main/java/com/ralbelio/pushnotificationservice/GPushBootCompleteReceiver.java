/*
 * On BOOT_COMPLETED, starts the push service with an intent carrying this app's package name,
 * launcher activity class, app_id string resource and version name. The service package comes from
 * GPushInterface. A missing launcher class or app_id is sent as an empty string.
 */
package com.ralbelio.pushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GPushBootCompleteReceiver extends BroadcastReceiver
{
	private static final String BOOT_COMPLETE_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(null == context)
		{
			return;
		}
		if(null == intent ||
				null == intent.getAction())
		{
			return;
		}

		GPushBaseUtility.doPushServiceLogger("boot complete, start push service.");

		// The log line above runs for any non-null action; only the boot action starts the
		// service.
		if(intent.getAction().equals(BOOT_COMPLETE_ACTION))
		{
			Intent startIntent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");

			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			ComponentName componentName = (null != launchIntent) ? launchIntent.getComponent() : null;
			String packageName = context.getPackageName();
			String className = (null != componentName) ? componentName.getClassName() : "";

			String appVersion = GPushBaseUtility.getAppVersion(context);
			String appId = "";
			// getIdentifier returns 0 when the app defines no app_id string, and in that case an
			// empty ID is sent.
			int nIdentifier = context.getResources().getIdentifier("app_id",
					"string",
					context.getPackageName());
			appId = (0 != nIdentifier) ? context.getResources().getString(nIdentifier) : "";
			GPushBaseUtility.doPushServiceLogger("in boot receiver, context info is: " +
					"the package name is: " + packageName + " " +
					"the class name is: " + className + " " +
					"the app id is: " + appId + " " +
					"the app version is: " + appVersion);

			startIntent.putExtra(GPushService.INTENT_PARAM_PACKAGE_NAME,
					packageName);
			startIntent.putExtra(GPushService.INTENT_PARAM_CLASS_NAME,
					className);
			startIntent.putExtra(GPushService.INTENT_PARAM_APP_ID,
					appId);
			startIntent.putExtra(GPushService.INTENT_PARAM_APP_VERSION,
					appVersion);
			// Setting the package makes the intent explicit, which startService requires for
			// services on newer Android versions.
			startIntent.setPackage(GPushInterface.getPushServicePackageName(context));

			context.startService(startIntent);
		}
	}
}
