package com.ralbelio.pushnotificationservice;

import android.app.Application;
import android.content.Intent;

import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.db.SightTestApplication;
import com.quanefen.sight.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stubs.server.PushBroker;
import stubs.server.PushDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class GPushBootCompleteReceiverTest {

    @Test
    public void bootCompletedStartsThePushServiceForTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPushService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        assertEquals(app.getPackageName(), started.getStringExtra(GPushService.INTENT_PARAM_PACKAGE_NAME));
        assertEquals(SplashActivity.class.getName(), started.getStringExtra(GPushService.INTENT_PARAM_CLASS_NAME));
        // the app's id, the one Splash registers with
        assertEquals(ConfigUtil.getProperty("gplus.appid"), started.getStringExtra(GPushService.INTENT_PARAM_APP_ID));

        // the service takes the registration: the app is among its registered apps and the service connects to
        // the push servers for it (it would not try without a registered app)
        PushDispatcher.start(443, "127.0.0.1:" + PushBroker.start(0));
        ServiceController<GPushService> service = Robolectric.buildService(GPushService.class, started).create()
                .startCommand(0, 1);
        try {
            GPushContextInfo registered = ((GPushContextPushInfoMgr) field(service.get(), "m_contextPushInfoMgr"))
                    .getContextInfo(app.getPackageName());
            assertNotNull(registered);
            assertEquals(ConfigUtil.getProperty("gplus.appid"), registered.m_strAppID);
            Object mqtt = field(service.get(), "m_mqttWrap");
            long end = System.currentTimeMillis() + 30000;
            while (!(Boolean) field(mqtt, "m_bIsConnectAccessServer") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue((Boolean) field(mqtt, "m_bIsConnectAccessServer"));
        } finally {
            service.destroy();
            PushDispatcher.stop();
            PushBroker.stop();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
