// Stand-in for the Meizu (Flyme) push SDK (com.meizu.cloud.pushsdk, not served): a BroadcastReceiver that
// hands what the intent carries to the callbacks, chosen by the extra "method":
// "message" (extra "message"), "notification_arrived" / "notification_clicked" / "notification_deleted"
// (extras "title", "content", "extra"), "register_status" (extras "code", "message", "push_id"; a "200" keeps
// the push id). Any other intent goes to onMessage(context, intent).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String extra = intent.getStringExtra("extra");
        if ("message".equals(method)) {
            onMessage(context, intent.getStringExtra("message"));
        } else if ("notification_arrived".equals(method)) {
            onNotificationArrived(context, title, content, extra);
        } else if ("notification_clicked".equals(method)) {
            onNotificationClicked(context, title, content, extra);
        } else if ("notification_deleted".equals(method)) {
            onNotificationDeleted(context, title, content, extra);
        } else if ("register_status".equals(method)) {
            RegisterStatus status = new RegisterStatus(intent.getStringExtra("code"),
                    intent.getStringExtra("message"), intent.getStringExtra("push_id"));
            if ("200".equals(status.code)) {
                PushManager.setPushId(context, status.pushId);
            }
            onRegisterStatus(context, status);
        } else {
            onMessage(context, intent);
        }
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public void onRegisterStatus(Context context, RegisterStatus status) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }

    public void onNotificationArrived(Context context, String title, String content, String extra) {
    }

    public void onNotificationClicked(Context context, String title, String content, String extra) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String extra) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus status) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus status) {
    }

    public void onPushStatus(Context context, PushSwitchStatus status) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }
}
