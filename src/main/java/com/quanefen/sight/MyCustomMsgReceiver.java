/*
 * Receives custom push messages and only logs the message id and extra that the base receiver's
 * helpers read from the intent.
 */
package com.quanefen.sight;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralbelio.pushnotificationservice.GPushCustomMsgReceiver;

public class MyCustomMsgReceiver extends GPushCustomMsgReceiver {
    private static String TAG = "MyCustomMsgReceiver";

    @Override
    public void onCustomMsgArrived(Context context, Intent data) {
        // Nothing is delivered or stored, so the message's only effect is this log line.
        int msgid = getMsgId(data);
        String msgextra = getMsgExtra(data);
        Log.i(TAG, "custom msg arrived, the msg extra is:" + msgextra + " the msg id is:" + String.valueOf(msgid));
    }
}
