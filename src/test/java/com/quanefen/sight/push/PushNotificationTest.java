package com.quanefen.sight.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.quanefen.sight.db.SightTestApplication;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.view.NewArrivalNewsArticleListActivity;
import com.quanefen.sight.view.SplashActivity;
import com.quanefen.sight.view.TalkRoomActivity;
import com.ralbelio.pushnotificationservice.GPushService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.server.GameServer;
import stubs.server.PushBroker;
import stubs.server.PushDispatcher;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts (SplashActivity, which calls GPushInterface.init); the push service asks the dispatcher
 * (stubs.server.PushDispatcher at https://push-dispatch.example) for the broker, connects to mosquitto
 * (stubs.server.PushBroker) and subscribes; messages published there reach MyNotificationMonitorReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class PushNotificationTest {

    private static final String TRUST_STORE = "stubs/data/game-tls-trust.p12";
    private static final String TRUST_PASSWORD = "sight-stand-in";

    static {
        // before anything resolves a host name: push-dispatch.example is this machine
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", new File("stubs/hosts").getAbsolutePath());
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", new File(TRUST_STORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private int brokerPort;
    private ServiceController<GPushService> service;

    @Before
    public void startTheApp() throws Exception {
        GameServer.start(18081);
        SdkServer.start(18080, 80);
        brokerPort = PushBroker.start(0);
        PushDispatcher.start(443, "127.0.0.1:" + brokerPort);
        // a device always has the sticky battery broadcast (the SDK reads it)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3).putExtra("level", 80));
        // the person taps the app's icon; Splash initialises GPush, which starts the push service
        Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!"com.ralbelio.pushnotificationservice.IGPushService".equals(started.getAction()));
        service = Robolectric.buildService(GPushService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopAll() {
        if (service != null) {
            service.destroy();
        }
        PushDispatcher.stop();
        PushBroker.stop();
        SdkServer.stop();
        GameServer.stop();
    }

    @Test
    public void chatMessageFromTheBrokerPostsANotificationThatOpensTheTalkRoom() throws Exception {
        // the person is on a screen that handles notifications (Splash, Start and the login screens do not)
        Robolectric.buildActivity(NewArrivalNewsArticleListActivity.class).setup();
        // retained, so that it reaches the client whenever it subscribes
        publish(chat(7001, "r100"), true);

        Notification notification = waitForNotification("r100");
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, NotificationBadgeMethods.readBadgeCount(NotificationBadgeDto.TYPE_CHAT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TalkRoomActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("r100", opens.getStringExtra("RID"));
    }

    @Test
    public void malformedPayloadIsDroppedAndTheScheduleMessageAfterItUpdatesTheBadge() throws Exception {
        publish(chat(7001, "r100"), true);
        waitForNotification("r100"); // the client is subscribed now

        // "msg" is not an object: the client drops the payload (JSONException caught) and stays connected
        publish("{\"msgId\":7002,\"type\":0,\"msg\":\"Alice: see you at eight\"}", false);
        JSONObject schedule = new JSONObject().put("sid", "s200").put("push_status", "true").put("title", "Raid night")
                .put("badge", new JSONObject().put("chat", 3).put("schedule", 2));
        publish(message(7003, schedule), false);

        waitForNotification("s200");
        assertEquals(2, NotificationBadgeMethods.readBadgeCount(NotificationBadgeDto.TYPE_SCHEDULE));
        // the push client shows one notification of its own (no tag) per message it takes: none for the malformed one
        int own = 0;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            own += posted.getTag() == null ? 1 : 0;
        }
        assertEquals(2, own);
    }

    private static String chat(int msgId, String rid) throws Exception {
        return message(msgId, new JSONObject().put("rid", rid).put("room_type", "tell").put("push_status", "true")
                .put("title", "Alice").put("content_text", "see you at eight")
                .put("badge", new JSONObject().put("chat", 3).put("schedule", 1)));
    }

    private static String message(int msgId, JSONObject extra) throws Exception {
        return new JSONObject().put("msgId", msgId).put("type", 0)
                .put("msg", new JSONObject().put("title", "Sight").put("description", "new message")
                        .put("customContent", extra.toString())).toString();
    }

    /** Runs the main looper until the app's notification tagged with the room/schedule id is posted (30 s at most). */
    private Notification waitForNotification(String tag) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(manager).getNotification(tag, 1) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Notification notification = shadowOf(manager).getNotification(tag, 1);
        assertNotNull("no notification for " + tag, notification);
        return notification;
    }

    private void publish(String payload, boolean retained) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(TRUST_STORE)) {
            trust.load(in, TRUST_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(ssl.getSocketFactory());
        MqttClient publisher = new MqttClient("ssl://127.0.0.1:" + brokerPort, "sight-test-publisher", new MemoryPersistence());
        publisher.connect(options);
        publisher.publish(app.getPackageName(), payload.getBytes(StandardCharsets.UTF_8), 1, retained);
        publisher.disconnect();
        publisher.close();
    }
}
