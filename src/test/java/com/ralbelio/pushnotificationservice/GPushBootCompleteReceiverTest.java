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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

        // the service takes the registration: the app is among its registered apps
        ServiceController<GPushService> service = Robolectric.buildService(GPushService.class, started).create()
                .startCommand(0, 1);
        try {
            Field apps = GPushService.class.getDeclaredField("m_contextPushInfoMgr");
            apps.setAccessible(true);
            GPushContextInfo registered = ((GPushContextPushInfoMgr) apps.get(service.get()))
                    .getContextInfo(app.getPackageName());
            assertNotNull(registered);
            assertEquals(ConfigUtil.getProperty("gplus.appid"), registered.m_strAppID);
        } finally {
            service.destroy();
        }
    }
}
