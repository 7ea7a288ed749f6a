// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): a BroadcastReceiver that hands
// what the intent carries to the callbacks. Extra "key_message" (a MiPushMessage) goes to the pass-through,
// arrived or clicked callback; extra "key_command" (a MiPushCommandMessage) goes to onCommandResult, and a
// register command also to onReceiveRegisterResult (a successful one keeps its reg id).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (message != null) {
            if (message.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, message);
            } else if (message.isArrivedMessage()) {
                onNotificationMessageArrived(context, message);
            } else {
                onNotificationMessageClicked(context, message);
            }
        }
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
        if (command != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
