package com.ralbelio.pushnotificationservice;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quanefen.sight.db.SightTestApplication;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class GPushMiPushMessageReceiverTest {

    /** A schedule notification Xiaomi delivers goes through the push service to the app's receiver. */
    @Test
    public void scheduleNotificationFromXiaomiIsShownByTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> extra = new HashMap<>();
        extra.put(GPushInterface.GPUSH_MSG_ID_PARAM, "8001");
        extra.put("sid", "s200");
        extra.put("push_status", "true");
        extra.put("title", "Raid night");
        extra.put("badge", "{\"chat\":0,\"schedule\":2}");
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-1");
        message.setArrivedMessage(true);
        message.setExtra(extra);

        new GPushMiPushMessageReceiver().onReceive(app, new Intent().putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        Intent toService = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GPushService.class, toService).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("s200", 1);
        assertNotNull("the schedule notification was not posted", notification);
        assertEquals("Raid night", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, NotificationBadgeMethods.readBadgeCount(NotificationBadgeDto.TYPE_SCHEDULE));
    }
}
