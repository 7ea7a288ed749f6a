/*
 * Receives Flyme push callbacks and hands each delivered, clicked or removed message to a separate
 * service as an explicit Intent. Pass-through messages and the three notification events all go
 * through notifyMessage, which tags the Intent with type, state and source and pulls a message id
 * from the extra data. Notification extras are parsed as a flat JSON object, and pass-through ones
 * by the shared vendor handler. A successful registration reports the push id to GPushInterface;
 * the other status callbacks do nothing.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：Flyme推送消息接收类
 */
public class GPushFlymePushMsgReceiver extends MzPushMessageReceiver {
    /**
     * @param context 应用上下文
     * @param message 透传信息
     *                设备接收到消息时触发
     */
    @Override
    public void onMessage(Context context, String message) {
        GPushBaseUtility.doPushServiceLogger("flyme push transparent transmission msg is received, the msg contents is: " + message);
        notifyMessage(context, "transparent_transmission_msg", "msg_received", message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {

        // Forwards the whole extras Bundle in its toString form rather than a single extra, so
        // that text is what the pass-through parser receives.
        String msg = intent.getExtras().toString();
        GPushBaseUtility.doPushServiceLogger("flyme os 3 push transparent transmission msg is received, the msg contents is: " + msg);
        notifyMessage(context, "transparent_transmission_msg", "msg_received", msg);
    }

    /**
     * @param context 应用上下文
     * @param status  注册状态：RegisterStatus
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // Only a status code of "200" counts as success; on any other code no push id is fetched
        // or reported.
        if (status.code.equalsIgnoreCase("200")) {
            String pushId = PushManager.getPushId(context);
            GPushInterface.recievedFlymePushRegisterResult(pushId);
            GPushBaseUtility.doPushServiceLogger("reveived flyme push register result, the push id is: " + pushId);
        }
    }

    /**
     * 解注册状态返回
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
    }


    /**
     * @param context 应用上下文
     * @param pushId  设备在云推送平台中的标识
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
    }

    /**
     * @param context 应用上下文
     * @param success 反注册结果
     */
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
    }

    /**
     * @param context
     * @param title   标题
     * @param content 内容
     * @param extra   附加数据 也可以把json序列化为字符串的形式
     *                通知栏消息到达时触发
     */
    @Override
    public void onNotificationArrived(Context context, String title, String content, String extra) {
        GPushBaseUtility.doPushServiceLogger("flyme push notification msg is received, the msg title is: " + title + ", the msg contents is: " + content + ", the msg user data is: " + extra);
        // Notification events pass only the extra string on; title and content go to the log
        // alone.
        notifyMessage(context, "notification_msg", "msg_received", extra);
    }

    /**
     * @param context
     * @param title   标题
     * @param content 内容
     * @param extra   附加数据 也可以把json序列化为字符串的形式
     *                通知栏消息点击时触发
     */
    @Override
    public void onNotificationClicked(Context context, String title, String content, String extra) {
        GPushBaseUtility.doPushServiceLogger("flyme push notification msg is clicked, the msg title is: " + title + ", the msg contents is: " + content + ", the msg user data is: " + extra);
        // The state differs per event (msg_received, msg_clicked, msg_removed), so the receiving
        // service tells the three notification events apart by msg_state.
        notifyMessage(context, "notification_msg", "msg_clicked", extra);
    }

    /**
     * @param context
     * @param title   标题
     * @param content 内容
     * @param extra   附加数据 也可以把json序列化为字符串的形式
     *                通知栏消息删除时触发
     */
    @Override
    public void onNotificationDeleted(Context context, String title, String content, String extra) {
        GPushBaseUtility.doPushServiceLogger("flyme push notification msg is deleted, the msg title is: " + title + ", the msg contents is: " + content + ", the msg user data is: " + extra);
        notifyMessage(context, "notification_msg", "msg_removed", extra);
    }

    /**
     * set, unset alias callback
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subStatus) {

    }

    /**
     * set, unset tags callback
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subStatus) {

    }

    /**
     * @param sPushSwitchStatus 推送开关的状态
     *                          查询push状态回调接口
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus sPushSwitchStatus) {

    }

    /**
     * 重写该方法 可以自定义通知栏展示
     * @param builder
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    /**
     * Builds an Intent for the action below, aimed at the package GPushInterface names, and starts
     * it as a service; without a context nothing is sent.
     */
    private void notifyMessage(Context context, String msgType, String msgState, String extra) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
        intent.setPackage(GPushInterface.getPushServicePackageName(context));
        intent.putExtra("package_name", context.getPackageName());
        // Stays -1 when the extra carries no usable id, and is only put on the Intent when extra
        // is non-empty.
        int nMsgId = -1;
        intent.putExtra("msg_state", msgState);
        intent.putExtra("msg_type", msgType);
        // With a null or empty extra the Intent carries neither msg_extra nor msg_id, only package
        // name, type, state and source.
        if (extra != null && !TextUtils.isEmpty(extra)) {
            if (msgType.equalsIgnoreCase("notification_msg")) {
                Map<String, String> mapData = parseNotificationMsgExtras(extra);
                if (mapData != null && !mapData.isEmpty()) {
                    String strMsgId = mapData.get(GPushInterface.GPUSH_MSG_ID_PARAM);
                    if (strMsgId != null && !TextUtils.isEmpty(strMsgId)) {
                        // The id value must be a decimal integer string; for example an entry of
                        // "42" under GPUSH_MSG_ID_PARAM yields 42.
                        nMsgId = Integer.parseInt(strMsgId);
                    }
                }
                // The whole parsed map, possibly empty, travels as a Serializable extra; the cast
                // holds because the map is a HashMap.
                intent.putExtra("msg_extra", (Serializable) mapData);
            } else {
                // Any other message type is treated as pass-through: the shared parser splits id
                // and contents, and only the contents go into msg_extra.
                GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg passThroughMsg = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(extra);
                nMsgId = passThroughMsg.m_nMsgID;
                intent.putExtra("msg_extra", passThroughMsg.m_strMsgContents);
            }
            GPushBaseUtility.doPushServiceLogger("flyme push notify message, the gpush msg id is: " + String.valueOf(nMsgId));
            intent.putExtra("msg_id", nMsgId);
        }
        // The source tag lets the receiving service tell this vendor's messages from the Huawei
        // ones.
        intent.putExtra("msg_source", "from_meizu_push");

        context.startService(intent);
    }

    /**
     * Turns a flat JSON object string into a map from key to string, storing each value through
     * getString. Returns an empty map, never null, for null, empty or malformed input; a
     * JSONException is printed, and any keys read before it stay in the map.
     */
    private Map<String, String> parseNotificationMsgExtras(String extras) {

        Map<String, String> mapData;
        mapData = new HashMap<>();
        if (extras != null && !TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                Iterator<String> keyIter = json.keys();
                String key;
                String value;
                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    value = json.getString(key);
                    mapData.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mapData;
    }
}
