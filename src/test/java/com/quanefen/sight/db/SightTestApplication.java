package com.quanefen.sight.db;

import com.quanefen.sight.SightApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's SightApplication for Robolectric, which makes one application per test in the same JVM:
 * SightApplication.onCreate sets Picasso's process-wide singleton, which may be set only once, so it is
 * let go before and after each test.
 */
public class SightTestApplication extends SightApplication {

    @Override
    public void onCreate() {
        releasePicasso();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releasePicasso();
    }

    private static void releasePicasso() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
