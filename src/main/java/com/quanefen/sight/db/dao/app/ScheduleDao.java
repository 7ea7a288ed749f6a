/*
 * Stores schedules and their member lists in two SQLCipher tables and reads them back in two
 * forms: detail objects, which carry the members and the decoded repeat series, and list objects,
 * which carry the decoded character and join-status JSON. Two write paths fill the same schedule
 * row. registerSchedule writes the core fields plus parentSid, repeatInfo and lastViewed, and
 * rewrites the member rows. registerSchedules bulk-upserts list data, including the character and
 * joinStatus blobs, while carrying over the columns only the other path sets. List queries skip
 * rows whose character is NULL, and the detail read returns null when repeatInfo is empty, so a
 * schedule appears in each view only after the matching path has written it. Every list result is
 * finally re-sorted in memory by start time, end time and title.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.comparators.ComparatorChain;

/**
 * The db handle and MAX_VARIABLE_NUMBER used below come from BaseDao. Every method runs on the
 * connection passed to the constructor, and none of them opens a transaction itself.
 */
public class ScheduleDao extends BaseDao {

    private static final String SCHEDULE_TABLE_NAME = "t_schedule";
    private static final String SCHEDULE_MEMBER_TABLE_NAME = "t_schedule_member";

    /**
     * Counts bind placeholders per row in INSERT_SCHEDULES_SQL: 19 direct column values plus four
     * repeated sids for the subselects, 23 in all. setScheduleInsertStatement binds exactly
     * positions offset+1 to offset+23, and registerSchedules sizes its chunks by this number.
     */
    private static final Integer SCHEDULE_ARGS_COUNT = 23;
    /**
     * Placeholders per member row, matching the five columns of INSERT_SCHEDULE_MEMBER_SQL and the
     * five binds in setScheduleMemberInsertStatement.
     */
    private static final Integer SCHEDULE_MEMBER_ARGS_COUNT = 5;

    /**
     * INSERT OR REPLACE removes an existing row with the same sid and inserts a new one, which
     * would lose columns this statement has no data for. So parentSid, pushStatus, repeatInfo and
     * lastViewed are filled by subselects that read the row being replaced, and they yield NULL
     * when the sid is new. The string ends after the first VALUES tuple so registerSchedules can
     * append more tuples of the same shape.
     */
    private static final String INSERT_SCHEDULES_SQL = "INSERT OR REPLACE INTO " + SCHEDULE_TABLE_NAME + "("
            + "sid, "
            + "parentSid, "
            + "cid, "
            + "title, "
            + "startTime, "
            + "endTime, "
            + "category, "
            + "rid, "
            + "comment, "
            + "closed, "
            + "canceled, "
            + "updatedAt, "
            + "modifiedAt, "
            + "deletedAt, "
            + "censoredAt, "
            + "titleCensoredAt, "
            + "commentCensoredAt, "
            + "character, "
            + "joinStatus, "
            + "repetition, "
            + "pushStatus, "
            + "repeatInfo, "
            + "lastViewed"
            + ")"
            + "VALUES ("
            + "?, "
            + "(SELECT parentSid FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?, "
            + "?,"
            + "(SELECT pushStatus FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), "
            + "(SELECT repeatInfo FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), "
            + "(SELECT lastViewed FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?)"
            + ")";

    /**
     * Ends after a single VALUES tuple; registerScheduleMembers appends one extra tuple per
     * additional member. A conflict on the (sid, cid) key replaces the earlier row, so a cid
     * repeated in the input keeps its last occurrence.
     */
    private static final String INSERT_SCHEDULE_MEMBER_SQL = "INSERT OR REPLACE INTO " + SCHEDULE_MEMBER_TABLE_NAME + "("
            + "sid, "
            + "cid, "
            + "joinValue, "
            + "comment, "
            + "role"
            + ") VALUES (?, ?, ?, ?, ?)";

    /**
     * One Gson instance serves every JSON blob: character, joinStatus and repeatInfo. The text is
     * stored with String.getBytes() and read back with new String(bytes), both in the platform
     * default charset.
     */
    private final Gson gson = new GsonBuilder().create();

    public ScheduleDao(SQLiteDatabase db) {

        super(db);
    }

