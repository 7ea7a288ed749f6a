/*
 * Reads the notifications this app currently shows in the status bar and, for each one whose
 * extras carry a news URL, builds a NewsNotificationDto from its title, news URL, banner URL and
 * post time. It only runs on API 23 (M) and later.
 */
package com.quanefen.sight.common;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.quanefen.sight.dto.NewsNotificationDto;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Notification操作用utility
 */
public class NotificationUtil {

    public static void getNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications exists only from API 23, so on older releases the method returns
        // without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notiList = notificationManager.getActiveNotifications();
            if (notiList != null) {
                // 自アプリの通知に絞る
                final String packageName = context.getApplicationContext().getPackageName();
                // Arrays.asList wraps the array in a fixed-size list, and CollectionUtils.filter
                // then works on that list directly.
                List<StatusBarNotification> owndNotiList = Arrays.asList(notiList);
                CollectionUtils.filter(
                        owndNotiList,
                        new Predicate<StatusBarNotification>() {
                            @Override
                            public boolean evaluate(StatusBarNotification sbn) {
                                // Keeps a notification only when it was posted under this app's
                                // own package name.
                                return sbn.getPackageName().equals(packageName);
                            }
                        });

                // 通知情報をセットする
                for (StatusBarNotification noti : owndNotiList) {
                    // Each extras lookup defaults to an empty string, so a missing key gives ""
                    // and not null. Entries with no NEWS_URL are skipped, while a missing title or
                    // banner URL still reaches the DTO as "".
                    String newsUrl = noti.getNotification().extras.getString("NEWS_URL", "");
                    if (newsUrl.isEmpty()) {
                        continue;
                    }

                    String title = noti.getNotification().extras.getString("TITLE", "");
                    String bannerUrl = noti.getNotification().extras.getString("NEWS_BANNER_URL", "");
                    // getPostTime is in epoch milliseconds, as StatusBarNotification defines it.
                    long putTime = noti.getPostTime();

                    NewsNotificationDto news = new NewsNotificationDto(
                            title, newsUrl, bannerUrl, putTime, 0L);
                }
            }
        }
    }
}
