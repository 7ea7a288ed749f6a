/*
 * Reads all SightScheduleCategory rows, unsorted, and maps each through a private helper to a
 * ScheduleCategory holding Key, Tag, DisplayOrder and the Image string. The cursor is closed in a
 * finally block whether or not mapping succeeds.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.ScheduleCategory;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightScheduleCategoryDao extends BaseDao {

    private static final String TABLE_NAME = "SightScheduleCategory";

    public SightScheduleCategoryDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ScheduleCategory> findAll() {

        // With a null order clause the list is not sorted by DisplayOrder; callers needing that
        // order have to sort it themselves.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<ScheduleCategory> categories = new ArrayList<>();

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
     * Columns are looked up by name on the row the cursor currently points at, so the table needs
     * Key, Tag, DisplayOrder and Image columns.
     */
    private ScheduleCategory scheduleCategoryFromCursor(Cursor cursor) {
        return new ScheduleCategory(
                cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("Tag")),
                cursor.getInt(cursor.getColumnIndex("DisplayOrder")),
                cursor.getString(cursor.getColumnIndex("Image"))
        );
    }
}