    /**
     * The schedule table holds one row per sid. Members are keyed by (sid, cid) with no foreign
     * key, so member rows change only through registerScheduleMembers. character, joinStatus and
     * repeatInfo are BLOB columns holding JSON text.
     */
    public static void createTable(final SQLiteDatabase db) {

        db.execSQL(
                "CREATE TABLE " + SCHEDULE_TABLE_NAME + "(" +
                        "sid                TEXT PRIMARY KEY NOT NULL," +
                        "parentSid          TEXT," +
                        "cid                TEXT NOT NULL," +
                        "title              TEXT NOT NULL," +
                        "startTime          BIGINT NOT NULL," +
                        "endTime            BIGINT NOT NULL," +
                        "category           INTEGER NOT NULL," +
                        "rid                TEXT," +
                        "comment            TEXT," +
                        "closed             BOOLEAN NOT NULL," +
                        "canceled           BOOLEAN NOT NULL," +
                        "updatedAt          BIGINT," +
                        "modifiedAt         BIGINT," +
                        "deletedAt          BIGINT," +
                        "censoredAt         BIGINT," +
                        "titleCensoredAt    BIGINT," +
                        "commentCensoredAt  BIGINT," +
                        "character          BLOB," +
                        "joinStatus         BLOB," +
                        "repetition         BOOLEAN," +
                        "pushStatus         BOOLEAN," +
                        "repeatInfo         BLOB," +
                        "lastViewed         BIGINT);");

        db.execSQL(
                "CREATE TABLE " + SCHEDULE_MEMBER_TABLE_NAME + "(" +
                        "sid        TEXT NOT NULL," +
                        "cid        TEXT NOT NULL," +
                        "joinValue  INTEGER NOT NULL," +
                        "comment    TEXT NOT NULL," +
                        "role       TEXT NOT NULL," +
                        "PRIMARY KEY (sid, cid));");
    }

