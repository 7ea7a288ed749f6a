/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * arrives. sendNotification sets up shared static state from an Activity on first use, packs
 * title, message and icon name into an intent for the LOCAL_NOTIFICATOR action, and sets a
 * one-shot or daily-repeating wakeup alarm. When that broadcast reaches onReceive, it fills the
 * static manager if it is still empty, creates a channel on Android 8.0 and above if needed, and
 * posts the notification under an incrementing id. cancelNotification clears ids from the counter
 * down to zero and resets it.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class LocalNotificationManager extends BroadcastReceiver {
    private static NotificationManager mNotificationManager;
    private static String NOTIFY_ACTION = "LOCAL_NOTIFICATOR";
    /**
     * Id for the next posted notification. onReceive raises it after each post, so ids 0 to
     * mNotifyID-1 are the ones cancelNotification must reach.
     */
    private static int mNotifyID = 0;
    /**
     * Gives each scheduled alarm its own PendingIntent. With a repeated request code,
     * FLAG_UPDATE_CURRENT would reuse the earlier intent and the new alarm would replace the old
     * one.
     */
    private static int mRequestCode = 0;
    private static boolean inited = false;
    private static Activity mActivity = null;
    private static String mPackageName = null;
    private static String TAG = LocalNotificationManager.class.getSimpleName();

    public static void sendNotification(Activity activityContext, String title, String msg, String resIcon, int delaySecond, boolean isRepeat) {
        // Negative delays are rejected. Zero is allowed and fires at about the current time.
        if (delaySecond < 0) {
            Log.e(TAG, "delaySecond param < 0");
            return;
        }

        boolean succ = init(activityContext);
        if (!succ) {
            Log.e(TAG, "init local notification failed!");
            return;
        }

        Intent intent = new Intent(NOTIFY_ACTION);
        // Restricts the broadcast to this app's own package.
        intent.setPackage(mPackageName);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("icon", resIcon);

        // For example, the first call uses request code 0 and the second uses 1, so both alarms
        // stay pending.
        PendingIntent sender = PendingIntent.getBroadcast(mActivity, mRequestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(mActivity.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // RTC_WAKEUP expects wall-clock milliseconds. A delaySecond of 90 gives a trigger time 90
        // seconds from now.
        calendar.add(Calendar.SECOND, delaySecond);
        long trigger_at_time = calendar.getTimeInMillis();

        // A repeating alarm fires first at the trigger time, then once a day after that.
        if (isRepeat)
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger_at_time, AlarmManager.INTERVAL_DAY, sender); // DayLoop
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, trigger_at_time, sender);
    }

    public static void cancelNotification() {
        //取消全部通知
        if (mNotificationManager == null) {
            // If the manager was never obtained in this process, nothing is cancelled.
            return;
        }
        // Counts down to 0 inclusive. After three posts mNotifyID is 3, so ids 3, 2, 1 and 0 are
        // cancelled.
        for (int i = mNotifyID; i >= 0; i--) {
            mNotificationManager.cancel(i);
        }
        mNotifyID = 0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String msg = bundle.getString("msg");
        String iconResName = bundle.getString("icon");
        // The receiver can run before init ever ran, so the manager and package name are taken
        // from the broadcast context instead. inited stays false.
        if (mNotificationManager == null) {
            mPackageName = context.getPackageName();
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        int android_os_version = Build.VERSION.SDK_INT;
        int target_sdk_version = context.getApplicationInfo().targetSdkVersion;
        Log.i(TAG, "android os ver: " + android_os_version + " target ver: " + target_sdk_version);

        Notification.Builder builder = null;
        // Channels are used only when both the device and the app's target SDK are at O or above.
        if ((android_os_version >= Build.VERSION_CODES.O) && (target_sdk_version >= Build.VERSION_CODES.O)) {
            //Android 8.0 需要使用NotificationChannel
            String mChannelID = mPackageName;
            String mChannelName = "GPUSH_" + mPackageName;

            // The package name is the channel id, so the channel is created once and reused by
            // later notifications.
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(mChannelID);
            if (mChannel == null) {
                mChannel = new NotificationChannel(mChannelID, mChannelName, NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(mChannel);
                Log.i(TAG, "create gpush notification channel, id: " + mChannelID);
            }

            Log.i(TAG, "received local notification with channel: " + mChannelID);
            builder = new Notification.Builder(context, mChannelID);                //构建通知消息
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(title);
        builder.setContentText(msg);

        try {//用id的资源
            // getIdentifier returns 0 when no drawable has that name, and the app icon is used in
            // its place.
            int resId = context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName());
            if (resId > 0)
                builder.setSmallIcon(resId);//设置通知栏里的图标
            else
                builder.setSmallIcon(context.getApplicationInfo().icon);
        } catch (Exception e) {
            e.printStackTrace();
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }
        builder.setAutoCancel(true);  // 设置通知是否消失
        builder.setDefaults(Notification.DEFAULT_SOUND);

        Notification notification = builder.build();
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(mNotifyID, notification);

        // Raising the id after posting keeps the next notification from replacing this one.
        mNotifyID++;
    }

    private static boolean init(Activity activity) {
        // Runs only once per process, so later calls keep the first Activity even if they pass a
        // different one.
        if (!inited) {
            try

            {
                mActivity = activity;

                mPackageName = mActivity.getApplication().getPackageName();
                mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure inited stays false, so the next send tries again.
                return false;
            }

            Log.i(TAG, "local notification inited, pkg name:  " + mPackageName);

            inited = true;
        }

        return true;
    }
}
