/*
 * Forwards its own creation and each new intent to a listener kept in a static field, so the
 * handling code sits outside the activity. The listener must be set with setWXPayListener before
 * launch for onCreate to reach it. Unlike the entry activity, destroying this one leaves the
 * listener set until destroyWXPayListener clears it.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmera.gameplus.utils.log.Log;

public class GHomeWXPayActivity extends Activity {
    private static final String TAG = "GHomeWXPayActivity";

    private static GHomeActivityListener listener = null;

    public static void setWXPayListener(GHomeActivityListener activityListener) {
        listener = activityListener;
        Log.debug(TAG, "GHomeWXPayActivity setWXPayListener");
    }
    public static void destroyWXPayListener() {
        if (listener != null) {
            listener = null;
        }
        Log.debug(TAG, "GHomeWXPayActivity destroyWXPayListener");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "GHomeWXPayActivity onCreate listener=" + listener);
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.debug(TAG, "GHomeWXPayActivity onNewIntent");
        if (listener != null) {
            listener.onNewIntent(intent,this);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener survives here, so a later instance of this activity reaches it without
        // registering again.
        super.onDestroy();
        Log.debug(TAG, "GHomeWXPayActivity onDestroy");
    }

}
