package com.ralbelio.pushnotificationservice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quanefen.sight.db.SightTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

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
}
