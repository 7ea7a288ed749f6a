/*
 * Stores schedule alarm settings in "app.db", addressed either by a single sid or by a from/to
 * date-time range. Every method opens a Transaction with the application context and database
 * name, builds a ScheduleAlarmSettingDao on the Runner's database handle and returns the DAO's
 * result unchanged. Reads and deletes come in matching pairs, one by sid and one by range, so a
 * range can be read and then deleted with the same two long values.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ScheduleAlarmSettingDao;
import com.quanefen.sight.model.ScheduleAlarmSetting;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ScheduleAlarmSettingMethods {

    // Schedule alarm settings ----------------------------------------------

    public static List<ScheduleAlarmSetting> readScheduleAlarmSettings() {
        return new Transaction<List<ScheduleAlarmSetting>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<ScheduleAlarmSetting>>() {
                    @Override
                    public List<ScheduleAlarmSetting> run(SQLiteDatabase database) {
                        // This no-argument overload returns findAll's full list. The two-argument
                        // overload below filters by range.
                        return new ScheduleAlarmSettingDao(database).findAll();
                    }
                });
    }

    public static ScheduleAlarmSetting readScheduleAlarmSetting(final String sid) {
        return new Transaction<ScheduleAlarmSetting>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<ScheduleAlarmSetting>() {
                    @Override
                    public ScheduleAlarmSetting run(SQLiteDatabase database) {
                        // Returns the DAO's result for sid directly.
                        return new ScheduleAlarmSettingDao(database).find(sid);
                    }
                });
    }

    public static List<ScheduleAlarmSetting> readScheduleAlarmSettings(final long fromDateTime, final long toDateTime) {
        return new Transaction<List<ScheduleAlarmSetting>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<ScheduleAlarmSetting>>() {
                    @Override
                    public List<ScheduleAlarmSetting> run(SQLiteDatabase database) {
                        // Both bounds are longs passed as given. How they compare with stored
                        // times is decided by the DAO.
                        return new ScheduleAlarmSettingDao(database).findAll(fromDateTime, toDateTime);
                    }
                });
    }

    public static Boolean saveScheduleAlarmSetting(final ScheduleAlarmSetting scheduleAlarmSetting) {
        // The method returns a boxed Boolean taken straight from register, with no unboxing along
        // the way.
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        return new ScheduleAlarmSettingDao(database).register(scheduleAlarmSetting);
                    }
                });
    }

    public static Boolean deleteScheduleAlarmSetting(final String sid) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // Deletes by sid. The range overload below removes settings by time bounds
                        // instead.
                        return new ScheduleAlarmSettingDao(database).delete(sid);
                    }
                });
    }

    public static Boolean deleteScheduleAlarmSettings(final long fromDateTime, final long toDateTime) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // Uses the same from/to pair as the range read, so the two calls can be
                        // given identical bounds.
                        return new ScheduleAlarmSettingDao(database).delete(fromDateTime, toDateTime);
                    }
                });
    }
}
