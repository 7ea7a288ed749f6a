// Stand-in for Huawei HMS push (com.huawei.hms.push, not served): a Service that hands each intent it is
// started with (action com.huawei.push.action.MESSAGING_EVENT) to the callbacks, chosen by the extra
// "message_type": "new_token" (extra "device_token"), "received_message" (the extras as a RemoteMessage),
// "sent_message" (extra "message_id"), "send_error" (extras "message_id", "error", "error_message").
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String type = extras.getString("message_type");
            if ("new_token".equals(type)) {
                onNewToken(extras.getString("device_token"));
            } else if ("received_message".equals(type)) {
                onMessageReceived(new RemoteMessage(extras));
            } else if ("sent_message".equals(type)) {
                onMessageSent(extras.getString("message_id"));
            } else if ("send_error".equals(type)) {
                onSendError(extras.getString("message_id"),
                        new SendException(extras.getInt("error"), extras.getString("error_message")));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