    public static void dropTables(final SQLiteDatabase db) {

        // IF EXISTS lets this run on a database where the tables were never created.
        db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_MEMBER_TABLE_NAME);
    }

    public static void truncate(final SQLiteDatabase db) {

        // Removes all rows but keeps the table definitions, unlike dropTables.
        db.delete(SCHEDULE_TABLE_NAME, null, null);
        db.delete(SCHEDULE_MEMBER_TABLE_NAME, null, null);
    }

    /**
     * Returns null both when no row has this sid and when the row exists but its repeatInfo is
     * empty, because detailScheduleFromCursor returns null in that case. sid is the primary key,
     * so at most one row matches.
     */
    public ScheduleDto.Schedule findDetailSchedule(String sid) {

        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, "sid = ?", new String[]{sid}, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {

                return this.detailScheduleFromCursor(cursor);
            }
        } finally {

            cursor.close();
        }

        return null;
    }

    public ScheduleListDto.Schedule findListSchedule(String sid) {

        // The character IS NOT NULL filter is needed because listScheduleFromCursor decodes that
        // blob unconditionally. A row inserted only by registerSchedule has no character yet, so
        // this returns null for it.
        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, "sid = ? AND character IS NOT NULL", new String[]{sid}, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {

                return this.listScheduleFromCursor(cursor);
            }
        } finally {

            cursor.close();
        }

        return null;
    }

    /**
     * Returns schedules starting at or after the base time. With requiredDeleted false, only rows
     * whose deletedAt and censoredAt are both 0 are kept. The SQL ordering is overridden by
     * sortSchedules, which also breaks ties.
     */
    public List<ScheduleListDto.Schedule> findNext(long startTimeOfBaseTime, boolean requiredDeleted) {

        String clause = "startTime >= ? AND character IS NOT NULL";
        if (!requiredDeleted) {
            clause += " AND deletedAt = 0 AND censoredAt = 0";
        }

        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, clause, new String[]{String.valueOf(startTimeOfBaseTime)}, null, null, "startTime ASC");

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public List<ScheduleListDto.Schedule> findNext(long startTimeOfBaseTime, String rid, boolean requiredDeleted) {

        // A null rid falls back to the unrestricted query instead of binding null, which would not
        // match rows whose rid is NULL.
        if (rid == null) {

            return this.findNext(startTimeOfBaseTime, requiredDeleted);
        }

        String clause = "startTime >= ? AND rid = ? AND character IS NOT NULL";
        if (!requiredDeleted) {
            clause += " AND deletedAt = 0 AND censoredAt = 0";
        }

        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, clause, new String[]{String.valueOf(startTimeOfBaseTime), rid}, null, null, "startTime ASC");

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public List<ScheduleListDto.Schedule> findPrev(long startTimeOfBaseTime, int limit) {

        // DESC with LIMIT picks the limit rows with the latest start times before the base time,
        // and sortSchedules then puts them in ascending order. Example: rows start at 10, 20 and
        // 30, base 35, limit 2; SQL returns 30, 20 and the result is 20, 30. No deletedAt or
        // censoredAt filter applies here.
        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, "startTime < ? AND character IS NOT NULL", new String[]{String.valueOf(startTimeOfBaseTime)}, null, null, "startTime DESC", String.valueOf(limit));

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public List<ScheduleListDto.Schedule> findPrev(long startTimeOfBaseTime, int limit, String rid) {

        // rid-restricted variant of findPrev; a null rid delegates to the unrestricted query.
        if (rid == null) {

            return this.findPrev(startTimeOfBaseTime, limit);
        }

        Cursor cursor = this.db.query(SCHEDULE_TABLE_NAME, null, "startTime < ? AND rid = ? AND character IS NOT NULL", new String[]{String.valueOf(startTimeOfBaseTime), rid}, null, null, "startTime DESC", String.valueOf(limit));

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public List<ScheduleListDto.Schedule> findByMonth(int year, int month) {

        // The range is half-open, from the start of the month up to the start of the next month. A
        // schedule starting exactly at the next month's first instant therefore belongs only to
        // that month. Deleted and censored rows are excluded, and order comes only from
        // sortSchedules.
        final long startTime = DateUtil.getStartOfMonthTime(year, month);
        final long endTime = DateUtil.getStartOfNextMonthTime(year, month);

        Cursor cursor = this.db.query(
                SCHEDULE_TABLE_NAME,
                null,
                "startTime >= ? AND startTime < ? AND deletedAt = 0 AND censoredAt = 0 AND character IS NOT NULL",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                null,
                null,
                null
        );

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public List<ScheduleListDto.Schedule> findByDate(int year, int month, int dayOfMonth) {

        // The bounds are already strings, so the String.valueOf calls in the argument array leave
        // them unchanged. The end-of-day bound is compared with <, so it is exclusive.
        final String startTime = String.valueOf(DateUtil.getStartOfDayTime(year, month, dayOfMonth));
        final String endTime = String.valueOf(DateUtil.getEndOfDayTime(year, month, dayOfMonth));

        Cursor cursor = this.db.query(
                SCHEDULE_TABLE_NAME,
                null,
                "startTime >= ? AND startTime < ? AND deletedAt = 0 AND censoredAt = 0 AND character IS NOT NULL",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                null,
                null,
                null);

        List<ScheduleListDto.Schedule> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                result.add(this.listScheduleFromCursor(cursor));
            }
        } finally {

            cursor.close();
        }

        this.sortSchedules(result);

        return result;
    }

    public boolean deleteSchedule(final String sid) {

        // Deletes only the schedule row; member rows for the sid stay in the member table. Returns
        // true when a row existed.
        return this.db.delete(SCHEDULE_TABLE_NAME, "sid = ?", new String[]{sid}) > 0;
    }

    /**
     * Sorts the list in place. ComparatorChain consults endTime only when startTime ties, and
     * title only when both times tie. Example: two schedules from 9:00 to 10:00 titled "b" and "A"
     * sort as "A", "b", because the title comparison ignores case.
     */
    private void sortSchedules(final List<ScheduleListDto.Schedule> schedules) {

        Comparator<ScheduleListDto.Schedule> startTimeComparator = new Comparator<ScheduleListDto.Schedule>() {
            @Override
            public int compare(ScheduleListDto.Schedule obj1, ScheduleListDto.Schedule obj2) {

                return (obj1.startTime).compareTo(obj2.startTime);
            }
        };

        Comparator<ScheduleListDto.Schedule> endTimeComparator = new Comparator<ScheduleListDto.Schedule>() {
            @Override
            public int compare(ScheduleListDto.Schedule obj1, ScheduleListDto.Schedule obj2) {

                return (obj1.endTime).compareTo(obj2.endTime);
            }
        };

        Comparator<ScheduleListDto.Schedule> titleComparator = new Comparator<ScheduleListDto.Schedule>() {
            @Override
            public int compare(ScheduleListDto.Schedule obj1, ScheduleListDto.Schedule obj2) {

                return (obj1.title).compareToIgnoreCase(obj2.title);
            }
        };

        // Sort by startTime, then endTime, then title
        ComparatorChain<ScheduleListDto.Schedule> comparatorChain = new ComparatorChain<>();
        comparatorChain.addComparator(startTimeComparator);
        comparatorChain.addComparator(endTimeComparator);
        comparatorChain.addComparator(titleComparator);

        Collections.sort(schedules, comparatorChain);
    }

    /**
     * Stores one detail schedule. When the DTO has no repetition data, a one-entry series is built
     * from the schedule itself, and parentSid is set to the schedule's own sid so the loop below
     * treats that series as the matching one.
     */
    public void registerSchedule(final ScheduleDto scheduleDto) {

        List<ScheduleDto.Repetition> repetitionList = scheduleDto.repetition;

        if (repetitionList == null) {
            // Looks up the current user's member entry by comparing each cid with
            // SightApplication's character id. IterableUtils.find returns null when no member
            // matches, which leaves the join info of the built entry null.
            final ScheduleDto.ScheduleMember scheduleMember = IterableUtils.find(scheduleDto.schedule.characters, new Predicate<ScheduleDto.ScheduleMember>() {
                @Override
                public boolean evaluate(ScheduleDto.ScheduleMember object) {
                    return object.cid.equals(SightApplication.getInstance().getMyCharacterId());
                }
            });

            repetitionList = new ArrayList<>();
            repetitionList.add(
                    new ScheduleDto.Repetition(
                            scheduleDto.schedule.sid,
                            Collections.singletonList(
                                    new ScheduleDto.RepeatSchedule(
                                            scheduleDto.schedule.sid,
                                            scheduleDto.schedule.startTime,
                                            scheduleDto.schedule.endTime,
                                            scheduleDto.schedule.closed,
                                            scheduleDto.schedule.canceled,
                                            scheduleMember == null ? null : new ScheduleDto.JoinInfo(
                                                    scheduleMember.join,
                                                    scheduleMember.role,
                                                    scheduleMember.comment
                                            )
                                    )
                            ),
                            new ScheduleDto.RepeatRule(
                                    1,
                                    0,
                                    new ArrayList<>(),
                                    0,
                                    TimeZone.getDefault().getID()
                            )
                    )
            );

            // Without this, the equality check in the loop would not select the built series. Only
            // the else branch would run, and the schedule's own row would not be written.
            scheduleDto.schedule.parentSid = scheduleDto.schedule.sid;
        }

        // Each series takes one of two branches. The series whose parentSid equals the schedule's
        // parentSid gets the full row written. Every other series only has parentSid, repetition
        // and repeatInfo patched on rows that already exist for its schedule sids.
        for (ScheduleDto.Repetition repetition : repetitionList) {
            if(repetition.parentSid.equals(scheduleDto.schedule.parentSid)) {
                // Every write in this inner loop targets the row scheduleDto.schedule.sid, with
                // values taken from the schedule. The RepeatSchedule entries are not read apart
                // from the null check.
                for (ScheduleDto.RepeatSchedule repeatSchedule: repetition.schedules) {
                    if(repeatSchedule == null) {
                        continue;
                    }
                    // character and joinStatus are not in these values. An update keeps whatever
                    // registerSchedules stored there, while a fresh insert leaves them NULL, which
                    // hides the row from list queries until registerSchedules writes it.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sid", scheduleDto.schedule.sid);
                    contentValues.put("parentSid", scheduleDto.schedule.parentSid);
                    contentValues.put("cid", scheduleDto.schedule.cid);
                    contentValues.put("title", scheduleDto.schedule.title);
                    contentValues.put("startTime", scheduleDto.schedule.startTime);
                    contentValues.put("endTime", scheduleDto.schedule.endTime);
                    contentValues.put("category", scheduleDto.schedule.category);
                    contentValues.put("rid", scheduleDto.schedule.rid);
                    contentValues.put("comment", scheduleDto.schedule.comment);
                    contentValues.put("closed", scheduleDto.schedule.closed);
                    contentValues.put("canceled", scheduleDto.schedule.canceled);
                    contentValues.put("updatedAt", scheduleDto.updatedAt);
                    contentValues.put("modifiedAt", scheduleDto.schedule.modifiedAt);
                    // The row is flagged as repeating only when its series rule has a loop greater
                    // than 1.
                    contentValues.put("repetition", repetition.rule.loop > 1);
                    contentValues.put("deletedAt", scheduleDto.schedule.deletedAt);
                    contentValues.put("censoredAt", scheduleDto.schedule.censoredAt);
                    contentValues.put("titleCensoredAt", scheduleDto.schedule.titleCensoredAt);
                    contentValues.put("commentCensoredAt", scheduleDto.schedule.commentCensoredAt);
                    contentValues.put("pushStatus", scheduleDto.schedule.pushStatus);
                    // The whole series, including its other schedules, is serialized as JSON into
                    // this row. detailScheduleFromCursor requires this column to be non-empty.
                    contentValues.put("repeatInfo", gson.toJson(repetition, new TypeToken<ScheduleDto.Repetition>() {
                    }.getType()).getBytes());
                    // lastViewed starts out as the server-side updatedAt of the DTO.
                    contentValues.put("lastViewed", scheduleDto.updatedAt);

                    // Updating first lets an existing row keep its character and joinStatus; a row
                    // is inserted only when no row has this sid. With CONFLICT_IGNORE,
                    // insertWithOnConflict returns -1 instead of throwing when the row is not
                    // inserted.
                    boolean updated = this.db.update(SCHEDULE_TABLE_NAME, contentValues, "sid = ?", new String[]{scheduleDto.schedule.sid}) > 0;

                    if (!updated) {
                        boolean inserted = this.db.insertWithOnConflict(SCHEDULE_TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE) != -1L;
                        updated = inserted;
                    }

                    // Members are rewritten only once the schedule row has been written, and
                    // registerScheduleMembers replaces the whole member set for the sid.
                    if (updated) {
                        this.registerScheduleMembers(scheduleDto.schedule.sid, scheduleDto.schedule.characters);
                    }
                }
            } else {
                // Schedules of other series are only patched. The update matches nothing for sids
                // not yet stored, so this branch never creates rows.
                for (ScheduleDto.RepeatSchedule repeatSchedule: repetition.schedules) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("parentSid", repetition.parentSid);
                    contentValues.put("repetition", repetition.rule.loop > 1);
                    contentValues.put("repeatInfo", gson.toJson(repetition, new TypeToken<ScheduleDto.Repetition>() {
                    }.getType()).getBytes());

                    this.db.update(SCHEDULE_TABLE_NAME, contentValues, "sid = ?", new String[]{repeatSchedule.sid});
                }
            }
        }

    }

    /**
     * Replaces the member set of one schedule: all existing rows for the sid are deleted, then the
     * list is inserted in chunks. An empty list leaves the schedule with no members, because
     * roundCount is 0 and only the delete runs.
     */
    public void registerScheduleMembers(final String sid, List<ScheduleDto.ScheduleMember> characters) {

        // Multi-row inserts are split so each statement stays within the bind variable limit
        final int maxNumberOfInserts = (int) (MAX_VARIABLE_NUMBER / SCHEDULE_MEMBER_ARGS_COUNT);

        this.db.delete(SCHEDULE_MEMBER_TABLE_NAME, "sid = ?", new String[]{sid});

        // With n rows allowed per statement, 2n+3 members give ceil((2n+3)/n) = 3 rounds.
        final int roundCount = (int) Math.ceil((double) characters.size() / maxNumberOfInserts);

        for (int round = 1; round <= roundCount; round++) {
            SQLiteStatement statement = null;

            try {
                // Only the last round can be short; it takes whatever remains after the full
                // rounds. In the 2n+3 example, round 3 inserts 3 members.
                final int numberOfInserts = round == roundCount ? characters.size() - (maxNumberOfInserts * (round - 1)) : maxNumberOfInserts;

                StringBuilder sql = new StringBuilder();

                sql.append(INSERT_SCHEDULE_MEMBER_SQL);

                // The loop starts at 1 because the base SQL already holds one tuple. That gives
                // numberOfInserts tuples and 5 × numberOfInserts placeholders in total.
                for (int i = 1; i < numberOfInserts; i++) {
                    sql.append(", (?, ?, ?, ?, ?)");
                }

                statement = this.db.compileStatement(sql.toString());

                // offset indexes into the member list, while valueOffset restarts at 0 for every
                // statement because placeholder numbering is per statement. The second member of
                // any round binds positions 6 to 10.
                int offset = (round - 1) * maxNumberOfInserts;

                for (int i = offset, len = offset + numberOfInserts; i < len; i++) {
                    final int valueOffset = SCHEDULE_MEMBER_ARGS_COUNT * (i - offset);

                    this.setScheduleMemberInsertStatement(sid, characters.get(i), statement, valueOffset);
                }

                // Runs the whole multi-row statement once. The finally block closes the statement
                // even when binding or execution throws; the exception then propagates, and
                // earlier rounds stay written.
                statement.executeInsert();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Bulk upsert of list-view schedules, chunked so that rows × 23 placeholders stay within
     * MAX_VARIABLE_NUMBER. Replaced rows keep parentSid, pushStatus, repeatInfo and lastViewed
     * through the subselects. New rows get NULL there, so detail reads return null for them until
     * registerSchedule runs. An empty list executes nothing.
     */
    public void registerSchedules(List<ScheduleListDto.Schedule> schedules) {

        // Multi-row inserts are split so each statement stays within the bind variable limit
        final int maxNumberOfInserts = (int) (MAX_VARIABLE_NUMBER / SCHEDULE_ARGS_COUNT);

        final int roundCount = (int) Math.ceil((double) schedules.size() / maxNumberOfInserts);

        for (int round = 1; round <= roundCount; round++) {
            SQLiteStatement statement = null;

            try {
                final int numberOfInserts = round == roundCount ? schedules.size() - (maxNumberOfInserts * (round - 1)) : maxNumberOfInserts;

                StringBuilder sql = new StringBuilder();

                sql.append(INSERT_SCHEDULES_SQL);

                for (int i = 1; i < numberOfInserts; i++) {
                    // Each appended tuple must repeat the four subselects of INSERT_SCHEDULES_SQL
                    // exactly, because setScheduleInsertStatement assumes the same 23-position
                    // layout for every row.
                    sql.append(", (?, (SELECT parentSid FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,(SELECT pushStatus FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), (SELECT repeatInfo FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?), (SELECT lastViewed FROM " + SCHEDULE_TABLE_NAME + " WHERE sid = ?))");
                }

                statement = this.db.compileStatement(sql.toString());

                int offset = (round - 1) * maxNumberOfInserts;

                for (int i = offset, len = offset + numberOfInserts; i < len; i++) {
                    // Example: the third row of a round binds positions 47 to 69.
                    final int valueOffset = SCHEDULE_ARGS_COUNT * (i - offset);

                    this.setScheduleInsertStatement(schedules.get(i), statement, valueOffset);
                }

                statement.executeInsert();
            } catch (Throwable throwable){
                // Logs and rethrows the same throwable, so callers still see the failure; rounds
                // already executed are not undone here.
                Log.e("ScheduleDao", "registerSchedules: ", throwable );
                throw throwable;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    public void updateCanceled(final ScheduleDto.CancelResult cancelResult) {
        // Marks each listed schedule as canceled and detaches it from its series by setting
        // parentSid to its own sid and repetition to false. repeatInfo is left as stored, and sids
        // with no row are ignored by the update.
        for(ScheduleDto.CanceledInfo cInfo : cancelResult.schedules) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("parentSid", cInfo.sid);
            contentValues.put("canceled", true);
            contentValues.put("repetition", false);

            this.db.update(SCHEDULE_TABLE_NAME, contentValues, "sid = ?", new String[]{String.valueOf(cInfo.sid)});
        }
    }

    /**
     * The series is loaded once, from the first listed sid that has a detail row. Every entry in
     * that series whose sid appears in the result gets its closed flag updated, and the same
     * patched series JSON is written into repeatInfo of every listed row. Example: series A, B, C
     * with A and C in the result; entries A and C change, B keeps its flag, and rows A and C
     * receive the new JSON.
     */
    public void updateClosed(ScheduleDto.CloseResult closeResult) {
        ScheduleDto.Repetition repetition = null;
        for(ScheduleDto.ClosedInfo cInfo : closeResult.schedules) {
            ScheduleDto.Schedule schedule = this.findDetailSchedule(cInfo.sid);
            // Skipped when no row exists or when its repeatInfo is empty, since findDetailSchedule
            // returns null in both cases.
            if(schedule == null) {
                continue;
            }
            if(repetition == null) {
                repetition = schedule.repeatInfo;
                // The nested scan makes series size × result size sid comparisons; matching is by
                // string equality.
                for(int i=0;i<repetition.schedules.size();i++) {
                    for(int j=0;j<closeResult.schedules.size();j++) {
                        if(repetition.schedules.get(i).sid.equals(closeResult.schedules.get(j).sid)) {
                            repetition.schedules.get(i).closed = closeResult.schedules.get(j).closed;
                        }
                    }
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("closed", cInfo.closed);
            contentValues.put("repeatInfo", gson.toJson(repetition, new TypeToken<ScheduleDto.Repetition>() {
            }.getType()).getBytes());

            this.db.update(SCHEDULE_TABLE_NAME, contentValues, "sid = ?", new String[]{String.valueOf(cInfo.sid)});
        }
    }

    public boolean updateLastViewed(final String sid, final long lastViewed) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("lastViewed", lastViewed);

        // sid is the primary key, so the update touches 0 or 1 row; true means the row existed.
        return this.db.update(SCHEDULE_TABLE_NAME, contentValues, "sid = ?", new String[]{String.valueOf(sid)}) == 1;
    }

    /**
     * Binds one row of the multi-row insert at positions offset+1 to offset+23, in the tuple order
     * of INSERT_SCHEDULES_SQL.
     */
    private void setScheduleInsertStatement(ScheduleListDto.Schedule schedule, SQLiteStatement statement, int offset) {

        statement.bindString(offset + 1, schedule.sid);
        statement.bindString(offset + 2, schedule.sid); // for select parentSid
        statement.bindString(offset + 3, schedule.cid);
        statement.bindString(offset + 4, schedule.title);
        statement.bindLong(offset + 5, schedule.startTime);
        statement.bindLong(offset + 6, schedule.endTime);
        statement.bindLong(offset + 7, schedule.category);

        // Left unbound when null. Each round compiles a fresh statement, whose unbound parameters
        // are NULL in SQLite, so the column is stored as NULL; the same holds for comment below.
        if (schedule.rid != null) {
            statement.bindString(offset + 8, schedule.rid);
        }

        if (schedule.comment != null) {
            statement.bindString(offset + 9, schedule.comment);
        }
        statement.bindLong(offset + 10, schedule.closed ? 1 : 0);
        statement.bindLong(offset + 11, schedule.canceled ? 1 : 0);
        statement.bindLong(offset + 12, schedule.updatedAt);
        statement.bindLong(offset + 13, schedule.modifiedAt);
        statement.bindLong(offset + 14, schedule.deletedAt);
        statement.bindLong(offset + 15, schedule.censoredAt);
        statement.bindLong(offset + 16, schedule.titleCensoredAt);
        statement.bindLong(offset + 17, schedule.commentCensoredAt);
        // character and joinStatus are stored as JSON bytes, and listScheduleFromCursor decodes
        // them with the same types.
        statement.bindBlob(offset + 18, gson.toJson(schedule.character, ScheduleListDto.JoinInfo.class).getBytes());
        statement.bindBlob(offset + 19, gson.toJson(schedule.joinStatus, ScheduleListDto.JoinStatus.class).getBytes());
        // A null repetition is stored as 0, the same as false.
        statement.bindLong(offset + 20, (schedule.repetition != null && schedule.repetition) ? 1 : 0);
        statement.bindString(offset + 21, schedule.sid); // for select pushStatus
        statement.bindString(offset + 22, schedule.sid); // for select repeatInfo
        statement.bindString(offset + 23, schedule.sid); // for select lastViewed
    }

    /**
     * Binds one member row at positions offset+1 to offset+5, in the tuple order of
     * INSERT_SCHEDULE_MEMBER_SQL.
     */
    private void setScheduleMemberInsertStatement(final String sid, ScheduleDto.ScheduleMember scheduleMember,
                                                  SQLiteStatement statement, int offset) {

        statement.bindString(offset + 1, sid);
        statement.bindString(offset + 2, scheduleMember.cid);
        statement.bindLong(offset + 3, scheduleMember.join);
        statement.bindString(offset + 4, scheduleMember.comment);
        statement.bindString(offset + 5, scheduleMember.role);
    }

    /**
     * Members are queried by sid before the repeatInfo check. A row whose repeatInfo blob is null
     * or empty yields null, which findDetailSchedule passes on. updatedAt, character and
     * joinStatus are not read here, and boolean columns count as true only when they hold 1.
     */
    private ScheduleDto.Schedule detailScheduleFromCursor(Cursor cursor) {

        final String sid = cursor.getString(cursor.getColumnIndex("sid"));

        List<ScheduleDto.ScheduleMember> scheduleMembers = this.findScheduleMembers(sid);
        final byte[] repeatInfo = cursor.getBlob(cursor.getColumnIndex("repeatInfo"));
        if(repeatInfo == null || repeatInfo.length < 1) {
            return null;
        }
        ScheduleDto.Schedule schedule = new ScheduleDto.Schedule(
                sid,
                cursor.getString(cursor.getColumnIndex("parentSid")),
                cursor.getString(cursor.getColumnIndex("cid")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getLong(cursor.getColumnIndex("startTime")),
                cursor.getLong(cursor.getColumnIndex("endTime")),
                cursor.getInt(cursor.getColumnIndex("category")),
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getString(cursor.getColumnIndex("comment")),
                cursor.getInt(cursor.getColumnIndex("closed")) == 1,
                cursor.getInt(cursor.getColumnIndex("canceled")) == 1,
                cursor.getLong(cursor.getColumnIndex("modifiedAt")),
                cursor.getLong(cursor.getColumnIndex("deletedAt")),
                cursor.getLong(cursor.getColumnIndex("censoredAt")),
                cursor.getLong(cursor.getColumnIndex("titleCensoredAt")),
                cursor.getLong(cursor.getColumnIndex("commentCensoredAt")),
                cursor.getInt(cursor.getColumnIndex("pushStatus")) == 1,
                scheduleMembers,
                repeatInfo != null && repeatInfo.length >= 1 ? gson.fromJson(new String(repeatInfo), ScheduleDto.Repetition.class) : null,
                cursor.getLong(cursor.getColumnIndex("lastViewed"))
        );

        return schedule;
    }

    /**
     * Returns the members of one schedule in the order the query yields them, or an empty list
     * when none are stored.
     */
    private List<ScheduleDto.ScheduleMember> findScheduleMembers(final String sid) {

        Cursor cursor = this.db.query(SCHEDULE_MEMBER_TABLE_NAME, null, "sid = ?", new String[]{sid}, null, null, null);

        List<ScheduleDto.ScheduleMember> result = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                ScheduleDto.ScheduleMember member = new ScheduleDto.ScheduleMember(
                        cursor.getString(cursor.getColumnIndex("cid")),
                        cursor.getInt(cursor.getColumnIndex("joinValue")),
                        cursor.getString(cursor.getColumnIndex("comment")),
                        cursor.getString(cursor.getColumnIndex("role"))
                );

                result.add(member);
            }
        } finally {

            cursor.close();
        }

        return result;
    }

    /**
     * Both JSON blobs are decoded unconditionally with new String, so the row needs stored
     * character and joinStatus values. Every list query filters out a NULL character, and
     * registerSchedules writes both blobs.
     */
    private ScheduleListDto.Schedule listScheduleFromCursor(Cursor cursor) {

        final byte[] characterBlob = cursor.getBlob(cursor.getColumnIndex("character"));

        ScheduleListDto.JoinInfo character = gson.fromJson(new String(characterBlob), ScheduleListDto.JoinInfo.class);

        final byte[] joinStatusBlob = cursor.getBlob(cursor.getColumnIndex("joinStatus"));

        ScheduleListDto.JoinStatus joinStatus = gson.fromJson(new String(joinStatusBlob), ScheduleListDto.JoinStatus.class);

        ScheduleListDto.Schedule schedule = new ScheduleListDto.Schedule(
                cursor.getString(cursor.getColumnIndex("sid")),
                cursor.getString(cursor.getColumnIndex("cid")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getLong(cursor.getColumnIndex("startTime")),
                cursor.getLong(cursor.getColumnIndex("endTime")),
                cursor.getInt(cursor.getColumnIndex("category")),
                cursor.getString(cursor.getColumnIndex("comment")),
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getInt(cursor.getColumnIndex("closed")) == 1,
                cursor.getInt(cursor.getColumnIndex("canceled")) == 1,
                cursor.getLong(cursor.getColumnIndex("updatedAt")),
                cursor.getLong(cursor.getColumnIndex("modifiedAt")),
                cursor.getLong(cursor.getColumnIndex("deletedAt")),
                cursor.getLong(cursor.getColumnIndex("censoredAt")),
                cursor.getLong(cursor.getColumnIndex("titleCensoredAt")),
                cursor.getLong(cursor.getColumnIndex("commentCensoredAt")),
                character,
                joinStatus,
                cursor.getInt(cursor.getColumnIndex("repetition")) == 1,
                cursor.getLong(cursor.getColumnIndex("lastViewed"))
        );

        return schedule;
    }
}
