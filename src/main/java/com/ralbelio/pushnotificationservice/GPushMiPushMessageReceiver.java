/*
 * Receives Mi Push SDK callbacks and passes each message on to the push service as an Intent
 * started with startService. Pass-through arrivals, notification arrivals and notification clicks
 * all go through notifyMessage. It tags the Intent with the app's package name, the state, the
 * type, a message id read from the payload, and the Mi Push source. Before a click is reported,
 * handleNotificationClicked tries to open an activity chosen by the openType extra. Register
 * results store the registration id in mRegId, and a successful onReceiveRegisterResult also
 * passes the id to GPushInterface.
 */
package com.ralbelio.pushnotificationservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GPushMiPushMessageReceiver extends PushMessageReceiver 
{
	/**
	 * Holds the registration id from the last successful register command, set by onCommandResult
	 * and onReceiveRegisterResult; in this class it is only read for logging.
	 */
	private String mRegId;
	
	@Override
	  public void onReceivePassThroughMessage(Context context, MiPushMessage message) 
	  {
	    super.onReceivePassThroughMessage(context, message);
	    GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getContent());
	    if(context != null)
	    {
	    	// For pass-through messages, the raw content string becomes the extra, and the message
	    	// id is parsed out of that content.
	    	notifyMessage(context, message, GPushMessageParamDef.MSG_TYPE_TRANSPARENT_TRANSMISSION, GPushMessageParamDef.MSG_STATE_RECEIVED);
	    }
	  }
	 
	/**
	 * Opens what the openType extra asks for: 0 launches the app's main activity, 1 views the url
	 * extra, and 2 parses pkgContent as an Intent URI. Other values, an empty extras map, or a
	 * failed parse leave intent null, so nothing is started.
	 */
	private void handleNotificationClicked(final Context context, final MiPushMessage message) 
	{
		if(context != null && message != null)
		{
			Map<String, String> extra = message.getExtra();
			
			if(extra != null && !extra.isEmpty())
			{
				int nType = -1;
				// A missing openType gives null, which parseInt rejects with
				// NumberFormatException, so the click opens nothing; onNotificationMessageClicked
				// still reports it.
				try { nType = Integer.parseInt(extra.get("openType")); } catch(NumberFormatException e) { return; }
				Intent intent = null;
				
				if(nType == 0)
				{
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory("android.intent.category.LAUNCHER");
					
					String strMainActivityName = GPushBaseUtility.getMainActivityName(context, context.getPackageName());
					
					// The explicit component makes the launcher Intent go straight to the main
					// activity that GPushBaseUtility resolves for this package.
					intent.setComponent(new ComponentName(context.getPackageName(), strMainActivityName));
				}
				else if(1 == nType)
				{
					String strURL = extra.get("url");
					
                    if (null != strURL && !TextUtils.isEmpty(strURL))
                    {
                        boolean bHaveBrowserApp = false;
                        ActivityInfo aiBrowserActivity = null;
                        // look for the stock browser so the url opens in it when available
                        Intent intentTmp = new Intent(Intent.ACTION_VIEW);
                        intentTmp.addCategory("android.intent.category.DEFAULT");
                        intentTmp.addCategory("android.intent.category.BROWSABLE");
                        // A bare http URI lets the package manager list every activity that can
                        // browse web links, so the stock browser can be searched for.
                        Uri uri = Uri.parse("http://");
                        intentTmp.setDataAndType(uri, null);
                        List<ResolveInfo> lstResInfo = context.getPackageManager().queryIntentActivities(intentTmp,
                                PackageManager.GET_INTENT_FILTERS);
                        for (Iterator<ResolveInfo> iter = lstResInfo.iterator(); iter.hasNext(); )
                        {
                        	ActivityInfo aiTmp = iter.next().activityInfo;
                            // Package and activity names are compared case-insensitively, and the
                            // first match ends the scan; with no match, the system picks a handler
                            // later.
                            if(aiTmp.packageName.equalsIgnoreCase("com.android.browser") 
                            		&& aiTmp.name.equalsIgnoreCase("com.android.browser.BrowserActivity"))
                            {
                            	bHaveBrowserApp = true;
                                aiBrowserActivity = aiTmp;
                                break;
                            } 
                        }

                        try
                        {
                            // With flags 0, a plain web address parses to an ACTION_VIEW Intent on
                            // that URI; setClassName then pins it to the stock browser if one was
                            // found.
                            intent = Intent.parseUri(strURL, 0);
                            if (bHaveBrowserApp && aiBrowserActivity != null)
                            {
                                intent.setClassName(aiBrowserActivity.packageName, aiBrowserActivity.name);
                            }
                        } catch (URISyntaxException e)
                        {
                        	// A malformed url leaves intent null, so the method returns below
                        	// without starting anything.
                        	e.printStackTrace();
                        }
                    }
				}
				else if(2 == nType)
				{
					try
					{
	                    String strPkgContents = extra.get("pkgContent");
						
	                    if (null != strPkgContents && !TextUtils.isEmpty(strPkgContents))
	                    {
	                        // pkgContent must be an Intent URI string; a parse error is caught
	                        // below and leaves intent null.
	                        intent = Intent.parseUri(strPkgContents, 0);
	                    }
					}
					catch(URISyntaxException e)
					{
						e.printStackTrace();
					} 
				}
					
				if(intent == null)
				{
					return ;
				}
					
				// NEW_TASK is needed because this is a receiver's context, not an activity's, and
				// startActivity from such a context requires it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				try
				{
					// Errors such as no matching activity are swallowed, so the caller still goes
					// on to report the click.
					context.startActivity(intent);
				}
				catch(Exception e)
				{
					
				}
			}
		}
		
	}
	  
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) 
	{
	    super.onNotificationMessageClicked(context, message);
	    GPushBaseUtility.doPushServiceLogger("mi push message clicked, msg id is: " + message.getMessageId());
	    
	    // The target activity is started before the click is reported to the service.
	    handleNotificationClicked(context, message);
	    notifyMessage(context, message, GPushMessageParamDef.MSG_TYPE_NOTIFICATION, GPushMessageParamDef.MSG_STATE_CLICKED);
	}
	
	@Override
	  public void onNotificationMessageArrived(Context context, MiPushMessage message) 
	  {
	    super.onNotificationMessageArrived(context, message);
	    GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getDescription());
	    notifyMessage(context, message, GPushMessageParamDef.MSG_TYPE_NOTIFICATION, GPushMessageParamDef.MSG_STATE_RECEIVED);
	  }
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) 
	{
		super.onCommandResult(context, message);
		 List<String> lstArgs = message.getCommandArguments();
		 // Takes the first command argument, or null when there are none; for a successful
		 // register command this is the reg id.
		 String strCmdArg1 = ((lstArgs != null && lstArgs.size() > 0) ? lstArgs.get(0) : null);

		 if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) 
		 {
			 if (message.getResultCode() == ErrorCode.SUCCESS) 
			 {
				 // Only caches the id here; onReceiveRegisterResult is the callback that also
				 // notifies GPushInterface.
				 mRegId = strCmdArg1;
			 }
		 }
	}
	 
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) 
	{
		super.onReceiveRegisterResult(context, message);
		
		String strCommand = message.getCommand();
		List<String> lstArgs = message.getCommandArguments();
	    String strCmdArg1 = ((lstArgs != null && lstArgs.size() > 0) ? lstArgs.get(0) : null);
	    String strCmdArg2 = ((lstArgs != null && lstArgs.size() > 1) ? lstArgs.get(1) : null);

	    if (MiPushClient.COMMAND_REGISTER.equals(strCommand)) 
	    {
	    	if (message.getResultCode() == ErrorCode.SUCCESS) 
	        {
	    		mRegId = strCmdArg1;
	    		//invoke the interface to notify the service that the register is completed
	    		GPushInterface.recievedMiPushRegisterResult(strCmdArg1);
	    		
	    		GPushBaseUtility.doPushServiceLogger("mi push register completed, the reg id is: " + mRegId);
	         }
	    }
	}
	
	private void notifyMessage(final Context context, final MiPushMessage message, final String strType, final String strState)
	{
		Intent intent = null;
		
		if(context != null)
		{
			// The action plus setPackage make an explicit Intent, addressed to the push service
			// package that GPushInterface reports for this context.
			intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
			intent.setPackage(GPushInterface.getPushServicePackageName(context));
			intent.putExtra(GPushMessageParamDef.MSG_PACKAGE_NAME_PARAM_NAME, context.getPackageName());
			intent.putExtra(GPushMessageParamDef.MSG_STATE_PARAM_NAME, strState);
			intent.putExtra(GPushMessageParamDef.MSG_TYPE_PARAM_NAME, strType);
			// -1 is sent when no push id is found; for example, a notification whose extras lack
			// GPUSH_MSG_ID_PARAM keeps -1.
			int nMsgIDFromServer = -1;
			
			if(strType.equalsIgnoreCase(GPushMessageParamDef.MSG_TYPE_NOTIFICATION))
			{
				//handle notification
				Map<String, String> extraDatas = message.getExtra();
				if(extraDatas != null && !extraDatas.isEmpty())
				{
					if(extraDatas.containsKey(GPushInterface.GPUSH_MSG_ID_PARAM))
					{
						String strMsgIDFromServer = extraDatas.get(GPushInterface.GPUSH_MSG_ID_PARAM); 
						// Ids in the extras are parsed as decimal ints; a null or empty value
						// leaves -1.
						if(strMsgIDFromServer != null && !TextUtils.isEmpty(strMsgIDFromServer))
							nMsgIDFromServer = Integer.parseInt(strMsgIDFromServer);
					}
				}
				
				if(extraDatas != null && !extraDatas.isEmpty())
				{
					// The map is cast to Serializable to pick that putExtra overload; a null or
					// empty map adds no msg_extra.
					intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, (Serializable)extraDatas);
				}
				
				// Also passes the SDK's notify id under notification_id, for notification messages
				// only.
				intent.putExtra("notification_id", message.getNotifyId());
			}
			else
			{
				//handle transparent transmission data
				GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg msgInfo = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(message.getContent());
				// The shared pass-through parser reads the id from the content string, the same
				// step that other vendor receivers can use.
				nMsgIDFromServer = msgInfo.m_nMsgID;
				
				intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, message.getContent());
			}
			
			intent.putExtra(GPushMessageParamDef.MSG_ID_PARAM_NAME, nMsgIDFromServer);
			intent.putExtra(GPushMessageParamDef.MSG_SOURCE_PARAM_NAME, GPushMessageParamDef.MSG_SOURCE_FROM_MI_PUSH);
			
			GPushBaseUtility.doPushServiceLogger("mi push notify message. package name is: " + context.getPackageName() + ", type is: " + strType + ", mi msg id is:" + message.getMessageId() + ", gpush_msg_id is: " + String.valueOf(nMsgIDFromServer));
			
			// Every forwarded event, whether arrival, click or pass-through, reaches the service
			// through this startService call.
			context.startService(intent);
		}
	}
}
