/*
 * Receives Huawei HMS push callbacks. A new non-empty token is reported to GPushInterface. Each
 * data message is parsed by the shared vendor handler into an id and contents, packed into a
 * Bundle, and handed to a separate service as an explicit Intent. Send results are only logged.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

/**
 * HMS推送消息接收服务
 */
public class GPushHmsMessageService extends HmsMessageService {
    private static final String TAG = "GPushHmsMessageService";

    @Override
    public void onNewToken(String token) {
        GPushBaseUtility.doPushServiceLogger("Hms onNewToken: " + token);
        if (!TextUtils.isEmpty(token)) {
            GPushInterface.receivedHuaweiPushDeviceToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // 判断消息是否为空
        Log.i(TAG, "onMessageReceived is called");
        // A null message is logged and dropped before any parsing.
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        // 获取消息内容
        message.getNotification();
        String data = message.getData();
        GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg passThroughMsg =
                GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(data);
        GPushBaseUtility.doPushServiceLogger("received huawei push transparent transmission msg: " + data);
        Bundle bundle = new Bundle();
        // These keys match the ones notifyMessage reads back, so the id and contents come through
        // the Bundle intact.
        bundle.putInt(GPushInterface.GPUSH_MSG_ID_PARAM, passThroughMsg.m_nMsgID);
        bundle.putString(GPushInterface.GPUSH_USER_DATA_PARAM, passThroughMsg.m_strMsgContents);

        notifyMessage("transparent_transmission_msg", "msg_received", bundle);
    }

    @Override
    public void onMessageSent(String msgId) {
        // 云侧消息发送。
        Log.i(TAG, "onMessageSent called, Message id:" + msgId);
    }

    /**
     * Logging the error code requires the exception to be a SendException, because the cast is
     * unchecked.
     */
    @Override
    public void onSendError(String msgId, Exception exception) {
        // 消息发送失败
        Log.i(TAG, "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
    }

    private void notifyMessage(String msgType, String msgState, Bundle bundle) {
        // The context comes from GPushInterface, not from this service, so nothing is sent until
        // that context has been set; a null bundle also stops the hand-off.
        Context context = GPushInterface.getContext();
        if (bundle == null || context == null) {
            return;
        }
        // Failures while building or starting the service are caught and logged here instead of
        // reaching the HMS callback.
        try {

            Intent intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
            intent.setPackage(GPushInterface.getPushServicePackageName(context));
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("msg_state", msgState);
            intent.putExtra("msg_type", msgType);
            //obtain msg id
            int nMsgId = bundle.getInt(GPushInterface.GPUSH_MSG_ID_PARAM);
            intent.putExtra("msg_extra", bundle.getString(GPushInterface.GPUSH_USER_DATA_PARAM));
            intent.putExtra("msg_id", nMsgId);
            intent.putExtra("msg_source", "from_huawei_push");
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
