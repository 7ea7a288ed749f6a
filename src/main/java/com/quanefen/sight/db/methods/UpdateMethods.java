/*
 * Keeps per-type update timestamps and the LodestoneNews.Info data in "app.db". Each method runs
 * one UpdateDao or LodestoneNewsDao call through Transaction.run with the application context.
 * Results come back as primitives, so each one is unboxed from the wrapper that run returns.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.LodestoneNewsDao;
import com.quanefen.sight.db.dao.app.UpdateDao;
import com.quanefen.sight.dto.external.LodestoneNews;

import net.sqlcipher.database.SQLiteDatabase;

public class UpdateMethods {

    /**
     * Returns the stored time for type as a primitive long. The Long from Transaction.run is
     * unboxed, so a null there throws NullPointerException instead of reaching the caller.
     */
    public static long readUpdatedAt(final String type) {
        return new Transaction<Long>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Long>() {
                    public Long run(SQLiteDatabase database) {
                        return new UpdateDao(database).find(type);
                    }
                });
    }

    /**
     * Stores updated under type and returns register's boolean.
     */
    public static boolean saveUpdatedAt(final String type,
                                        final long updated) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        return new UpdateDao(database).register(type, updated);
                    }
                });
    }

    /**
     * Reads the news info with no key through LodestoneNewsDao.find.
     */
    public static LodestoneNews.Info readLodestoneNews() {
        return new Transaction<LodestoneNews.Info>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<LodestoneNews.Info>() {
                    public LodestoneNews.Info run(SQLiteDatabase database) {
                        return new LodestoneNewsDao(database).find();
                    }
                });
    }

    /**
     * Forwards queriedAt and updatedAt in that order to queryLodestoneNews and returns the DAO's
     * boolean.
     */
    public static boolean queryLodestoneNews(final long queriedAt, final long updatedAt) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        return new LodestoneNewsDao(database).queryLodestoneNews(queriedAt, updatedAt);
                    }
                });
    }

    /**
     * Passes viewedAt to viewLodestoneNews and returns the DAO's boolean.
     */
    public static boolean viewLodestoneNews(final long viewedAt) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        return new LodestoneNewsDao(database).viewLodestoneNews(viewedAt);
                    }
                });
    }

}
