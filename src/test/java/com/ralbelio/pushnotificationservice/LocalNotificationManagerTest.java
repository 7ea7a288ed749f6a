package com.ralbelio.pushnotificationservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quanefen.sight.db.SightTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class LocalNotificationManagerTest {

    @Test
    public void timedNotificationIsShownWhenItsAlarmGoesOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long before = System.currentTimeMillis();
        LocalNotificationManager.sendNotification(activity, "Raid night", "starts in ten minutes", "ic", 600, false);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 600000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Raid night", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("starts in ten minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmInANewProcessIsShownAndCancelledThere() throws Exception {
        // the process the alarm was set in has ended: this one has sent nothing
        Object[] fresh = {"mNotificationManager", null, "mActivity", null, "mPackageName", null, "inited", false, "mNotifyID", 0};
        for (int i = 0; i < fresh.length; i += 2) {
            Field field = LocalNotificationManager.class.getDeclaredField((String) fresh[i]);
            field.setAccessible(true);
            field.set(null, fresh[i + 1]);
        }
        Context context = RuntimeEnvironment.getApplication();
        LocalNotificationManager.cancelNotification();

        context.sendBroadcast(new Intent("LOCAL_NOTIFICATOR").setPackage(context.getPackageName())
                .putExtra("title", "Daily reset").putExtra("msg", "log in").putExtra("icon", "ic"));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        LocalNotificationManager.cancelNotification();
        assertEquals(0, shadowOf(manager).size());
    }
}
