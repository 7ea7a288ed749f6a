/*
 * Keeps a single-row record of the login status code, a bag flag, the world and the current world.
 * register replaces the row by deleting everything and inserting the new values. find reads back
 * one row, or null when the table is empty. updateLoginStatusCode reads the stored row, changes
 * only the status code and writes it back through register.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.CharacterWorldDto;

import net.sqlcipher.database.SQLiteDatabase;

public class CharacterWorldDao extends BaseDao {

    private static final String TABLE_NAME = "t_character_world";


    public CharacterWorldDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * IF NOT EXISTS lets this run again on an existing table without error.
     */
    public static void createTable( SQLiteDatabase db ) {
        // Create character world table.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" +
                "loginStatusCode    INTEGER ," +
                "getBagFlag         BOOLEAN ," +
                "world              TEXT ," +
                "currentWorld       TEXT " +
                ")"
                + ";";
        db.execSQL( sqlCreateTable );
    }

    /**
     * Drop table.
     */
    public static void dropTable( SQLiteDatabase db ) {
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL( sql );
    }

    public CharacterWorldDto find() {
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, "1");

        try {
            if (cursor.moveToFirst()) {
                return new CharacterWorldDto(
                        cursor.getInt(cursor.getColumnIndex("loginStatusCode")),
                        cursor.getInt(cursor.getColumnIndex("getBagFlag")) == 1,
                        cursor.getString(cursor.getColumnIndex("world")),
                        cursor.getString(cursor.getColumnIndex("currentWorld"))
                );
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    public boolean register(CharacterWorldDto characterWorldDto) {

        // keep only one record
        db.delete(TABLE_NAME, null, null);

        ContentValues values = new ContentValues();

        values.put("loginStatusCode", characterWorldDto.loginStatusCode);
        values.put("getBagFlag", characterWorldDto.getBagFlag ? 1 : 0);
        values.put("world", characterWorldDto.world);
        values.put("currentWorld", characterWorldDto.currentWorld);

        // insert returns the new row ID, or -1 on failure, so a positive value means success. The
        // delete above runs first, so a failed insert leaves the table empty.
        return db.insert(TABLE_NAME, null, values) > 0;
    }

    public boolean updateLoginStatusCode(int statusCode) {
        // When no row is stored there is nothing to update, so nothing is written and false is
        // returned.
        CharacterWorldDto dto = find();
        if (dto != null) {
            dto.loginStatusCode = statusCode;
            return register(dto);
        }
        return false;
    }
}
