/*
 * Loads resource tables from the "sight.sqlite" database, separate from the "app.db" used by the
 * schedule and update helpers. Each method wraps a single DAO read in a Transaction.Runner and
 * passes it to Transaction.run with the application context from SightApplication.getInstance(). A
 * new DAO is created per call over the SQLiteDatabase that run supplies, and nothing is cached, so
 * every call goes back to the database. Three methods read typed constant lists from ConstantsDao
 * and a fourth reads a string-to-string map from it. The other twelve each read from one dedicated
 * DAO, mostly through findAll.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.sight.ConstantsDao;
import com.quanefen.sight.db.dao.sight.SightAnalyticsDao;
import com.quanefen.sight.db.dao.sight.SightAnnounceDao;
import com.quanefen.sight.db.dao.sight.SightDialogDao;
import com.quanefen.sight.db.dao.sight.SightMessageDao;
import com.quanefen.sight.db.dao.sight.SightMessengerIconDao;
import com.quanefen.sight.db.dao.sight.SightReportCategoryDao;
import com.quanefen.sight.db.dao.sight.SightScheduleAlarmDao;
import com.quanefen.sight.db.dao.sight.SightScheduleCategoryDao;
import com.quanefen.sight.db.dao.sight.SightSkinDao;
import com.quanefen.sight.db.dao.sight.SightStampDao;
import com.quanefen.sight.db.dao.sight.SightWarningDao;
import com.quanefen.sight.db.dao.sight.SightWhiteListDao;
import com.quanefen.sight.dto.app.DefineError;
import com.quanefen.sight.dto.app.DefineInteger;
import com.quanefen.sight.dto.app.DefineString;
import com.quanefen.sight.dto.app.ReportCategory;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.dto.app.SightAnalytics;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.app.SightMessage;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.dto.app.SightSkin;
import com.quanefen.sight.dto.app.SightStamp;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.dto.app.SightWhiteList;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Has no fields, so results are never kept here. A caller that needs a list more than once must
 * hold on to it itself.
 */
public class SightResourceMethods {

