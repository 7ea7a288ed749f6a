/*
 * Sends SMS either directly through SmsManager, with sent and delivered broadcasts for a receiver
 * to observe, or by opening the system messaging screen prefilled for the user, and reports
 * whether the SIM is ready.
 */
package com.galmera.gameplus.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class PhoneSendMessageUtil {
    /**
     * 0 means usable and 1 not, so callers must compare with these constants rather than treat the
     * result as a boolean.
     */
    public final static int PHONE_TYPE_YES = 0;//   代表可以用
    public final static int PHONE_TYPE_NONE = 1;//不可用的

    public final static String SENT_SMS_ACTION = "SENT_SMS_ACTION";//发送成功
    public final static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";//送达成功

    /**
     * 手机发送信息
     */
    public static void sendSimMessage(Context c, String smsCenter, String smsMsg){
        //获取SmsManager
        SmsManager smsManager = SmsManager.getDefault();
        // The two actions differ, so the two PendingIntents stay distinct even though both use
        // request code 0; one fires when sending completes and the other on a delivery report.
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        //sentPI传递参数,但不是发送出去的真正信息,      通过你的mess来控制
        PendingIntent sentPI = PendingIntent.getBroadcast(c, 0, sentIntent, 0);
        //deliveryIntent信息送达后相应的处理，主要针对用户的receiver
        Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
        //deliverPI传递参数,但不是发送出去的真正信息,      通过你的mess来控制
        PendingIntent deliveryPI = PendingIntent.getBroadcast(c, 0, deliveryIntent, 0);
        System.out.println("smsCenter==    "+ smsCenter);

        // smsCenter is passed as the destination address; the null second argument selects the
        // default service center.
        smsManager.sendTextMessage(smsCenter, null, smsMsg, sentPI, deliveryPI);

    }
    /**
     * 调起系统短信界面发送信息
     */
    public static void getSystemSendMsg(Context context, String phone, String message){
        // The smsto: URI and sms_body extra open the messaging app with number and text filled in,
        // leaving the actual send to the user.
        Uri sendTo = Uri.parse("smsto:" + phone);
        Intent shortMsgIntent = new Intent(Intent.ACTION_SENDTO,
                sendTo);
        //此处的value就是要信息内容
        shortMsgIntent.putExtra("sms_body", message);
        context.startActivity(shortMsgIntent);
        }



    /**
     * 短信状态的逻辑判断
     */
    public static int checkgPhoneType(Activity activity) {
        //检查sim是否就绪
        TelephonyManager tempmanager = null;
        try {
            System.out.println("TelephonyManager getservice");
            tempmanager =
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            //获取sim卡状态
            int mTempcode =
                    Integer.valueOf(tempmanager.getSimState());
            // Any state other than SIM_STATE_READY, such as absent or PIN-locked, yields
            // PHONE_TYPE_NONE, as does an exception during the lookup.
            if (TelephonyManager.SIM_STATE_READY != mTempcode) {
                return PHONE_TYPE_NONE;
            } else {
                return PHONE_TYPE_YES;
            }

        } catch (Exception e) {
            System.out.println("TelephonyManager getservice exception");
        }
        return PHONE_TYPE_NONE;

    }
}
