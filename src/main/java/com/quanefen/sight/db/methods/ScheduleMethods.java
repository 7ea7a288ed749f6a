/*
 * Static gateway to the schedule data in the "app.db" database. Every method wraps one ScheduleDao
 * call in a Transaction.Runner and passes it to Transaction.run, together with the application
 * context from SightApplication.getInstance(). Each call builds a fresh ScheduleDao over the
 * SQLiteDatabase that run supplies, so the class holds no DAO or connection between calls. Reads
 * return detail or list DTOs from the DAO. Writes return either the DAO's own result or a fixed
 * true. SightApplication.getInstance() must already return a live instance before any method here
 * is called.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ScheduleDao;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Has only static methods and no fields, so the class itself carries no state from one call to the
 * next.
 */
public class ScheduleMethods {

    /**
     * Looks up one schedule by sid in the detail shape, ScheduleDto.Schedule, taking the result
     * from findDetailSchedule by way of Transaction.run.
     */
    public static ScheduleDto.Schedule readDetailSchedule(final String sid) {
        return new Transaction<ScheduleDto.Schedule>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<ScheduleDto.Schedule>() {
                    // The anonymous runner captures sid, which is why the parameter is declared
                    // final; the same holds for every captured parameter in this class.
                    public ScheduleDto.Schedule run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findDetailSchedule(sid);
                    }
                });
    }

    /**
     * Same lookup as readDetailSchedule, but it returns the ScheduleListDto.Schedule shape that
     * the list queries below also return.
     */
    public static ScheduleListDto.Schedule readListSchedule(final String sid) {
        return new Transaction<ScheduleListDto.Schedule>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<ScheduleListDto.Schedule>() {
                    public ScheduleListDto.Schedule run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findListSchedule(sid);
                    }
                });
    }

    /**
     * Forwards startTime, rid and requiredDeleted to findNext unchanged. Unlike readPrevSchedules,
     * no limit is passed, so the DAO alone decides how many rows come back.
     */
    public static List<ScheduleListDto.Schedule> readNextSchedules(final long startTime,
                                                                   final String rid,
                                                                   final boolean requiredDeleted) {
        return new Transaction<List<ScheduleListDto.Schedule>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<List<ScheduleListDto.Schedule>>() {
                    public List<ScheduleListDto.Schedule> run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findNext(startTime, rid, requiredDeleted);
                    }
                });
    }

    /**
     * Counterpart of readNextSchedules through findPrev, which also takes a limit chosen by the
     * caller. The parameter order here is startTime, limit, rid, which differs from
     * readNextSchedules.
     */
    public static List<ScheduleListDto.Schedule> readPrevSchedules(final long startTime,
                                                                   final int limit,
                                                                   final String rid) {
        return new Transaction<List<ScheduleListDto.Schedule>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<List<ScheduleListDto.Schedule>>() {
                    public List<ScheduleListDto.Schedule> run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findPrev(startTime, limit, rid);
                    }
                });
    }

    /**
     * Passes year and month to findByMonth as given. Nothing is range-checked here, so whether
     * month counts from 0 or from 1 is settled inside the DAO.
     */
    public static List<ScheduleListDto.Schedule> readSchedulesByMonth(final int year,
                                                                      final int month) {
        return new Transaction<List<ScheduleListDto.Schedule>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<List<ScheduleListDto.Schedule>>() {
                    public List<ScheduleListDto.Schedule> run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findByMonth(year, month);
                    }
                });
    }

    /**
     * Same as readSchedulesByMonth with a day added, forwarded to findByDate without validation.
     */
    public static List<ScheduleListDto.Schedule> readSchedulesByDate(final int year,
                                                                     final int month,
                                                                     final int day) {
        return new Transaction<List<ScheduleListDto.Schedule>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<List<ScheduleListDto.Schedule>>() {
                    public List<ScheduleListDto.Schedule> run(SQLiteDatabase database) {
                        return new ScheduleDao(database).findByDate(year, month, day);
                    }
                });
    }

    /**
     * The primitive boolean is unboxed from the Boolean that Transaction.run returns, so a null
     * coming out of run would throw NullPointerException here.
     */
    public static boolean saveSchedule(final ScheduleDto scheduleDto) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        new ScheduleDao(database).registerSchedule(scheduleDto);
                        // true is returned once registerSchedule completes without throwing. It
                        // tells the caller only that the call ran, not what the DAO wrote.
                        return true;
                    }
                });
    }

    /**
     * Bulk variant for list-shaped entries. The Boolean from run is discarded, so the caller gets
     * no success signal.
     */
    public static void saveSchedules(final List<ScheduleListDto.Schedule> schedules) {
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        new ScheduleDao(database).registerSchedules(schedules);
                        return true;
                    }
                });
    }

    /**
     * Returns deleteSchedule's own boolean, unlike saveSchedule, which always reports true.
     */
    public static boolean deleteSchedule(final String sid) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        return new ScheduleDao(database).deleteSchedule(sid);
                    }
                });
    }

    /**
     * Writes a ScheduleDto.CancelResult through updateCanceled. The runner is typed Void and
     * returns null because nothing needs to come back.
     */
    public static void updateCanceled(final ScheduleDto.CancelResult cancelResult) {
        new Transaction<Void>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Void>() {
                    public Void run(SQLiteDatabase database) {
                        new ScheduleDao(database).updateCanceled(cancelResult);
                        return null;
                    }
                });
    }

    /**
     * Same pattern as updateCanceled, applied to a ScheduleDto.CloseResult.
     */
    public static void updateClosed(final ScheduleDto.CloseResult closeResult) {
        new Transaction<Void>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Void>() {
                    public Void run(SQLiteDatabase database) {
                        new ScheduleDao(database).updateClosed(closeResult);
                        return null;
                    }
                });
    }

    /**
     * Stores lastViewed for sid and returns the DAO's boolean, unboxed as in saveSchedule.
     */
    public static boolean updateLastViewed(final String sid, final long lastViewed) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        return new ScheduleDao(database).updateLastViewed(sid, lastViewed);
                    }
                });
    }

    /**
     * The return type is the wrapper Boolean, so the value from run reaches the caller without
     * unboxing, null included.
     */
    public static Boolean truncate() {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(),
                "app.db",
                new Transaction.Runner<Boolean>() {
                    public Boolean run(SQLiteDatabase database) {
                        // ScheduleDao.truncate is static and takes the database directly instead
                        // of working through a DAO instance.
                        ScheduleDao.truncate(database);
                        return true;
                    }
                });
    }

}
