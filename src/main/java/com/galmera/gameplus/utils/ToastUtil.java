/*
 * Shows toasts from any thread by posting to the main looper and reusing one shared Toast. A new
 * message replaces the text of the one on screen instead of queuing another.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static final Object synObj = new Object();


    public static void showMessage(final Context context, final String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String msg, final int len) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast != null) {
                        toast.setText(msg);
                        toast.setDuration(len);
                        toast.show();
                    } else {
                        // The first caller's context creates the shared toast, and later calls
                        // keep using it.
                        toast = Toast.makeText(context, msg, len);
                        toast.show();
                    }
                }
            }
        });
    }

    public static void showAlertMessage(Activity activity, String message) {
        // Messages under 10 characters, such as "Saved" at 5, get the short duration; longer ones
        // get the long duration.
        if (message.length() < 10) {
            showMessage(activity, message);
        } else {
            showMessage(activity, message, Toast.LENGTH_LONG);
        }
    }
}
