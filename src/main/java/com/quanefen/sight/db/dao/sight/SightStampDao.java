/*
 * Reads the SightStamp rows whose DisplayOrder is zero or more, sorted by that column, into
 * SightStamp objects carrying Key, Image, Category and DisplayOrder.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightStamp;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightStampDao extends BaseDao {

    private static final String TABLE_NAME = "SightStamp";

    public SightStampDao(SQLiteDatabase db) {
        super(db);
    }

    public List<SightStamp> findAll() {

        // Rows with a negative DisplayOrder are left out: a row at -1 is skipped, while one at 0
        // is kept and comes first.
        String filter = "DisplayOrder >= 0";
        String sort = "DisplayOrder ASC";

        Cursor cursor = db.query(TABLE_NAME, null, filter, null, null, null, sort);

        List<SightStamp> stamps = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                stamps.add(new SightStamp(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Image")),
                        cursor.getInt(cursor.getColumnIndex("Category")),
                        cursor.getInt(cursor.getColumnIndex("DisplayOrder"))
                ));
            }
        } finally {
            // Released in finally so an exception during mapping does not leave the cursor open.
            cursor.close();
        }

        return stamps;
    }
}
