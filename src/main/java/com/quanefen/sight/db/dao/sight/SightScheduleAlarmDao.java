/*
 * Loads the SightScheduleAlarm rows sorted by SortOrder ascending and turns each into a
 * ScheduleAlarm through one private row mapper; findAll owns the cursor and closes it once the
 * loop ends or fails.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.ScheduleAlarm;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightScheduleAlarmDao extends BaseDao {

    private static final String TABLE_NAME = "SightScheduleAlarm";

    public SightScheduleAlarmDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ScheduleAlarm> findAll() {

        // Ascending order: rows with SortOrder 1, 3, 2 come back as 1, 2, 3, so the list order
        // follows that column.
        String sort = "SortOrder ASC";

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, sort);

        List<ScheduleAlarm> categories = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                categories.add(scheduleCategoryFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return categories;
    }

    /**
     * Reads only the current cursor row, so the caller must already have moved onto a row.
     * Selected maps to true only when it equals 1; a stored 0 or 2 both give false.
     */
    private ScheduleAlarm scheduleCategoryFromCursor(Cursor cursor) {
        return new ScheduleAlarm(
                cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("Tag")),
                cursor.getInt(cursor.getColumnIndex("Minutes")),
                cursor.getInt(cursor.getColumnIndex("SortOrder")),
                cursor.getInt(cursor.getColumnIndex("Selected")) == 1
        );
    }
}
