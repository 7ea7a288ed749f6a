/*
 * Keeps unread badge state in two tables: a count for each type, and a set of ids for each type
 * whose (type, id) key blocks duplicates. Counts are written with update-then-insert upserts.
 * registerIds replaces a type's whole id set, inserting in multi-row statements sized to stay
 * within MAX_VARIABLE_NUMBER.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.NotificationBadgeDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class NotificationBadgeDao extends BaseDao {
    private static final String COUNT_TABLE_NAME = "t_notification_badge_count";
    private static final String ID_LIST_TABLE_NAME = "t_notification_badge_ids";

    /**
     * Number of variables that each (type, id) row binds, used to size the insert batches.
     */
    private static final Integer COLUMN_COUNT = 2;
    private static final String INSERT_ID_SQL = "INSERT OR REPLACE INTO " + ID_LIST_TABLE_NAME + "(type, id)"
            + "VALUES (?,?)";


    public NotificationBadgeDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + COUNT_TABLE_NAME + "("
                + "type   TEXT NOT NULL PRIMARY KEY,"
                + "count  INTEGER NOT NULL "
                + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + ID_LIST_TABLE_NAME + "("
                + "type   TEXT NOT NULL,"
                + "id     TEXT NOT NULL, "
                + "PRIMARY KEY (type, id) "
                + ");");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + COUNT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ID_LIST_TABLE_NAME);
    }

    public NotificationBadgeDto.BadgeCount findAllCount() {
        Cursor c = db.query(COUNT_TABLE_NAME, null, null, null, null, null, null);
        Integer chatCount = 0;
        Integer scheduleCount = 0;

        try {
            // Rows whose type is neither chat nor schedule are skipped, and a type with no row
            // keeps its count at 0.
            while (c.moveToNext()) {
                String type = c.getString(c.getColumnIndex("type"));

                if (type.equals(NotificationBadgeDto.TYPE_CHAT)) {
                    chatCount = c.getInt(c.getColumnIndex("count"));

                } else if (type.equals(NotificationBadgeDto.TYPE_SCHEDULE)) {
                    scheduleCount = c.getInt(c.getColumnIndex("count"));
                }
            }

        } finally {
            c.close();
        }

        return new NotificationBadgeDto.BadgeCount(chatCount, scheduleCount);
    }

    public int findCount(String type) {
        Cursor c = db.query(COUNT_TABLE_NAME, null, "type = ?", new String[]{type}, null, null, null);

        try {
            return c.moveToNext() ? c.getInt(c.getColumnIndex("count")) : 0;
        } finally {
            c.close();
        }
    }

    public List<String> findIds(String type) {
        Cursor c = db.query(ID_LIST_TABLE_NAME, null, "type = ?", new String[]{type}, null, null, null);
        List<String> ids = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("id")));
            }
        } finally {
            c.close();
        }

        return ids;
    }

    public boolean registerCount(String type, int count) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("count", count);

        // Update by type runs first, and the insert runs only when no row exists, so the count is
        // replaced rather than added to.
        return db.update(COUNT_TABLE_NAME, values, "type = ?", new String[]{type}) > 0
                || db.insertWithOnConflict(COUNT_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean registerCount(NotificationBadgeDto.BadgeCount badge) {
        boolean result1 = registerCount(NotificationBadgeDto.TYPE_CHAT, badge.chat);
        boolean result2 = registerCount(NotificationBadgeDto.TYPE_SCHEDULE, badge.schedule);

        // Both types are written even if the first write fails, and the result is true only when
        // both succeed.
        return result1 && result2;
    }

    public boolean registerId(String type, String id) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);

        // A pair that is already present breaks the primary key, so insert returns -1 and this
        // gives false.
        return db.insert(ID_LIST_TABLE_NAME, null, values) > 0;
    }

    public boolean registerIds(String type, List<String> ids) {
        db.delete(ID_LIST_TABLE_NAME, "type = ?", new String[]{type});

        // Each row needs COLUMN_COUNT variables, so this many rows fit in one statement.
        int maxBindCountSize = MAX_VARIABLE_NUMBER / COLUMN_COUNT;
        // Number of batches, rounded up: 7 ids with a batch of 3 rows gives 3 runs of 3, 3 and 1
        // rows. An empty list gives 0 runs, so only the delete happens.
        int runCount = (int) Math.ceil((double) ids.size() / (double) maxBindCountSize);

        SQLiteStatement stmt = null;

        for (int i = 1; i <= runCount; i++) {
            try {
                // Every batch is full except the last, which takes what is left: 7 - (3 - 1) * 3 =
                // 1 in that example.
                int bindCount = i == runCount ? ids.size() - (i - 1) * maxBindCountSize : maxBindCountSize;
                StringBuilder sql = new StringBuilder();
                sql.append(INSERT_ID_SQL);

                // Starts at 1 because INSERT_ID_SQL already contains the first values group.
                for (int n = 1; n < bindCount; n++) {
                    sql.append(", (?,?)");
                }

                stmt = db.compileStatement(sql.toString());

                int fromIndex = (i - 1) * maxBindCountSize;
                int toIndex = fromIndex + bindCount;

                for (int n = fromIndex; n < toIndex; n++) {
                    // Each row takes two slots, so the row at offset k in the batch binds at
                    // positions 2k+1 and 2k+2.
                    int pos = COLUMN_COUNT * (n - fromIndex);
                    setInsertStatement(type, ids.get(n), stmt, pos);
                }

                stmt.executeInsert();

            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }

        // Returns true whenever the loop finishes without throwing; the number of rows inserted is
        // not checked.
        return true;
    }

    private void setInsertStatement(String type, String id, SQLiteStatement stmt, int pos) {
        // DBのインデックスは1からのため+1する
        stmt.bindString(pos + 1, type);
        stmt.bindString(pos + 2, id);
    }

    public boolean isExistId(String type, String id) {
        // count(*) yields one row, so the loop reads it once, and the result is 0 when the pair is
        // absent.
        Cursor c = db.rawQuery("SELECT count(*) AS count FROM " + ID_LIST_TABLE_NAME + " WHERE type = ? AND id = ?", new String[]{type, id});
        int count = 0;

        try {
            while (c.moveToNext()) {
                count = c.getInt(c.getColumnIndex("count"));
            }

        } finally {
            c.close();
        }

        return count > 0;
    }

    public boolean deleteId(String type, String id) {
        return db.delete(ID_LIST_TABLE_NAME, "type = ? AND id = ?", new String[]{type, id}) > 0;
    }
}
