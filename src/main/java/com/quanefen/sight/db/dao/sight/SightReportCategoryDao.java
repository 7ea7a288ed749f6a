/*
 * Reads every row of the SightReportCategory table into ReportCategory objects, taking the Key,
 * Tag and DisplayOrder columns of each row; an empty table gives an empty list.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.ReportCategory;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightReportCategoryDao extends BaseDao {

    private static final String TABLE_NAME = "SightReportCategory";

    public SightReportCategoryDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ReportCategory> findAll() {

        // No selection or order clause is given, so all rows come back in whatever order the
        // database returns them, not sorted by DisplayOrder.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<ReportCategory> reportCategories = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                reportCategories.add(new ReportCategory(cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Tag")),
                        cursor.getInt(cursor.getColumnIndex("DisplayOrder"))));
            }
        } finally {
            // Closing in finally releases the cursor even if a column read throws.
            cursor.close();
        }

        return reportCategories;
    }
}
