/*
 * Static entry points for badge state kept per type: a count and a list of string ids. Each method
 * builds a Transaction and passes it the application context from SightApplication, the database
 * name "app.db" and a Runner. The Runner receives the SQLiteDatabase, creates a new
 * NotificationBadgeDao on it and returns that DAO's result as the method's result. Read-then-write
 * operations (saveBadgeId, increaseCount, decreaseCount) do both steps inside a single Runner, so
 * the read and the write use the same database handle.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.NotificationBadgeDao;
import com.quanefen.sight.dto.NotificationBadgeDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class NotificationBadgeMethods {

    // Badges ---------------------------------------------------------------

    public static NotificationBadgeDto.BadgeCount readBadgesCount() {
        // Returns the single BadgeCount object that findAllCount builds. Callers use this instead
        // of one readBadgeCount call per type.
        return new Transaction<NotificationBadgeDto.BadgeCount>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<NotificationBadgeDto.BadgeCount>() {
                    @Override
                    public NotificationBadgeDto.BadgeCount run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).findAllCount();
                    }
                });
    }

    public static int readBadgeCount(final String type) {
        // The Runner yields a boxed Integer, which is unboxed to int on return.
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).findCount(type);
                    }
                });
    }

    public static boolean saveBadgeCount(final NotificationBadgeDto.BadgeCount badgeCount) {
        // Stores a whole BadgeCount object. The two-argument overload below sets the count for a
        // single type instead.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).registerCount(badgeCount);
                    }
                });
    }

    public static boolean saveBadgeCount(final String type, final int count) {
        // Writes the count exactly as given. increaseCount and decreaseCount compute a new value
        // and then use this same registerCount call.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).registerCount(type, count);
                    }
                });
    }

    public static List<String> readBadgeIds(final String type) {
        // Returns findIds' list for the type unchanged, with no filtering or copying here.
        return new Transaction<List<String>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<String>>() {
                    @Override
                    public List<String> run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).findIds(type);
                    }
                });
    }

    public static boolean saveBadgeIds(final String type, final List<String> ids) {
        // Passes the whole id list to registerIds in one call. Unlike saveBadgeId, no duplicate
        // check is made here.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).registerIds(type, ids);
                    }
                });
    }

    public static boolean saveBadgeId(final String type, final String id) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        NotificationBadgeDao dao = new NotificationBadgeDao(database);
                        // The existence check comes before registerId in the same Runner, so a
                        // duplicate id is never inserted. In that case the method returns false,
                        // which callers cannot tell apart from a false returned by registerId
                        // itself.
                        if (! dao.isExistId(type, id)) {
                            return dao.registerId(type, id);
                        } else {
                            return false;
                        }
                    }
                });
    }

    public static boolean removeBadgeId(final String type, final String id) {
        // Returns deleteId's boolean directly.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).deleteId(type, id);
                    }
                });
    }

    public static boolean increaseCount(final String type, final int number) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        NotificationBadgeDao dao = new NotificationBadgeDao(database);
                        // The new count is the stored value plus number. For example, a stored 4
                        // with number 3 writes 7. number is not range-checked, and int addition
                        // wraps past Integer.MAX_VALUE.
                        int count = dao.findCount(type);
                        return dao.registerCount(type, count + number);
                    }
                });
    }

    public static boolean decreaseCount(final String type, final int number) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        NotificationBadgeDao dao = new NotificationBadgeDao(database);
                        int count = dao.findCount(type);
                        // When the stored count is zero or below, nothing is written and false is
                        // returned. Otherwise the result is clamped at zero. For example, stored 5
                        // with number 3 writes 2, and stored 2 with number 5 writes 0.
                        if (count > 0) {
                            if (count < number) {
                                return dao.registerCount(type, 0);
                            } else {
                                return dao.registerCount(type, count - number);
                            }
                        } else {
                            return false;
                        }
                    }
                });
    }

    public static boolean isExistId(final String type, final String id) {
        // Read-only version of the check that saveBadgeId performs before inserting.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new NotificationBadgeDao(database).isExistId(type, id);
                    }
                });
    }
}
