/*
 * Reads and saves the news notification setting in app.db through NewsNotificationSettingDao, each
 * call in its own Transaction with an anonymous Runner. find takes no key argument.
 */
package com.quanefen.sight.db.methods;

import androidx.annotation.NonNull;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.NewsNotificationSettingDao;
import com.quanefen.sight.dto.NewsNotificationSettingDto;

import net.sqlcipher.database.SQLiteDatabase;

public class NewsNotificationSettingMethod {

    /**
     * Returns NewsNotificationSettingDao.find's result unchanged, and no default is supplied here.
     */
    public static NewsNotificationSettingDto readNewsNotificationSetting() {
        return new Transaction<NewsNotificationSettingDto>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<NewsNotificationSettingDto>() {
                    @Override
                    public NewsNotificationSettingDto run(SQLiteDatabase db) {
                        return new NewsNotificationSettingDao(db).find();
                    }
                });
    }

    /**
     * The whole setting DTO goes to register, and its boolean is unboxed and returned.
     */
    public static boolean saveNewsNotificationSetting(@NonNull final NewsNotificationSettingDto newsNotificationSettingDto) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new NewsNotificationSettingDao(db).register(newsNotificationSettingDto);
                    }
                });
    }
}
