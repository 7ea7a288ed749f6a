/*
 * Turns a push broadcast into a system notification for the current app, and ignores broadcasts
 * whose "package_name" extra names another package. onReceive picks a channel-based or legacy
 * builder, then calls the helpers in order: icon, a "notification_received" report to the push
 * service, custom layout or plain text, sound, and tap and dismiss intents. It then applies
 * defaults and flags and posts the notification. The icon id returned by setNotificationIcon feeds
 * the custom layout, and setNotificationSound's result decides whether DEFAULT_SOUND is added.
 */
package com.ralbelio.pushnotificationservice;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

@SuppressLint("NewApi")
public class GPushNotificationReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent) 
	{
		String channelId = "GPUSH_";
		
		String theIntentType = intent.getStringExtra("package_name");
		String thisPackageName = context.getPackageName();
		GPushBaseUtility.doPushServiceLogger("into GPushNotificationReceiver onReceive.the notification package name is: " 
				+ theIntentType + " current package name is: " + thisPackageName);
		// The package comparison ignores case, so "Com.Example" and "com.example" match.
		if(!theIntentType.equalsIgnoreCase(thisPackageName))
		{
			return;
		}
		
		//the new notification call
	    Notification.Builder nb;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		int androidVer = android.os.Build.VERSION.SDK_INT;
        int targetSdkVer = context.getApplicationInfo().targetSdkVersion;
        GPushBaseUtility.doPushServiceLogger("android os ver: " + androidVer + " target ver: "
        		+ targetSdkVer);
		// Channels are used only when both the device and the app's target SDK are 26 or above;
		// for example, an app targeting 25 on an API 30 device takes the legacy constructor.
		if(androidVer >= 26 && targetSdkVer >= 26)
		{
            CharSequence mChannelName = channelId + theIntentType;

			// the channel id is the notification's package name
			String customeChannel = theIntentType;
			// The channel id is the package name and its display name is "GPUSH_" plus that name,
			// for example "GPUSH_com.example.app". The channel is created only once, and later
			// messages reuse it.
			if(nm.getNotificationChannel(customeChannel) == null)
			{
			    //新建gpush通知频道
				NotificationChannel notificationChannel = new NotificationChannel(customeChannel, mChannelName, NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(notificationChannel);
                GPushBaseUtility.doPushServiceLogger("create gpush notification channel, id: " + customeChannel);
			}
			GPushBaseUtility.doPushServiceLogger("received notification with channel: " + customeChannel);
			nb = new Notification.Builder(context, customeChannel);//new
		}
		else
		{
			nb = new Notification.Builder(context);//old
		}

        //set the icon
		int iconId = setNotificationIcon(nb, context, intent, theIntentType);
		
		//notify the monitor receiver in the push service
        notifyNotificationMonitor(context, intent, theIntentType);

		//set notification remoteview(if need)
		setNotificationRemoteViews(nb, context, intent,iconId,theIntentType);
		
		//register the notification sound
		boolean isPlaySystemSound = setNotificationSound(nb, context, intent, theIntentType);
		// A missing "auto_cancel" extra counts as 1. Only the value 1 turns auto-cancel on; 0 or
		// any other value leaves it off.
		int auto_cancel_type = intent.getIntExtra("auto_cancel", -1);
        if (-1 == auto_cancel_type)
        {
            auto_cancel_type = 1;
        }
		if (1 == auto_cancel_type) {
			nb.setAutoCancel(true);
		}
        setNotificationIntent(nb, context, intent, theIntentType);
		
		// A false result from setNotificationSound means the sound id was not a raw resource. In
		// that case DEFAULT_SOUND is ORed in so the system sound plays, for example requested
		// defaults 2 (DEFAULT_VIBRATE) become 3.
		int defaultValue = intent.getIntExtra("notification_defaults", 0);
		if(isPlaySystemSound)
		{
			nb.setDefaults(defaultValue);
		}
		else
		{
			int tempValue = Notification.DEFAULT_SOUND;
			nb.setDefaults(tempValue|defaultValue);
		}
		
		//call the builder
		Notification nt = nb.build();
		
		// This optionally cancels an earlier notification before the new one is posted.
		int removed_notification_id = intent.getIntExtra("should_remove_notification_id", -1);
		if(-1 != removed_notification_id)
		{
			nm.cancel(removed_notification_id);
		}
		
		//set the flags
		int notification_flags = intent.getIntExtra("notification_flags", -1);
		// The supplied flags replace all flags the builder produced, which would drop the
		// auto-cancel set earlier, so FLAG_AUTO_CANCEL is ORed back in when auto_cancel_type is 1.
		if(-1 != notification_flags)
		{			
			nt.flags = notification_flags; //set the notification flags
            if (1 == auto_cancel_type)
            {
                nt.flags |= Notification.FLAG_AUTO_CANCEL;
            }
		}
		
		//call
		int notification_id = intent.getIntExtra("notification_id", -1);
		// If "notification_id" is missing, the notification is posted under id -1.
		nm.notify(notification_id, nt);		

        GPushBaseUtility.doPushServiceLogger("show notification succeed, the notification id is: " + String.valueOf(notification_id));
	}

    /**
     * Sends a broadcast restricted to the push service package, carrying the original
     * "real_intent", package name, message id, notification id and the type
     * "notification_received". It runs before nm.notify posts the notification.
     */
    private void notifyNotificationMonitor(Context context, Intent i, String packageName)
    {
        // call the notification monitor
        if (null != context)
        {
            String uri_bc_realintent = "android.intent.action.GPushNotificationMonitorReceiver";

            int msgId = i.getIntExtra("msg_id", -1);
            Intent realIntent = (Intent)i.getParcelableExtra("real_intent");

            Intent intent_bc_realintent = new Intent(uri_bc_realintent);
            intent_bc_realintent.setPackage(GPushInterface.getPushServicePackageName(context));
            intent_bc_realintent.putExtra("real_intent", realIntent);
            intent_bc_realintent.putExtra("package_name", packageName);
            intent_bc_realintent.putExtra("msg_id", msgId);

            int notification_id = i.getIntExtra("notification_id", -1);
            intent_bc_realintent.putExtra("notification_id", notification_id);

            intent_bc_realintent.putExtra("type", "notification_received");
            GPushBaseUtility.doPushServiceLogger("notifyNotificationMonitor , notification received! ");

            context.sendBroadcast(intent_bc_realintent);
        }
    }

    /**
     * A custom layout is used only when all four layout ids are supplied; if any is missing, plain
     * title and text are set instead. If all four are supplied but any one is not a resource of
     * the expected kind, the method returns without setting a layout, title or text.
     */
    private void setNotificationRemoteViews(Notification.Builder nb, Context context, Intent intent,int iconId,String packageName)
	{
		if (nb != null && intent != null)
		{    
			int remoteview_id = intent.getIntExtra("layout_id", -1);
			int remoteview_icon_id = intent.getIntExtra("layout_icon_id", -1);
			int remoteview_title_id = intent.getIntExtra("layout_title_id", -1);
			int remoteview_text_id = intent.getIntExtra("layout_text_id", -1);
			
			String title = intent.getStringExtra("notification_title");
			String contents = intent.getStringExtra("notification_contents");
			
			if(-1 != remoteview_id && -1 != remoteview_icon_id && -1 != remoteview_title_id && -1 != remoteview_text_id)
			{
				if(!GPushBaseUtility.isIdInResources(context, "layout", remoteview_id))
					return;
				if(!GPushBaseUtility.isIdInResources(context, "id", remoteview_icon_id))
					return;
				if(!GPushBaseUtility.isIdInResources(context, "id", remoteview_title_id))
					return;
				if(!GPushBaseUtility.isIdInResources(context, "id", remoteview_text_id))
					return;
	
				RemoteViews contentView = new RemoteViews(packageName, remoteview_id);
				contentView.setTextViewText(remoteview_title_id, title);
				contentView.setTextViewText(remoteview_text_id, contents);

				// iconId is the large-icon, status-bar or app icon chosen by setNotificationIcon.
				// A value of 0 leaves the layout's image view untouched.
				if (iconId != 0) {
					Drawable inDrawable = context.getResources().getDrawable(iconId);

					if (inDrawable instanceof BitmapDrawable) {
						Bitmap logo = ((BitmapDrawable) inDrawable).getBitmap();
						if (logo != null) {
							contentView.setImageViewBitmap(remoteview_icon_id, logo);
						}
					} else if (inDrawable instanceof NinePatchDrawable) {
						// This creates a bitmap at the drawable's intrinsic size. It uses
						// ARGB_8888 unless the drawable reports PixelFormat.OPAQUE, in which case
						// it uses RGB_565.
						Bitmap btm = Bitmap.createBitmap(inDrawable.getIntrinsicWidth(), inDrawable.getIntrinsicHeight(), inDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

						contentView.setImageViewBitmap(remoteview_icon_id, btm);
					}
				}

				nb.setContent(contentView);
			}
			else
			{
				nb.setContentTitle(title);
				nb.setContentText(contents);
			}
		}
	}
	
	//set notification sound
	private boolean setNotificationSound(Notification.Builder nb, Context context, Intent intent, String packageName)
	{
		// Returns false only when a "sound_id" is given but is not a raw resource. A missing
		// sound_id, or a null builder or intent, returns true with no sound set.
		if(nb != null && intent != null)
		{
			int soundId = intent.getIntExtra("sound_id", -1);
			if(-1 != soundId)
			{
				if(!GPushBaseUtility.isIdInResources(context, "raw", soundId))
					return false;	
				
				Uri alarmSound = Uri.parse("android.resource://"+ packageName +"/" + soundId);
				nb.setSound(alarmSound);
			}
		}
		return true;
	}
	
	//set icon
	private int setNotificationIcon(Notification.Builder nb, Context context, Intent i, String notificationPkgName)
	{
		int iconId = 0;
		if(null != nb && null != context && null != i)
		{
			// The default icon is the application icon of the installed package whose name matches
			// case-insensitively. It stays 0 when no package matches.
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for(int n=0; n<packages.size(); n++) 
			{
				PackageInfo packageInfo = packages.get(n);
				String targetPkgName = packageInfo.applicationInfo.packageName;
				 
				if(targetPkgName.equalsIgnoreCase(notificationPkgName))
				{
					iconId = packageInfo.applicationInfo.icon;
					break;
				}
			}
			
			int theIconId = i.getIntExtra("status_bar_icon_id", -1);
		    GPushBaseUtility.doPushServiceLogger("current statusbar icon id is:" + theIconId);
		    
		    if(-1 != theIconId)
		    {
		    	// A supplied status bar icon replaces the app icon only when it is a drawable
		    	// resource.
		    	if(GPushBaseUtility.isIdInResources(context, "drawable", theIconId))
		    	{
		    		iconId = theIconId;
		    	}
		    }
		    
		    GPushBaseUtility.doPushServiceLogger("final statusbar icon id is:" + iconId);
		    // The small icon is fixed here, before the large-icon override below changes iconId.
		    nb.setSmallIcon(iconId);
		    
		    // The large icon is never set on the builder; it only changes the returned id that
		    // setNotificationRemoteViews draws. For example, with app icon A, status icon S and
		    // large icon L, the small icon is S and the method returns L.
		    theIconId = i.getIntExtra("large_icon_id", -1);
		    GPushBaseUtility.doPushServiceLogger("current large icon id is:" + theIconId);
		    
		    if(-1 != theIconId)
		    {
		    	if(GPushBaseUtility.isIdInResources(context, "drawable", theIconId))
		    	{
		    		iconId = theIconId;
		    	}
		    }

		    GPushBaseUtility.doPushServiceLogger("final large icon id is:" + iconId);
		}
		return iconId;
	}
	
	//set the intent
	private void setNotificationIntent(Notification.Builder nb, Context context, Intent i, String packageName)
	{
		if(null != nb && null != context && null != i)
        {
			PendingIntent pi;
			
			int msgId = i.getIntExtra("msg_id", -1);
			int notification_id = i.getIntExtra("notification_id", -1);
			
            Intent realIntent = (Intent)(i.getParcelableExtra("real_intent"));

            String uri = "com.ralbelio.pushnotificationservice.IGPushService";

            //set the intent
            //pass the intent to the push service
            Intent intent_bc = new Intent(uri);
            intent_bc.setPackage(GPushInterface.getPushServicePackageName(context));
            intent_bc.putExtra("real_intent", realIntent);
            intent_bc.putExtra("package_name", packageName);
            intent_bc.putExtra("msg_id", msgId);
            intent_bc.putExtra("notification_id", notification_id);

            //add set notfication type
            intent_bc.putExtra("type", "click");
            // Request codes 2n for tap and 2n+1 for dismiss keep the two PendingIntents of one
            // notification apart, and distinct across notification ids; for example, id 5 gives 10
            // and 11. FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
            // the same code.
            pi = PendingIntent.getService(context, notification_id * 2, intent_bc, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pi);

            //get cancel information
            intent_bc = new Intent(uri);
            intent_bc.setPackage(GPushInterface.getPushServicePackageName(context));
            intent_bc.putExtra("msg_id", msgId);
            intent_bc.putExtra("package_name", packageName);
            intent_bc.putExtra("notification_id", notification_id);
            intent_bc.putExtra("type", "cancel");

            //when cancel, start the push service to inform the GBase
            pi = PendingIntent.getService(context, notification_id * 2 + 1, intent_bc, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setDeleteIntent(pi);
        }
	}
}
