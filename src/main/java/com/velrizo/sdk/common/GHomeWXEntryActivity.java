/*
 * Forwards its own creation and each new intent to a listener kept in a static field, so the
 * handling code lives outside the activity. A listener set through setWXEntryListener before
 * launch receives onCreate with this activity; without one, both events are only logged. The
 * listener reference is dropped when the activity is destroyed.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmera.gameplus.utils.log.Log;

public class GHomeWXEntryActivity extends Activity {
    private static final String TAG = "GHomeWXEntryActivity";
    private static GHomeActivityListener listener = null;
    public static void setWXEntryListener(GHomeActivityListener activityListener) {
        // Replaces any earlier listener; the field is static and shared by every instance of this
        // activity.
        listener = activityListener;
        Log.debug(TAG, "GHomeWXEntryActivity setWXEntryListener");
    }
    public static void destroyWXEntryListener() {
        if (listener != null) {
            listener = null;
        }
        Log.debug(TAG, "GHomeWXEntryActivity destroyWXEntryListener");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "GHomeWXEntryActivity onCreate listener=" + listener);
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.debug(TAG, "GHomeWXEntryActivity onNewIntent");
        if (listener != null) {
            listener.onNewIntent(intent,this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "GHomeWXEntryActivity onDestroy");
        if (listener != null) {
            listener = null;
        }
    }
}
