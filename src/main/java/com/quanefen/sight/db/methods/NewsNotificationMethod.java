/*
 * Reads, saves and deletes news notifications in app.db, identifying a single notification by its
 * url, and records a dialog display time for it. Each method opens a new Transaction whose
 * anonymous Runner builds a NewsNotificationDao on the given SQLiteDatabase and makes one call.
 * Two of these methods pass a raw SQL condition to the DAO's generic findWithConditions and
 * deleteWithConditions.
 */
package com.quanefen.sight.db.methods;

import androidx.annotation.NonNull;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.NewsNotificationDao;
import com.quanefen.sight.dto.NewsNotificationDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NewsNotificationMethod {

    /**
     * Returns every notification as NewsNotificationDao.findAll gives it, with no filtering here.
     */
    public static List<NewsNotificationDto> readNewsNotifications() {
        return new Transaction<List<NewsNotificationDto>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<NewsNotificationDto>>() {
                    @Override
                    public List<NewsNotificationDto> run(SQLiteDatabase db) {
                        return new NewsNotificationDao(db).findAll();
                    }
                });
    }

    public static List<NewsNotificationDto> readNewArrivalNewsNotifications() {
        return new Transaction<List<NewsNotificationDto>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<NewsNotificationDto>>() {
                    @Override
                    public List<NewsNotificationDto> run(SQLiteDatabase db) {
                        // Selects rows whose dialogDisplayTime column equals 0. The condition has
                        // no ? placeholders, so the argument array is null.
                        return new NewsNotificationDao(db).findWithConditions("dialogDisplayTime = 0", null);
                    }
                });
    }

    /**
     * A single notification is looked up by url, which serves as its key throughout this class.
     */
    public static NewsNotificationDto readNewsNotification(@NonNull final String url) {
        return new Transaction<NewsNotificationDto>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<NewsNotificationDto>() {
                    @Override
                    public NewsNotificationDto run(SQLiteDatabase db) {
                        return new NewsNotificationDao(db).find(url);
                    }
                });
    }

    /**
     * Passes the whole NewsNotificationDto to NewsNotificationDao.register and returns its
     * boolean.
     */
    public static boolean saveNewsNotification(@NonNull final NewsNotificationDto newsNotificationDto) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new NewsNotificationDao(db).register(newsNotificationDto);
                    }
                });
    }

    public static boolean deleteNewsNotifications() {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        // Removes all notifications, whereas deleteOldNewsNotifications removes
                        // only those with an older createdAt.
                        return new NewsNotificationDao(db).deleteAll();
                    }
                });
    }

    public static boolean deleteOldNewsNotifications(final long toTime) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        // The cutoff is bound to the ? placeholder as its decimal string. The
                        // comparison is strict, so with toTime 1000 a row with createdAt 999 is
                        // removed and a row with createdAt 1000 stays.
                        return new NewsNotificationDao(db).deleteWithConditions(
                                "createdAt < ?",
                                new String[]{String.valueOf(toTime)});
                    }
                });
    }

    /**
     * Deletes the single notification with this url and returns the DAO's boolean.
     */
    public static boolean deleteNewsNotification(@NonNull final String url) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new NewsNotificationDao(db).delete(url);
                    }
                });
    }

    /**
     * Passes url and dialogDisplayTime to NewsNotificationDao.updateNotifiedAt and returns its
     * boolean.
     */
    public static boolean updateTimeOnDialogDisplay(
            @NonNull final String url,
            final long dialogDisplayTime) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new NewsNotificationDao(db).updateNotifiedAt(url, dialogDisplayTime);
                    }
                });
    }
}
