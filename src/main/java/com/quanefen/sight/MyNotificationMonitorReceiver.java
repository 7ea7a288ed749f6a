/*
 * Receives push callbacks from the notification library and turns each payload's extra map into
 * either an in-app screen refresh or a system notification. The received and clicked callbacks
 * share one dispatch: a payload with rid goes to the chat handler, otherwise one with sid goes to
 * the schedule handler, otherwise one with a title goes to the news handler. Each handler first
 * stores badge counts or a news record, then picks a target from the activity SightApplication
 * reports as current and from whether the app process is in the foreground. It either refreshes
 * the visible screen, or wraps a launch intent in a one-shot PendingIntent and hands it to
 * createNotification or createNewsNotification. From Android N these post the notification, tagged
 * by its id, in a shared group and add an inbox summary of the app's other tagged notifications.
 */
package com.quanefen.sight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.quanefen.sight.common.SoundKey;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.NewsNotificationMethod;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.view.BaseActivity;
import com.quanefen.sight.view.ChatRoomActivity;
import com.quanefen.sight.view.ChatRoomListActivity;
import com.quanefen.sight.view.GroupChatActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.NewArrivalNewsArticleActivity;
import com.quanefen.sight.view.ScheduleDetailActivity;
import com.quanefen.sight.view.ScheduleListActivity;
import com.quanefen.sight.view.SplashActivity;
import com.quanefen.sight.view.TalkRoomActivity;
import com.quanefen.sight.view.util.ImageUtil;
import com.ralbelio.pushnotificationservice.GPushInterface;
import com.ralbelio.pushnotificationservice.GPushNotificationMonitorReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyNotificationMonitorReceiver extends GPushNotificationMonitorReceiver {
    /**
     * Log tag shared by every method here; it is the simple class name.
     */
    private static String TAG = MyNotificationMonitorReceiver.class.getSimpleName();

    /**
     * Android creates broadcast receivers through a public no-argument constructor, so this one
     * stays even though it is empty.
     */
    public MyNotificationMonitorReceiver() {
    }

    @Override
    public void onNotificationMsgReceived(Context context, Intent intent) {
        Log.d(TAG, "onNotificationMsgReceived");

//        获取通知相关信息
        int notificationId = getNotificationID(intent);
        String packageName = getNotificationPackageName(intent);
        int msgId = getMsgID(intent);
        Map<String, String> extra = getNotificationExtra(intent);
        // A null activity is read by every handler as "the app is not running", which sends the
        // user through the splash screen.
        Activity currentActivity = SightApplication.getInstance().getCurrentActivity();

//        extraがNull出ない場合、以下の処理を行う。
            if (extra != null) {
                if (!extra.isEmpty()) {
                    // The map is turned into JSON only for the warning log; the handlers receive
                    // the original map.
                    String extraStr = new JSONObject(extra).toString();
                    String writeLog = String.format(Locale.getDefault(),
                            "onNotificationMsgReceived current nofitication info is: the notification id is: %d, the package name is: %s, the msg id is: %d, the extra is: %s",
                            notificationId, packageName, msgId, extraStr);
                    Log.w(TAG, writeLog);

//                    チャット系の通知が来た場合
                    if (extra.get("rid") != null) {
                        Log.d(TAG, "通知が届きました。type : " + extra.get("body_loc_key"));
                        handleChatRoomNotification(extra, currentActivity, context);
                    }
//                    スケジュール系の通知が来た場合
                    else if (extra.get("sid") != null) {
                        Log.d(TAG, "通知が届きました。type : " + extra.get("body_loc_key"));
                        handleScheduleNotification(extra, currentActivity, context);
                    }
//                    ニュースの通知が来た場合
                    else if (extra.get("title") != null) {
                        Log.d(TAG, "ニュース通知が届きました。type : " + extra.get("title"));
                        handleNewsNotification(extra, currentActivity, context);
                    }
                }
            }
    }

    @Override
    public void onNotificationMsgClicked(Context context, Intent intent) {
        Log.d(TAG, "onNotificationMsgClicked");

//        获取通知相关信息
        int notificationId = getNotificationID(intent);
        String packageName = getNotificationPackageName(intent);
        int msgId = getMsgID(intent);
        Map<String, String> extra = getNotificationExtra(intent);
        Activity currentActivity = SightApplication.getInstance().getCurrentActivity();

//        extraがNull出ない場合、以下の処理を行う。
            if (extra != null) {
                if (!extra.isEmpty()) {
                    String extraStr = new JSONObject(extra).toString();
                    String writeLog = String.format(Locale.getDefault(),
                            "onNotificationMsgClicked current nofitication info is: the notification id is: %d, the package name is: %s, the msg id is: %d, the extra is: %s",
                            notificationId, packageName, msgId, extraStr);
                    Log.w(TAG, writeLog);

//                    チャット系の通知が来た場合
                    if (extra.get("rid") != null) {
                        Log.d(TAG, "通知が届きました。type : " + extra.get("body_loc_key"));
                        handleChatRoomNotification(extra, currentActivity, context);
                    }
//                    スケジュール系の通知が来た場合
                    else if (extra.get("sid") != null) {
                        Log.d(TAG, "通知が届きました。type : " + extra.get("body_loc_key"));
                        handleScheduleNotification(extra, currentActivity, context);
                    }
//                    ニュースの通知が来た場合
                    else if (extra.get("title") != null) {
                        Log.d(TAG, "ニュース通知が届きました。type : " + extra.get("title"));
                        handleNewsNotification(extra, currentActivity, context);
                    }
                }
            }
    }

    @Override
    public void onNotificationMsgRemoved(Context context, Intent intent) {
        Log.d(TAG, "onNotificationMsgRemoved");
        // Uses the message id from the intent, not the notification id or tag, to ask the push
        // library to drop its notification.
        GPushInterface.clearNotificationById(context, getMsgID(intent));
    }

    /**
     * Updates the badge store, then chooses by current screen: no activity opens the splash
     * screen; the room list or the same open room is refreshed in place while the app is in the
     * foreground; anything else gets a notification with a circular icon, tagged by rid.
     */
    private void handleChatRoomNotification(Map<String, String> extra, Activity currentActivity, Context context) {
        String rid = extra.get("rid");
        String type = extra.get("room_type");

        String badgeJson = extra.get("badge");
        // The badge is saved before any branching, so counts change even when the push only
        // refreshes a screen.
        updateNotificationBadge(NotificationBadgeDto.TYPE_CHAT, rid, badgeJson);

        if (currentActivity == null) {
            Log.d(TAG, "アプリが起動していないため、チャット系の通知を表示。rid : " + rid);

            // ACTION_MAIN plus CLEAR_TOP and CLEAR_TASK start the app fresh from SplashActivity,
            // discarding any leftover task.
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_ONE_SHOT lets the PendingIntent fire once; getRequestCode varies the request
            // code so earlier pending intents are not matched and reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
            createNotification(extra, pendingIntent, rid, true, context);
        } else if (currentActivity instanceof ChatRoomListActivity) {
            if (isAppOnForeground(context)) {
                Log.d(TAG, "チャットルーム一覧を更新。");
                ChatRoomListActivity activity = (ChatRoomListActivity) currentActivity;
                // No system notification is posted on this path; the visible list refreshes itself
                // instead.
                activity.updateChatRoomListOnPush();
            } else {
                Log.d(TAG, "アプリがバックグラウンドのため、チャット系の通知を表示。rid : " + rid);

                // Background case: the launcher intent for this package is used so a tap resumes
                // the app's task instead of opening a chat screen directly.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    // Clearing the package leaves the plain launcher action, category and
                    // component, and NEW_TASK with RESET_TASK_IF_NEEDED brings the existing task
                    // forward.
                    intent.setPackage(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    createNotification(extra, pendingIntent, rid, true, context);
                }
            }
        } else if (currentActivity instanceof ChatRoomActivity) {
            if (isAppOnForeground(context)) {
                ChatRoomActivity activity = (ChatRoomActivity) currentActivity;
                // rid is non-null here because the dispatcher only calls this method when rid is
                // present; a match means the open room reloads its messages and no notification is
                // shown.
                if (rid.equals(activity.rid)) {
                    Log.d(TAG, "対象チャットルームのため、チャットルームを更新。rid : " + rid);
                    activity.updateMessagesOnPush();
                } else {
                    Log.d(TAG, "対象チャットルームでないため、チャット系の通知を表示。rid : " + rid);
                    // Without room_type no notification is built at all on this path, since the
                    // target activity cannot be chosen.
                    if (type != null) {
                        // room_type "tell" opens TalkRoomActivity; any other non-null value opens
                        // GroupChatActivity, and the room is passed in the RID extra.
                        Intent intent = new Intent(context, type.equals("tell") ? TalkRoomActivity.class : GroupChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("RID", rid);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                                PendingIntent.FLAG_ONE_SHOT);
                        createNotification(extra, pendingIntent, rid, true, context);
                    }
                }
            } else {
                Log.d(TAG, "アプリがバックグラウンドのため、チャット系の通知を表示。rid : " + rid);

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.setPackage(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    createNotification(extra, pendingIntent, rid, true, context);
                }
            }
        } else {
            Log.d(TAG, "チャット系画面でないため、チャット系の通知を表示。rid : " + rid);
            if (type != null) {
                // The home screen badges are refreshed, but the code still goes on to post a
                // notification.
                if (currentActivity instanceof HomeActivity && isAppOnForeground(context)) {
                    HomeActivity activity = (HomeActivity) currentActivity;
                    activity.updateNotificationBadgesOnPush();
                }

                PendingIntent pendingIntent;

                // handleNotifications on the current BaseActivity decides whether a tap deep-links
                // straight into the room or only resumes the app through its launcher intent.
                if (((BaseActivity) currentActivity).handleNotifications) {
                    Intent intent = new Intent(context, type.equals("tell") ? TalkRoomActivity.class : GroupChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("RID", rid);
                    pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                } else {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (intent != null) {
                        intent.setPackage(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                    } else {
                        // An empty Intent is the fallback when no launcher intent exists, so
                        // pendingIntent is always assigned before createNotification.
                        pendingIntent = PendingIntent.getActivity(context, getRequestCode(), new Intent(), PendingIntent.FLAG_ONE_SHOT);
                    }
                }

                createNotification(extra, pendingIntent, rid, true, context);
            }
        }
    }

    /**
     * Mirrors the chat handler for schedules: badge update, then splash, an in-place list or
     * detail refresh, or a notification tagged by sid. The detail-screen and generic paths pass
     * false for a square icon; the not-running and background paths pass true.
     */
    private void handleScheduleNotification(Map<String, String> extra, Activity currentActivity, Context context) {
        String sid = extra.get("sid");

        String badgeJson = extra.get("badge");
        updateNotificationBadge(NotificationBadgeDto.TYPE_SCHEDULE, sid, badgeJson);

        if (currentActivity == null) {
            Log.d(TAG, "アプリが起動していないため、スケジュール系の通知を表示。sid : " + sid);

            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
            createNotification(extra, pendingIntent, sid, true, context);
        } else if (currentActivity instanceof ScheduleListActivity) {
            if (isAppOnForeground(context)) {
                Log.d(TAG, "スケジュール一覧を更新。");
                ScheduleListActivity activity = (ScheduleListActivity) currentActivity;
                // The whole extra map goes to the list so it can apply the change without a
                // notification.
                activity.updateScheduleListOnPush(extra);
            } else {
                Log.d(TAG, "アプリがバックグラウンドのため、スケジュール系の通知を表示。sid : " + sid);

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.setPackage(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    createNotification(extra, pendingIntent, sid, true, context);
                }
            }
        } else if (currentActivity instanceof ScheduleDetailActivity) {
            if (isAppOnForeground(context)) {
                Log.d(TAG, "スケジュール詳細を更新。sid : " + sid);
                ScheduleDetailActivity activity = (ScheduleDetailActivity) currentActivity;
                // sid is non-null because the dispatcher checks it; only the schedule already on
                // screen is updated in place.
                if (sid.equals(activity.sid)) {
                    Log.d(TAG, "対象スケジュールのため、スケジュール詳細を更新。sid : " + sid);
                    activity.updateScheduleOnPush(extra);
                } else {
                    Log.d(TAG, "対象スケジュールでないため、スケジュール系の通知を表示。sid : " + sid);
                    // A different schedule gets a notification whose tap opens its detail page,
                    // with SID and FROM_PUSH=true as extras.
                    Intent intent = new Intent(context, ScheduleDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("SID", sid);
                    intent.putExtra("FROM_PUSH", true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    createNotification(extra, pendingIntent, sid, false, context);
                }
            } else {
                Log.d(TAG, "アプリがバックグラウンドのため、スケジュール系の通知を表示。sid : " + sid);

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.setPackage(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    createNotification(extra, pendingIntent, sid, true, context);
                }
            }
        } else {
            // Unlike the chat path there is no room_type check here, so every remaining screen
            // gets a schedule notification.
            Log.d(TAG, "スケジュール系の通知を表示。sid : " + sid);

            if (currentActivity instanceof HomeActivity && isAppOnForeground(context)) {
                HomeActivity activity = (HomeActivity) currentActivity;
                activity.updateNotificationBadgesOnPush();
            }

            PendingIntent pendingIntent;

            // Same handleNotifications choice as for chat: the detail screen directly, or the
            // launcher intent, or an empty Intent when that is missing.
            if (((BaseActivity) currentActivity).handleNotifications) {
                Intent intent = new Intent(context, ScheduleDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SID", sid);
                intent.putExtra("FROM_PUSH", true);
                pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {

                    intent.setPackage(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, getRequestCode(), new Intent(), PendingIntent.FLAG_ONE_SHOT);
                }
            }

            createNotification(extra, pendingIntent, sid, false, context);
        }
    }

    /**
     * Handles news only for the five title keys listed in the switch; any other title matches no
     * case and is dropped without saving or showing anything.
     */
    private void handleNewsNotification(Map<String, String> extra, Activity currentActivity, Context context) {
        String title = extra.get("title");
        String url = "";
        String body = "";
        Intent intent1;
        // title is non-null because the dispatcher only reaches here when extra has a title.
        switch (title) {
            case "pu001_message_title":
            case "pu002_message_title_1":
            case "pu002_message_title_2":
            case "pu002_message_title_3":
            case "pu002_message_title_4":
                // Missing news_url or body stay as empty strings, so the saved record and the URL
                // extra never hold null.
                if (extra.get("news_url") != null) {
                    url = extra.get("news_url");
                }
                if (extra.get("body") != null) {
                    body = extra.get("body");
                }
                Log.d(TAG, "*****16  " + title);
                Log.d(TAG, "*****17  " + url);
                Log.d(TAG, "*****18  " + body);

                // The record is saved with the current time before the display decision, so it is
                // stored whatever screen is showing.
                NewsNotificationMethod.saveNewsNotification(new NewsNotificationDto(title,url,body,Calendar.getInstance().getTimeInMillis(),0L));

                PendingIntent pendingIntent;
                if (currentActivity == null) {
                    Log.d(TAG, "アプリが起動していないため、ニュース通知を表示。sid : " + url);

                    // The splash intent gets no URL extra, because the putExtra below sits only in
                    // the branch where an activity exists.
                    intent1 = new Intent(context, SplashActivity.class);
                    intent1.setAction(Intent.ACTION_MAIN);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    Log.d(TAG, "ニュース通知を表示。url : " + url);
                    if (isAppOnForeground(context)) {
                        // Only a foreground HomeActivity has its news count refreshed; other
                        // screens rely on the notification.
                        if(currentActivity instanceof HomeActivity) {
                            HomeActivity homeActivity = (HomeActivity) currentActivity;
                            Log.d(TAG, "ニュース新着通知件数更新。url : " + url);

                            homeActivity.updateNewsNotificationOnPush();
                        }
                    }

                    if (((BaseActivity) currentActivity).handleNotifications) {
                        // NewArrivalNewsArticleActivity receives the news URL through the URL
                        // extra added just below.
                        intent1 = new Intent(context, NewArrivalNewsArticleActivity.class);
                    } else {
                        intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent1 != null) {
                            intent1.setPackage(null);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        }
                    }

                    if (intent1 != null) {
                        intent1.putExtra("URL", url);
                    }
                }
                pendingIntent = PendingIntent.getActivity(context, getRequestCode(), intent1,
                            PendingIntent.FLAG_ONE_SHOT);
                // The tag combines title and URL, for example "pu001_message_title:" followed by
                // the URL, so a repeat of the same news replaces its earlier notification.
                createNewsNotification(extra, pendingIntent, (title + ":" + url), context);
                break;

        }

    }

    /**
     * Creates the app's high-importance channel with lights, vibration and a custom sound; it runs
     * only on API 26+, and only when the channel does not exist yet.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            Log.d(TAG, "*****13");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getNotificationChannel returns null for an unknown id, and only then is the channel
            // built, so edits to the settings below do not reach devices that already have it.
            NotificationChannel channel = notificationManager.getNotificationChannel("com.cyriria.quanefen");
            if (channel == null) {
                String name = context.getString(R.string.LANG_appname_full);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("com.cyriria.quanefen", name, importance);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                AudioAttributes audioAttributes = new AudioAttributes
                        .Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                String soundFilePath = "android.resource://" + context.getApplicationContext().getPackageName() + "/" + SoundKey.RECEIPT_SOUND_NOTIFICATION_ID;
                Uri soundUri = Uri.parse(soundFilePath);
                mChannel.setSound(soundUri, audioAttributes);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * 通知表示を作成
     *
     * @param extra         送信情報
     * @param pendingIntent インテント
     * @param id            ID
     * @param isCircle      アイコン画像の形
     * @param context       コンテキスト
     */
    private void createNotification(Map<String, String> extra, PendingIntent pendingIntent, String id, boolean isCircle, Context context) {
        // Posts a chat or schedule notification when push_status allows it, and from Android N
        // also refreshes a group summary whenever other tagged notifications of this app are
        // showing.
        Set<String> keySet = extra.keySet();

        // Silent pushes stop here; the badge was already saved by the caller, so only the system
        // notification is skipped.
        if (!shouldDisplayNotification(extra.get("push_status"))){
            // The label is chosen from the payload: "rid" when present, otherwise "sid", even
            // though id is just the value passed in.
            Log.d(TAG, "サイレント通知のため、通知を表示しない。" + (extra.get("rid") != null ? "rid : " : "sid : ") + id);
            return;
        }

        // Below Android N no summary is built, and the notification is posted on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "*****1");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is ensured before posting; on N and N_MR1 this call does nothing,
            // because of its own API 26 check.
            createNotificationChannel(context);

            List<StatusBarNotification> list = new ArrayList<>();

            // getActiveNotifications returns this app's notifications still on screen, and the
            // count is used only to decide whether a summary is needed.
            for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
				Log.d(TAG,"*****2 "+ statusBarNotification.toString());
				Log.d(TAG,"*****2.1 " + manager.getActiveNotifications().length);
				if (statusBarNotification!=null)
				{
				    Log.d(TAG,"*****2.2 "+ statusBarNotification.toString());
				    if(statusBarNotification.getTag() != null) {
                        // Excludes the notification with the same tag, which the new post will
                        // replace, and the summary itself, which uses the channel id as its tag.
                        if (!statusBarNotification.getTag().equals(id) && !statusBarNotification.getTag().equals("com.cyriria.quanefen")){
                            Log.d(TAG, "*****3");
                            list.add(statusBarNotification);
                        }
                    }
				}
            }

            if (list.size() >= 1) {
                Log.d(TAG, "*****4");
                // The new notification is posted before the summary, and the second scan below
                // skips its tag again so it never appears as a summary line.
                showNotification(extra, pendingIntent, id, isCircle, context);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
                    Log.d(TAG, "*****5");
                    if (statusBarNotification != null && statusBarNotification.getTag() != null) {
                        if (!id.equals(statusBarNotification.getTag()) && !statusBarNotification.getTag().equals("com.cyriria.quanefen")) {
                            Log.d(TAG, "*****6");

                            // getCharSequence with a "" default gives an empty title or text when
                            // a notification lacks one, so toString cannot hit null.
                            String title = statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE, "").toString();
                            SpannableStringBuilder titleSb = new SpannableStringBuilder(title);
                            titleSb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            String contents = statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT, "").toString();

                            // Each remaining notification adds one line of the form "title text";
                            // for example, two other rooms add two lines.
                            inboxStyle.addLine(titleSb + " " + contents);
                        }
                    }
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
                        .setSmallIcon(R.mipmap.ic)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setContentTitle(context.getString(R.string.LANG_appname_full))
                        .setContentText("")
                        .setStyle(inboxStyle)
                        .setGroup("cn")
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setAutoCancel(true);

                // The summary always uses the channel id as tag with id 1, so each new summary
                // replaces the previous one instead of piling up.
                manager.notify("com.cyriria.quanefen", 1, builder.build());
            } else {
                Log.d(TAG, "*****7");
				showNotification(extra, pendingIntent, id, isCircle, context);
            }
        } else {
            Log.d(TAG, "*****8");
            showNotification(extra, pendingIntent, id, isCircle, context);
        }
    }

    /**
     * 通知を表示
     *
     * @param extra         送信情報
     * @param pendingIntent インテント
     * @param id            ID
     * @param isCircle      アイコン画像の形
     * @param context       コンテキスト
     */
    private void showNotification(Map<String, String> extra, PendingIntent pendingIntent, String id, boolean isCircle, Context context) {
        // Builds and posts one chat or schedule notification from the payload's title,
        // content_text, icon and sound, tagged by id with number 1.
        String soundId = extra.get("sound");

        String contentText = "";
        // A missing content_text becomes an empty line of text instead of null.
        if (extra.get("content_text") != null) {
            contentText = extra.get("content_text");
        }

        // The large icon comes from the icon value, shaped round or square according to isCircle.
        Bitmap bitmap = ImageUtil.getBitmap(context.getApplicationContext(), extra.get("icon"), isCircle);

        // The style is built but never attached to the notification
        NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle();

        Bitmap b = ImageUtil.getBitmap(context.getApplicationContext(), "https://images.example/lds/h/Y/Ai82iNN8Ri5I0GVZ6qP0Ep-gHU.png",false);
        bpStyle.bigPicture(b);

        Log.d(TAG, "*****14  " + extra.get("title"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
                .setSmallIcon(R.mipmap.ic)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(extra.get("title"))
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + ResourceUtil.getResource("raw", soundId)))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setGroup("cn")
                .setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : NotificationCompat.PRIORITY_HIGH);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with tag id and number 1 means a second push for the same rid or sid replaces
        // the first instead of adding a new entry.
        mNotificationManager.notify(id, 1, builder.build());
    }

    /**
     * News counterpart of createNotification, with the same tag filter and inbox summary, except
     * that it never checks push_status, so every matching news push is displayed.
     */
    private void createNewsNotification(Map<String, String> extra, PendingIntent pendingIntent, String id, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            createNotificationChannel(context);

            List<StatusBarNotification> list = new ArrayList<>();

            for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
                // Uses the same tag filter as createNotification: tagged notifications, other than
                // this one and the summary, count as others.
                if (statusBarNotification.getTag() != null && !id.equals(statusBarNotification.getTag()) && !statusBarNotification.getTag().equals("com.cyriria.quanefen"))
                    list.add(statusBarNotification);
            }

            if (list.size() >= 1) {
                showNewsNotification(extra, pendingIntent, id, context);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
                    if (statusBarNotification.getTag() != null && !id.equals(statusBarNotification.getTag()) && !statusBarNotification.getTag().equals("com.cyriria.quanefen")) {
                        String title = statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE, "").toString();
                        SpannableStringBuilder titleSb = new SpannableStringBuilder(title);
                        titleSb.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String contents = statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT, "").toString();

                        inboxStyle.addLine(titleSb + " " + contents);
                    }
                }

                String contentText = "";
                if (extra.get("content_text") != null) {
                    contentText = extra.get("content_text");
                }

                // The summary title defaults to the app name and is replaced by the raw title
                // value from the payload when present.
                String title = context.getString(R.string.LANG_appname_full);
                if (extra.get("title") != null) {
                    title = extra.get("title");
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
                        .setSmallIcon(R.mipmap.ic)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(contentText)
                        .setStyle(inboxStyle)
                        .setGroup("cn")
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setAutoCancel(true);

                // The news summary shares the chat summary's tag and number, so whichever summary
                // is posted last is the one shown.
                manager.notify("com.cyriria.quanefen", 1, builder.build());
            } else {
                showNewsNotification(extra, pendingIntent, id, context);
            }
        } else {
            showNewsNotification(extra, pendingIntent, id, context);
        }
    }

    /**
     * Builds a news notification whose title is the string resource named by the title key and
     * whose text is the body value; the pu001 title may also carry a banner image.
     */
    private void showNewsNotification(Map<String, String> extra, PendingIntent pendingIntent, String id, Context context) {


    String soundId = extra.get("sound");
    String title = extra.get("title");
    // A result of -1 is treated as not found, which leaves body null so the notification shows no
    // title line.
    int resid = ResourceUtil.getResource("string", title);
    String body = null;
    if (resid != -1) {
        // Passing an empty argument array loads the string as-is.
        body = context.getApplicationContext().getString(resid, new Object[0]);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.cyriria.quanefen")
            .setSmallIcon(R.mipmap.ic)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(body)
            .setContentText(extra.get("body"))
            .setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + ResourceUtil.getResource("raw", soundId)))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setGroup("cn")
            .setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : NotificationCompat.PRIORITY_MAX);

    // Only the pu001 title with a non-empty news_banner_url gets the expanded banner; every other
    // case keeps the plain builder, which is why the first branch is empty.
    if (!title.equals("pu001_message_title") || extra.get("news_banner_url") == null || extra.get("news_banner_url").isEmpty()) {
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the built-in BigPictureStyle shows the banner with the resolved title
            // and the body as its summary.
            NotificationCompat.BigPictureStyle bpStyle = new NotificationCompat.BigPictureStyle();

            Bitmap b = ImageUtil.getBitmap(context.getApplicationContext(), extra.get("news_banner_url"),false);
            bpStyle.bigPicture(b);
            bpStyle.setBigContentTitle(body);
            bpStyle.setSummaryText(extra.get("body"));

            builder.setStyle(bpStyle);
        } else {
            // Below N, the expanded view is a custom layout filled with the app icon, resolved
            // title, body and banner bitmap.
            RemoteViews expandedView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_big_picture);
            expandedView.setImageViewBitmap(R.id.img_icon, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic));
            expandedView.setTextViewText(R.id.txt_title, body);
            expandedView.setTextViewText(R.id.txt_summary, extra.get("body"));
            expandedView.setImageViewBitmap(R.id.img_banner, ImageUtil.getBitmap(context.getApplicationContext(), extra.get("news_banner_url"),false));

            builder.setCustomBigContentView(expandedView);
        }
    }

    NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Tag id is the title:url string from handleNewsNotification, with number 1, so the same news
    // replaces its earlier notification.
    mNotificationManager.notify(id, 1, builder.build());
}

    /**
     * Returns true only when a running process named like this package reports
     * IMPORTANCE_FOREGROUND; a missing ActivityManager or process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
            if (processInfos == null) {
                return false;
            }

            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Saves both badge counts from a JSON payload and records which chat or schedule id caused the
     * push; it returns early when any argument is null or the badge string is empty.
     */
    private void updateNotificationBadge(String type, String id, String badge) {
        if (type == null || id == null || badge == null || badge.isEmpty()) {
            return;
        }

        try {
            Log.d(TAG, "Badge：" + badge);
            JSONObject object = new JSONObject(badge);
            // Both keys are read before anything is written, so a payload missing either one
            // throws and nothing is saved; for example {"chat":3,"schedule":1} stores 3 and 1.
            int chatCount = object.getInt("chat");
            int scheduleCount = object.getInt("schedule");
            // Both counts are overwritten on every push, whatever type arrived, because the server
            // sends the totals for both types together.
            NotificationBadgeMethods.saveBadgeCount(NotificationBadgeDto.TYPE_CHAT, chatCount);
            NotificationBadgeMethods.saveBadgeCount(NotificationBadgeDto.TYPE_SCHEDULE, scheduleCount);
            // Only the arriving type's id is recorded, under that type.
            NotificationBadgeMethods.saveBadgeId(type, id);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Null or empty push_status means silent.
     */
    private boolean shouldDisplayNotification(String pushStatus){
        if (pushStatus != null && !pushStatus.isEmpty()){
            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" shows the
            // notification while "1" or "yes" keeps it silent.
            return Boolean.valueOf(pushStatus);
        }else{
            return false;
        }
    }
    /**
     * RequestCodeを取得
     *
     * @return RequestCode
     */
    private int getRequestCode() {
        long time = System.currentTimeMillis();
        // Keeping the low 28 bits gives a non-negative int from 0 to 268435455; for example
        // 1000000000000 ms gives 77926400, and the codes repeat about every 74.6 hours.
        return (int) (time & 0xfffffff);
    }
}
