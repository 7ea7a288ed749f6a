/*
 * Holds the set of online character ids as one-column rows keyed by cid and returns them wrapped
 * in an OnlineCharactersDto.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.OnlineCharactersDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class OnlineCharacterDao extends BaseDao {
    private static final String TABLE_NAME = "t_online_character";

    public OnlineCharacterDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTables(SQLiteDatabase db) {
        // Without IF NOT EXISTS this throws when the table already exists, so it runs only when
        // the table is first created.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "cid            TEXT PRIMARY KEY NOT NULL" + ");");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void truncate() {
        db.delete(TABLE_NAME, null, null);
    }

    public OnlineCharactersDto findAll() {
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<String> cids = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                cids.add(c.getString(c.getColumnIndex("cid")));
            }
        } finally {
            c.close();
        }
        return new OnlineCharactersDto(cids);
    }

    /**
     * Only adds rows: an existing cid makes that insert return -1 and the other cids still go in,
     * so truncate must run first to replace the whole set. A null dto or an empty list writes
     * nothing.
     */
    public void register(OnlineCharactersDto dto) {
        if (dto != null && dto.characters.size() > 0) {

            for (String cid : dto.characters) {
                ContentValues values = new ContentValues();
                values.put("cid", cid);
                db.insert(TABLE_NAME, null, values);
            }
        }
    }
}
