package com.ralbelio.pushnotificationservice;

import android.app.Application;
import android.content.Intent;

import com.quanefen.sight.db.SightTestApplication;
import com.quanefen.sight.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SightTestApplication.class)
public class GPushBootCompleteReceiverTest {

    @Test
    public void bootCompletedStartsThePushServiceForTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPushService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        assertEquals(app.getPackageName(), started.getStringExtra(GPushService.INTENT_PARAM_PACKAGE_NAME));
        assertEquals(SplashActivity.class.getName(), started.getStringExtra(GPushService.INTENT_PARAM_CLASS_NAME));
    }
}
