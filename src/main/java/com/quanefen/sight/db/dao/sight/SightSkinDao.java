/*
 * Reads every SightSkin row ordered by Key ascending and builds a SightSkin from its Key, Param
 * and Name columns.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.SightSkin;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightSkinDao extends BaseDao {

    private static final String TABLE_NAME = "SightSkin";

    public SightSkinDao(SQLiteDatabase db) {
        super(db);
    }

    public List<SightSkin> findAll() {

        // Sorting on Key gives a fixed list order: keys 3, 1, 2 come back as 1, 2, 3.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "Key ASC");

        List<SightSkin> skins = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                skins.add(new SightSkin(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Param")),
                        cursor.getString(cursor.getColumnIndex("Name"))
                ));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row fails.
            cursor.close();
        }

        return skins;
    }
}
