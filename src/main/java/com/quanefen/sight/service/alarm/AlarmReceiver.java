/*
 * Turns schedule alarm broadcasts into status-bar notifications. onReceive checks the intent,
 * takes the schedule id and decodes the notification DTO from a byte extra with a class-name
 * filter. It then builds the notification's title, time text, icon and sound from the schedule
 * list cache, the detail cache or the DTO, in that order. handleScheduleNotification picks the tap
 * target from the current activity and whether the app is in the foreground. createNotification
 * posts the notification under the schedule id and, on Nougat and later, adds a summary that lists
 * the other active notifications. Every helper reads the context field, so onReceive must set it
 * first.
 */
package com.quanefen.sight.service.alarm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.SoundKey;
import com.quanefen.sight.common.util.AlarmUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.notification.ScheduleAlarmNotificationDto;
import com.quanefen.sight.view.BaseActivity;
import com.quanefen.sight.view.ScheduleDetailActivity;
import com.quanefen.sight.view.ScheduleListActivity;
import com.quanefen.sight.view.SplashActivity;
import com.quanefen.sight.view.util.ScheduleUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.SerializationException;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Log tag shared by every debug message in this receiver.
     */
    private static String TAG = "ALARM_NTF";
    /**
     * Context of the broadcast being handled; every helper reads it, so it is only valid after
     * onReceive has assigned it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be assigned before any helper runs, because createNotificationData,
        // getCategoryImageResourceId and showNotification all read the field.
        this.context = context;
        // A null activity is read further down as the app having no visible screen.
        Activity activity = SightApplication.getInstance().getCurrentActivity();
        String type = intent.getType();
        String action = intent.getAction();
        // Both are needed: the type selects the handler and the action is the fallback schedule
        // id.
        if (type == null || action == null) {
            Log.d(TAG, "アラーム通知が届いた: Intentが不正");
            return;
        }
        // Broadcasts of any other type are ignored without logging.
        if (type.equals(AlarmUtil.TYPE_SCHEDULE)) {
            String sid = intent.getStringExtra("SID");
            // The "SID" extra wins; the action, known to be non-null here, is used when that extra
            // is missing.
            if (sid == null) sid = intent.getAction();
            // 通知データの取得
            byte[] serializable = intent.getByteArrayExtra("NOTIFICATION_DATA");
            // A missing extra gives null, while undecodable bytes or a filtered class throw
            // SerializationException, which leaves onReceive uncaught.
            ScheduleAlarmNotificationDto data = (ScheduleAlarmNotificationDto) deserializeNotificationData(serializable);
            if (data != null) {
                // The alarm is cancelled only after the notification has been handled, and only
                // when the DTO decoded, so a missing extra leaves the alarm registered.
                Log.d(TAG, "アラーム通知が届いた:" + sid);
                // 通知処理
                handleScheduleNotification(sid, data, activity);
                // キャンセル
                AlarmUtil.cancelScheduleAlarm(context, sid);
            } else {
                Log.d(TAG, "アラーム通知が届いた: ExtraがNull");
            }
        }
    }

    /**
     * 通知データのデシリアライズ（アプリ内のクラスと java.lang のクラスのみ復元する）
     */
    private static Object deserializeNotificationData(byte[] bytes) {
        // A missing byte extra is reported as null rather than as an error.
        if (bytes == null) {
            return null;
        }
        // resolveClass runs for each class descriptor in the stream before that class is loaded,
        // so a stream naming any class outside the allowed prefixes stops with
        // InvalidClassException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAllowedClassName(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Class not allowed for notification data");
                }
                return super.resolveClass(desc);
            }
        }) {
            // Nested objects also go through resolveClass, so the filter covers the whole object
            // graph and not just the root.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Checked failures are rethrown unchecked; callers here do not catch them.
            throw new SerializationException(e);
        }
    }

    /**
     * Accepts names as ObjectStreamClass reports them; array names use descriptor form. For
     * example, "[[I" gives dims 2 with one character left and is accepted, while
     * "[Ljava.lang.String;" is stripped to "java.lang.String" and checked by prefix.
     */
    private static boolean isAllowedClassName(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') dims++;
        if (dims > 0) {
            // Exactly one character after the brackets means a primitive element type code, which
            // is accepted without a prefix check.
            if (dims == name.length() - 1) return true;
            // An object array must be written as L...; and anything else is rejected.
            if (name.charAt(dims) != 'L' || !name.endsWith(";")) return false;
            name = name.substring(dims + 1, name.length() - 1);
        }
        // The same prefix rule is applied to plain class names and to unwrapped array element
        // types.
        return name.startsWith("java.lang.") || name.startsWith("com.quanefen.sight.");
    }

    /**
     * スケジュール系の通知表示
     */
    private void handleScheduleNotification(String sid, final ScheduleAlarmNotificationDto notificationDto, Activity currentActivity) {
        // Stays null when sid is missing, so no notification is shown.
        NotificationData data = null;
        if (sid != null) {
            data = createNotificationData(sid, notificationDto);
        } else {
            // スケジュールIDがnullの場合は不正
            Log.d(TAG, "スケジュールIDが存在しない");
        }
        if (data == null) {
            // 通知データがnullの場合、表示しない
            return;
        }

        // With no current activity, a tap opens the splash screen in a fresh task, clearing any
        // old one.
        if (currentActivity == null) {
            Log.d(TAG, "アプリが起動していないため、スケジュール系の通知を表示。sid : " + sid);
            Intent nextIntent = new Intent(context, SplashActivity.class);
            nextIntent.setAction(Intent.ACTION_MAIN);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(context,
                    getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
            createNotification(data, pending, sid, true);
        } else if (currentActivity instanceof ScheduleListActivity) {
            // 一覧画面表示中の場合、一覧画面を更新
            ((ScheduleListActivity)currentActivity).updateScheduleListOnPush(null);
            // The list screen has already been refreshed in place; a tap opens the detail screen
            // for this schedule.
            Intent nextIntent = new Intent(context, ScheduleDetailActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nextIntent.putExtra("SID", sid);
            PendingIntent pending = PendingIntent.getActivity(context,
                    getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
            createNotification(data, pending, sid, false);
        } else if (currentActivity instanceof ScheduleDetailActivity) {
            // 詳細画面表示中の場合、表示中の場合更新

            if (isAppOnForeground(context)) {
                // 対象スケジュールの詳細画面を表示していれば、その画面を更新
                // 対象スケジュールの詳細画面を表示していなければ、詳細画面を表示
                ScheduleDetailActivity activity = (ScheduleDetailActivity) currentActivity;
                // The detail screen already shows this schedule, so it is refreshed and the tap
                // intent names no target component.
                if (sid.equals(activity.sid)) {
                    activity.updateScheduleOnPush(null);
                    PendingIntent pending;
                    Intent nextIntent = new Intent();
                    pending = PendingIntent.getActivity(context,
                            getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
                    createNotification(data, pending, sid, false);
                } else {
                    // Another schedule is on screen, so a tap opens the detail screen for the
                    // alarmed one.
                    Log.d(TAG, "対象スケジュールで、スケジュール系の通知を表示。sid : " + sid);
                    Intent nextIntent = new Intent(context, ScheduleDetailActivity.class);
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    nextIntent.putExtra("SID", sid);
                    PendingIntent pending = PendingIntent.getActivity(context,
                            getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
                    createNotification(data, pending, sid, false);
                }
            } else {
                // In the background, a tap uses the launcher intent with RESET_TASK_IF_NEEDED so
                // the existing task is brought forward.
                Log.d(TAG, "アプリがバックグラウンドで、スケジュール系の通知を表示。sid : " + sid);
                // バックグランドなら画面遷移を以下のようにする
                // 表示中のActivityを再生成しない
                Intent nextIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Without a launcher intent, nothing is posted, though onReceive still cancels the
                // alarm.
                if (nextIntent == null) return;
                // Clears the package set on the launcher intent, leaving only its component and
                // flags in the intent.
                nextIntent.setPackage(null);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pending = PendingIntent.getActivity(context,
                        getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
                createNotification(data, pending, sid, true);
            }
        } else {
            Log.d(TAG, "スケジュール系の通知を表示。sid : " + sid);
            PendingIntent pending;
            // Precondition: every other current activity extends BaseActivity, otherwise this cast
            // throws. Its handleNotifications flag decides between opening the detail screen and
            // the launcher intent.
            if (((BaseActivity)currentActivity).handleNotifications) {
                Intent nextIntent = new Intent(context, ScheduleDetailActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextIntent.putExtra("SID", sid);
                pending = PendingIntent.getActivity(context,
                        getRequestCode(), nextIntent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                // ハンドリングしないActivityであれば、起動用Intentでアプリを表示
                Intent retryIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Falls back to an intent with no target when the package has no launcher intent.
                if (retryIntent == null){
                    pending = PendingIntent.getActivity(context,
                            getRequestCode(), new Intent(), PendingIntent.FLAG_ONE_SHOT);
                }
                else {
                    retryIntent.setPackage(null);
                    retryIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    pending = PendingIntent.getActivity(context,
                            getRequestCode(), retryIntent, PendingIntent.FLAG_ONE_SHOT);
                }
            }
            createNotification(data, pending, sid, false);
        }
    }

    /**
     * 通知データの作成
     * @param sid スケジュールID
     * @param notificationDto 通知に指定されたデータ
     */
    private NotificationData createNotificationData(String sid, final ScheduleAlarmNotificationDto notificationDto) {

        // タイトルと時間
        String title;
        long stime;
        long etime;
        // The cache paths get the icon through a category lookup, which can give 0; the DTO path
        // uses the DTO's value directly.
        int iconResId;
        {
            // スケジュールIDからデータ取得
            ScheduleListDto.Schedule scheduleList = ScheduleMethods.readListSchedule(sid);
            // List cache first, then detail cache, then the DTO carried by the alarm. The DTO is
            // always non-null here because onReceive checks it, and it also supplies the sound,
            // defaulting to "se_notification_01" when unset.
            if (scheduleList != null) {
                title = scheduleList.title;
                stime = scheduleList.startTime;
                etime = scheduleList.endTime;
                iconResId = getCategoryImageResourceId(scheduleList.category);
                Log.d(TAG, "スケジュール一覧キャッシュからデータ取得完了:" + sid);
            } else {
                ScheduleDto.Schedule scheduleDetail = ScheduleMethods.readDetailSchedule(sid);
                if (scheduleDetail != null) {
                    title = scheduleDetail.title;
                    stime = scheduleDetail.startTime;
                    etime = scheduleDetail.endTime;
                    iconResId = getCategoryImageResourceId(scheduleDetail.category);
                    Log.d(TAG, "スケジュール詳細キャッシュからデータ取得:" + sid);
                } else {
                    // 通知データからデータ取得
                    title = notificationDto.title;
                    stime = notificationDto.startTime;
                    etime = notificationDto.endTime;
                    iconResId = notificationDto.iconImage;
                    Log.d(TAG, "スケジュールデータ取得失敗:" + sid);
                }
            }
        }

        // データを返す
        return new NotificationData(title, ScheduleUtil.buildTimeText(context, stime, etime), iconResId,
                notificationDto.sound != null ? notificationDto.sound : "se_notification_01");
    }

    /**
     * カテゴリに対応する画像のリソースIDの取得
     */
    private int getCategoryImageResourceId(final int categoryId) {
        // Linear search for the first category whose key matches; null when none does.
        ScheduleCategory category = IterableUtils.find(DataStorage.getInstance().getScheduleCategories(), new Predicate<ScheduleCategory>() {
            @Override
            public boolean evaluate(ScheduleCategory object) {
                return object.key == categoryId;
            }
        });
        // The context is given the application theme before category.image is resolved through
        // ResourceUtil.getAttribute with that same context.
        context.setTheme(context.getApplicationInfo().theme);
        // An unknown category gives resource id 0.
        return category != null ? ResourceUtil.getAttribute(context, category.image) : 0;
    }

    /**
     * NotificationChannelオブジェクトの生成
     */
    private void createNotificationChannel(){
        // Android Oreo 以上は、NotificationChannelが存在しない場合は作成する
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            // The channel id "com.cyriria.quanefen" is also passed to both notification builders
            // and used as the summary notification's tag.
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // チャンネルIDでチャンネルがすでに存在しているかをチェック
            if(manager.getNotificationChannel("com.cyriria.quanefen") != null)
                return;

            // 存在しない場合は、NotificationChannelを生成
            NotificationChannel channel = new NotificationChannel(
                    "com.cyriria.quanefen",
                    context.getString(R.string.LANG_appname_full),
                    NotificationManager.IMPORTANCE_HIGH
            );
            // ユーザに通知
            channel.enableLights(true);
            // Because the method returns early when the channel exists, changes to these settings
            // only reach devices where the channel has not been created yet.
            channel.enableVibration(true);
            AudioAttributes attributesBuilder = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // On Oreo and later, the channel sound set here applies to notifications on this
            // channel; the per-notification sound in showNotification is the one used below Oreo.
            channel.setSound(Uri.parse("android.resource://"+ context.getPackageName() + "/" + SoundKey.RECEIPT_SOUND_NOTIFICATION_ID), attributesBuilder);
            // NotificationManagerに作成したNotificationChannelを設定
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the new notification and, when other notifications from this app are showing, replaces
     * the group summary. The forceDisplay argument is not read.
     */
    private void createNotification(
            NotificationData data, PendingIntent intent, String tag, boolean forceDisplay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Makes sure the channel exists before anything is posted on Nougat and later.
            createNotificationChannel();
            // 表示中の他の通知を集める
            List<StatusBarNotification> statusBarNotificationList = new ArrayList<>();
            for (StatusBarNotification statusBarNotification: notificationManager.getActiveNotifications()) {
                // Skips the notification for this same schedule, which is about to be replaced,
                // and the summary itself.
                if (!tag.equals(statusBarNotification.getTag()) && !statusBarNotification.getTag().equals("com.cyriria.quanefen"))
                    statusBarNotificationList.add(statusBarNotification);
            }
            // 通知が1件以上ついていればInboxStyleでグループ通知を作成・表示
            if (statusBarNotificationList.size() >= 1) {
                // 新着の通知を追加
                showNotification(data, intent, tag);
                // 他の通知をグループ通知に置き換える
                NotificationCompat.InboxStyle inboxNotificationStyle = new NotificationCompat.InboxStyle();
                // Re-queried after showNotification; the new notification carries this tag and is
                // skipped, so the summary lists only the other schedules.
                for (StatusBarNotification statusBarNotification: notificationManager.getActiveNotifications()) {
                    if (!tag.equals(statusBarNotification.getTag()) && !statusBarNotification.getTag().equals("com.cyriria.quanefen")) {
                        // Missing title or text extras fall back to empty strings, so each line is
                        // at least " ".
                        String title = statusBarNotification.getNotification().extras.getCharSequence(NotificationCompat.EXTRA_TITLE, "").toString();
                        SpannableStringBuilder titleSpan = new SpannableStringBuilder(title);
                        titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String detail = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
                        inboxNotificationStyle.addLine(titleSpan + " " +  detail);
                    }
                }
                BitmapFactory.decodeResource(context.getResources(), data.iconResId);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
                        .setSmallIcon(R.mipmap.ic)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setContentTitle(context.getString(R.string.LANG_appname_full))
                        .setContentText("")
                        .setStyle(inboxNotificationStyle)
                        .setGroup("cn")
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setAutoCancel(true);
                // The fixed tag and id 1 mean each post replaces the single summary.
                // GROUP_ALERT_CHILDREN lets the child notifications, not the summary, make the
                // alert.
                notificationManager.notify("com.cyriria.quanefen", 1, notificationBuilder.build());
            } else {
                // 他に通知がない場合は新着の通知のみを表示
                showNotification(data, intent, tag);
            }
        } else {
            // Android Nougat より前は新着の通知のみを表示
            showNotification(data, intent, tag);
        }
    }

    /**
     * Builds and posts one schedule notification on the shared channel and in group "cn".
     */
    private void showNotification(NotificationData data, PendingIntent intent, String tag) {
        // Icon id 0 from an unknown category is passed straight to decodeResource.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), data.iconResId);
        // Builds an android.resource URI from the package name and the raw resource found for
        // data.sound.
        String soundUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/" + ResourceUtil.getResource("raw", data.sound);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
                .setSmallIcon(R.mipmap.ic)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(data.title)
                .setContentText(data.body)
                .setLargeIcon(largeIcon)
                .setSound(Uri.parse(soundUri))
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setGroup("cn")
                .setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : Notification.PRIORITY_HIGH);
        // Notificationを作成
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag is the schedule id and the id is always 1, so a second alarm for the same schedule
        // replaces its earlier notification instead of stacking.
        notificationManager.notify(tag, 1, notificationBuilder.build());
    }

    /**
     * Values for one notification. body is the time-range text from ScheduleUtil.buildTimeText,
     * and sound is a raw resource name.
     */
    private class NotificationData {
        private String title;
        private String body;
        private int iconResId;
        private String sound;
        private NotificationData(String title, String body, int iconResId, String sound) {
            this.title = title;
            this.body = body;
            this.iconResId = iconResId;
            this.sound = sound;
        }
    }

    /**
     * アプリがフォアグランドかバックグランドかチェック
     */
    private boolean isAppOnForeground(Context context) {
        // A missing service or process list both count as not in the foreground.
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) return false;
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly after the package and marked IMPORTANCE_FOREGROUND
                // counts, so a process whose name adds a suffix is not matched.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * PendingIntentのリクエストコードを生成
     */
    private int getRequestCode() {
        // Keeps the low 28 bits of the current milliseconds, so codes lie in 0..268435455 and are
        // never negative. The value wraps about every 74.6 hours, and two calls in the same
        // millisecond get the same code.
        return (int)(System.currentTimeMillis() & 0xFFFFFFF);
    }
}
