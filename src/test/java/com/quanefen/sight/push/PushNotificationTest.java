package com.quanefen.sight.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import com.quanefen.sight.db.SightTestApplication;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.ralbelio.pushnotificationservice.GPushInterface;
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
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.server.PushBroker;
import stubs.server.PushDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: the push client as the app starts it (GPushInterface.init from SplashActivity) asks the dispatcher
 * (stubs.server.PushDispatcher at https://push-dispatch.example) for the broker, connects to mosquitto
 * (stubs.server.PushBroker) and subscribes; a message published there reaches the app's receiver.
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

    private int brokerPort;
    private ServiceController<GPushService> service;

    @Before
    public void startBrokerAndDispatcher() throws Exception {
        brokerPort = PushBroker.start(0);
        PushDispatcher.start(443, "127.0.0.1:" + brokerPort);
    }

    @After
    public void stopAll() {
        if (service != null) {
            service.destroy();
        }
        PushDispatcher.stop();
        PushBroker.stop();
    }

    @Test
    public void chatMessagePublishedToTheBrokerPostsTheNotificationAndUpdatesTheBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as SplashActivity does with gplus.appid; the vendor keys of config.properties are empty
        GPushInterface.init(app, "10001", new HashMap<String, String>());
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(GPushService.class, start).create().startCommand(0, 1);

        JSONObject extra = new JSONObject()
                .put("rid", "r100").put("room_type", "tell").put("push_status", "true")
                .put("title", "Alice").put("content_text", "see you at eight")
                .put("badge", new JSONObject().put("chat", 3).put("schedule", 1));
        JSONObject message = new JSONObject().put("msgId", 7001).put("type", 0)
                .put("msg", new JSONObject().put("title", "Sight").put("description", "Alice: see you at eight")
                        .put("customContent", extra.toString()));
        publish(app.getPackageName(), message.toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(manager).getNotification("r100", 1) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Notification notification = shadowOf(manager).getNotification("r100", 1);
        assertNotNull("the chat notification was not posted", notification);
        assertEquals("Alice", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, NotificationBadgeMethods.readBadgeCount(NotificationBadgeDto.TYPE_CHAT));
    }

    /** Publishes retained, so that the message reaches the client whenever it subscribes. */
    private void publish(String topic, String payload) throws Exception {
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
        publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, true);
        publisher.disconnect();
        publisher.close();
    }
}
