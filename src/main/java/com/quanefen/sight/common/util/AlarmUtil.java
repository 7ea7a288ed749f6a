package com.quanefen.sight.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.notification.ScheduleAlarmNotificationDto;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.service.alarm.AlarmReceiver;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 予定のアラーム（AlarmManager）の登録・解除クラス
 * アラームは t_schedule_alarm_setting の設定ごとに、予定ID を action として登録する
 */
public class AlarmUtil {
    // アラームの Intent タイプ
    public static final String TYPE_SCHEDULE = "schedule";

    /**
     * 保存済みのアラーム設定のうち、これから発火するものを全て登録
     *
     * @param context コンテキスト
     */
    public static void updateAlarm(Context context) {
        // アラームは画面ではなくアプリのものとして登録する
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        List<ScheduleAlarmSetting> settings = ScheduleAlarmSettingMethods.readScheduleAlarmSettings();
        if (settings == null) {
            return;
        }
        for (ScheduleAlarmSetting setting : settings) {
            if (setting.fireDateTime <= now) {
                continue;
            }
            ScheduleAlarmNotificationDto data = createNotificationData(context, setting.sid);
            if (data == null) {
                continue;
            }
            Intent intent = createIntent(context, setting.sid);
            intent.putExtra("SID", setting.sid);
            intent.putExtra("NOTIFICATION_DATA", SerializationUtils.serialize(data));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, setting.fireDateTime, pendingIntent);
        }
    }

    /**
     * 予定のアラームを解除し、残りのアラーム設定を登録し直す
     *
     * @param context コンテキスト
     * @param sid     予定ID
     */
    public static void cancelScheduleAlarm(Context context, String sid) {
        cancelScheduleAlarms(context, Collections.singletonList(sid));
    }

    /**
     * 複数の予定のアラームを解除し、残りのアラーム設定を登録し直す
     *
     * @param context コンテキスト
     * @param sids    予定ID
     */
    public static void cancelScheduleAlarms(Context context, List<String> sids) {
        for (String sid : sids) {
            cancel(context, sid);
        }
        updateAlarm(context);
    }

    /**
     * 保存済みのアラーム設定の全てのアラームを解除
     *
     * @param context コンテキスト
     */
    public static void cancelAllScheduleAlarm(Context context) {
        List<ScheduleAlarmSetting> settings = ScheduleAlarmSettingMethods.readScheduleAlarmSettings();
        if (settings == null) {
            return;
        }
        for (ScheduleAlarmSetting setting : settings) {
            cancel(context, setting.sid);
        }
    }

    private static void cancel(Context context, String sid) {
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, createIntent(context, sid),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private static Intent createIntent(Context context, String sid) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(sid);
        intent.setType(TYPE_SCHEDULE);
        return intent;
    }

    /**
     * キャッシュの予定から通知データを作成
     *
     * @return 通知データ（予定がキャッシュにない場合はnull）
     */
    private static ScheduleAlarmNotificationDto createNotificationData(Context context, String sid) {
        ScheduleListDto.Schedule listSchedule = ScheduleMethods.readListSchedule(sid);
        if (listSchedule != null) {
            return new ScheduleAlarmNotificationDto(listSchedule.title, listSchedule.startTime,
                    listSchedule.endTime, getCategoryImage(context, listSchedule.category), null);
        }
        ScheduleDto.Schedule detailSchedule = ScheduleMethods.readDetailSchedule(sid);
        if (detailSchedule != null) {
            return new ScheduleAlarmNotificationDto(detailSchedule.title, detailSchedule.startTime,
                    detailSchedule.endTime, getCategoryImage(context, detailSchedule.category), null);
        }
        return null;
    }

    private static int getCategoryImage(Context context, int categoryId) {
        for (ScheduleCategory category : DataStorage.getInstance().getScheduleCategories()) {
            if (category.key == categoryId) {
                return ResourceUtil.getAttribute(context, category.image);
            }
        }
        return 0;
    }
}
