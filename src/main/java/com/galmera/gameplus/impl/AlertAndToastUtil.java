/*
 * Shows a message to the user on the UI thread, either as an alert dialog or as a toast. One
 * dialog is kept and reused while requests come from the same activity.
 */
package com.galmera.gameplus.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

public class AlertAndToastUtil {

    private final static String TAG="AlertAndToastUtil";

    /**
     * The dialog and its owning activity are shared static state, changed only on the main thread
     * and under synObj.
     */
    private static Handler handler=new Handler(Looper.getMainLooper());
    private static AlertDialog dialog=null;
    private static Activity dialogActivity=null;

    private static Object synObj=new Object();

    /**
     * Type 1 shows a dialog and type 2 shows a toast; any other type shows nothing.
     */
    public static void showMessage(final Activity act,final String errorMsg,final int type){

        Log.debug(TAG, "showMessage " +type);


        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

        // type 1: dialog, type 2: toast
        if (type == 1) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synObj) {
                        // The dialog is reused only for the same activity, because a dialog
                        // belongs to the window of the activity that built it.
                        if (dialog != null && dialogActivity == act) {
                            dialog.setMessage(errorMsg);
                        } else {
                            dialog = new AlertDialog.Builder(act)
                                    .setMessage(errorMsg)
                                    .setPositiveButton("OK", null)
                                    .show();
                            dialogActivity = act;
                        }

                        // Shows the reused dialog again in case OK has dismissed it.
                        dialog.show();
                    }
                }
            });

        } else if (type == 2) {

            ToastUtil.showMessage(act,errorMsg);
        }

            }
        });
    }
}