    /**
     * Reads the string constants through ConstantsDao.getAppDefineStrings.
     */
    public static List<DefineString> readAppDefineStrings() {
        return new Transaction<List<DefineString>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<DefineString>>() {
                    public List<DefineString> run(SQLiteDatabase database) {
                        return new ConstantsDao(database).getAppDefineStrings();
                    }
                });
    }

    /**
     * Reads the integer constants from the same DAO as readAppDefineStrings. Loading all three
     * constant kinds therefore costs three Transaction.run calls and three ConstantsDao instances.
     */
    public static List<DefineInteger> readAppDefineIntegers() {
        return new Transaction<List<DefineInteger>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<DefineInteger>>() {
                    public List<DefineInteger> run(SQLiteDatabase database) {
                        return new ConstantsDao(database).getAppDefineIntegers();
                    }
                });
    }

    /**
     * Error definitions, the third list that ConstantsDao provides.
     */
    public static List<DefineError> readAppDefineErrors() {
        return new Transaction<List<DefineError>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<DefineError>>() {
                    public List<DefineError> run(SQLiteDatabase database) {
                        return new ConstantsDao(database).getAppDefineErrors();
                    }
                });
    }

    /**
     * The only resource read here that calls the no-argument find() instead of findAll(). Which
     * rows it selects is decided in SightMessengerIconDao.
     */
    public static List<SightMessengerIcon> readMessengerIcons() {
        return new Transaction<List<SightMessengerIcon>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightMessengerIcon>>() {
                    public List<SightMessengerIcon> run(SQLiteDatabase database) {
                        return new SightMessengerIconDao(database).find();
                    }
                });
    }

    /**
     * Reads every message through SightMessageDao.findAll.
     */
    public static List<SightMessage> readMessages() {
        return new Transaction<List<SightMessage>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightMessage>>() {
                    public List<SightMessage> run(SQLiteDatabase database) {
                        return new SightMessageDao(database).findAll();
                    }
                });
    }

    /**
     * Dialog definitions, read through SightDialogDao.findAll.
     */
    public static List<SightDialog> readDialogs() {
        return new Transaction<List<SightDialog>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightDialog>>() {
                    public List<SightDialog> run(SQLiteDatabase database) {
                        return new SightDialogDao(database).findAll();
                    }
                });
    }

    /**
     * Warning definitions, read through SightWarningDao.findAll.
     */
    public static List<SightWarning> readWarnings() {
        return new Transaction<List<SightWarning>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightWarning>>() {
                    public List<SightWarning> run(SQLiteDatabase database) {
                        return new SightWarningDao(database).findAll();
                    }
                });
    }

    /**
     * Announcements, read through SightAnnounceDao.findAll.
     */
    public static List<SightAnnounce> readAnnounces() {
        return new Transaction<List<SightAnnounce>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightAnnounce>>() {
                    public List<SightAnnounce> run(SQLiteDatabase database) {
                        return new SightAnnounceDao(database).findAll();
                    }
                });
    }

    /**
     * Schedule categories come from this resource database, while ScheduleMethods keeps the
     * schedules themselves in "app.db". Pairing the two therefore takes separate Transaction.run
     * calls on different database files.
     */
    public static List<ScheduleCategory> readScheduleCategories() {
        return new Transaction<List<ScheduleCategory>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<ScheduleCategory>>() {
                    public List<ScheduleCategory> run(SQLiteDatabase database) {
                        return new SightScheduleCategoryDao(database).findAll();
                    }
                });
    }

    /**
     * Report categories, read through SightReportCategoryDao.findAll.
     */
    public static List<ReportCategory> readReportCategories() {
        return new Transaction<List<ReportCategory>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<ReportCategory>>() {
                    public List<ReportCategory> run(SQLiteDatabase database) {
                        return new SightReportCategoryDao(database).findAll();
                    }
                });
    }

    /**
     * Despite the singular name, this returns the full List<SightWhiteList> that
     * SightWhiteListDao.findAll yields.
     */
    public static List<SightWhiteList> readWhiteList() {
        return new Transaction<List<SightWhiteList>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightWhiteList>>() {
                    public List<SightWhiteList> run(SQLiteDatabase database) {
                        return new SightWhiteListDao(database).findAll();
                    }
                });
    }

    /**
     * Schedule alarm definitions, also read from "sight.sqlite" rather than "app.db".
     */
    public static List<ScheduleAlarm> readScheduleAlarms() {
        return new Transaction<List<ScheduleAlarm>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<ScheduleAlarm>>() {
                    public List<ScheduleAlarm> run(SQLiteDatabase database) {
                        return new SightScheduleAlarmDao(database).findAll();
                    }
                });
    }

    /**
     * Analytics entries, read through SightAnalyticsDao.findAll.
     */
    public static List<SightAnalytics> readAnalytics() {
        return new Transaction<List<SightAnalytics>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightAnalytics>>() {
                    public List<SightAnalytics> run(SQLiteDatabase database) {
                        return new SightAnalyticsDao(database).findAll();
                    }
                });
    }

    /**
     * Stamps, read through SightStampDao.findAll.
     */
    public static List<SightStamp> readStamps() {
        return new Transaction<List<SightStamp>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightStamp>>() {
                    public List<SightStamp> run(SQLiteDatabase database) {
                        return new SightStampDao(database).findAll();
                    }
                });
    }

    /**
     * The singular name still returns a list: all rows from SightSkinDao.findAll.
     */
    public static List<SightSkin> readSightSkin() {
        return new Transaction<List<SightSkin>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                new Transaction.Runner<List<SightSkin>>() {
                    public List<SightSkin> run(SQLiteDatabase database) {
                        return new SightSkinDao(database).findAll();
                    }
                });
    }

    /**
     * The lambda compiles only because Transaction.Runner has a single abstract method. It behaves
     * the same as the anonymous runners above.
     */
    public static Map<String, String> readServerDisplayNameDict() {
        return new Transaction<Map<String, String>>().run(
                SightApplication.getInstance().getApplicationContext(),
                "sight.sqlite",
                database -> {
                    // The ConstantsDao is built inside the runner so that it wraps the database
                    // handed to this particular call, as in the other constant reads.
                    ConstantsDao constantsDao = new ConstantsDao(database);
                    return constantsDao.getServerDisplayNameDict();
                });
    }

}
