/*
 * Keeps an enabled flag for each address book section, keyed by a numeric type and a text id. find
 * loads every row into an AddressBookSectionDto. updateAddressBookSection uses that snapshot to
 * add missing sections and remove stale ones, through register and delete. Types 0, 1 and the
 * "talk" id under type 4 are fixed sections that it seeds. Types 2 to 4 come from the groups
 * passed in.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.AddressBookSectionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class AddressBookSectionDao extends BaseDao{

    private static final String TABLE_NAME = "t_address_book_section";

    public AddressBookSectionDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTables (SQLiteDatabase db) {

        final String sqlCreateTable = "CREATE TABLE " + TABLE_NAME
                + "(" +
                "type   INTEGER NOT NULL," +
                "id     TEXT NOT NULL," +
                "flag   INTEGER," +
                "PRIMARY KEY (type, id)" +
                ")"
                + ";";
        db.execSQL(sqlCreateTable);
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public boolean register(int type, String id, boolean status) {

        ContentValues values = new ContentValues();

        values.put("type", type);
        values.put("id", id);
        values.put("flag", status ? 1 : 0);

        // REPLACE on the (type, id) primary key overwrites an existing row, so its flag is reset
        // to status.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) == 1;
    }

    public boolean updateSectionStatus(int type, String section, boolean status) {

        ContentValues values = new ContentValues();
        values.put("flag", status ? 1 : 0);

        // Only an existing row is changed; an unknown (type, section) matches nothing, returns
        // false and creates no row.
        return db.update(TABLE_NAME, values, "type = ? AND id = ?", new String[] {String.valueOf(type), section}) == 1;
    }

    public void delete(int type, String id) {
        db.delete(TABLE_NAME, "type = ? AND id = ?", new String[] {String.valueOf(type), id});
    }

    public AddressBookSectionDto find() {

        AddressBookSectionDto dto = new AddressBookSectionDto();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                int type =cursor.getInt(cursor.getColumnIndex("type"));
                String id =cursor.getString(cursor.getColumnIndex("id"));
                // A stored 0, or any value other than 1, reads back as disabled.
                boolean flag =cursor.getInt(cursor.getColumnIndex("flag")) == 1;
                dto.addAddressBookSectionDto(type, id, flag);
            }
        } finally {
            cursor.close();
        }
        return dto;
    }

    /**
     * セクションのステータスを更新
     */
    public void updateAddressBookSection(final List<AddressBookDto.Group> groups) {

        // The snapshot is read once, before any writes, and the pruning loop below walks this
        // in-memory map. Deleting rows therefore never changes the map while it is being iterated.
        AddressBookSectionDto addressBookSectionDto = find();
        // Fixed sections are only seeded when missing, so a flag the user already changed is kept.
        if (!addressBookSectionDto.isExistence(0, "favorite")) {
            register(0, "favorite", true);
        }
        if (!addressBookSectionDto.isExistence(0, "all")) {
            register(0, "all", true);
        }
        if (!addressBookSectionDto.isExistence(1, "friend")) {
            register(1, "friend", true);
        }
        if (!addressBookSectionDto.isExistence(4, "talk")) {
            register(4, "talk", true);
        }

        // 検出したセクションと、DB登録済のものを比較し、差分は削除
        List<String> keepSections = new ArrayList<>();
        for (AddressBookDto.Group group : groups) {

            // Mapping: category "fc" gives type 2 keyed by name, "ls" gives type 3 keyed by name,
            // and "etc" with type "party" gives type 4 keyed by rid. For example, an "ls" group
            // named "A" becomes key "3_A".
            int type = -1;
            String name = "";
            // category must be non-null; group.type is only read when category is "etc".
            if (group.category.equals("fc")) {
                type = 2;
                name = group.name;
            } else if (group.category.equals("ls")) {
                type = 3;
                name = group.name;
            } else if (group.category.equals("etc") && group.type.equals("party")) {
                type = 4;
                name = group.rid;
            }
            // 対象外のカテゴリ、または名前が空の場合はスキップ
            if (type == -1 || name.isEmpty()) {
                continue;
            }

            if (!addressBookSectionDto.isExistence(type, name)) {
                register(type, name, true);
            }
            // The composite "type_name" string lets the pruning loop test a (type, id) pair with
            // one list lookup.
            keepSections.add(type + "_" + name);
        }

        // DB登録済のセクションが検出されなければ削除
        List<Integer> types = Arrays.asList(2, 3, 4);
        for (Integer type : types) {
            if (addressBookSectionDto.section.containsKey(type)) {
                for (Map.Entry<String, Boolean> section : addressBookSectionDto.section.get(type).entrySet()) {
                    // The fixed "talk" section shares type 4 with party groups and must survive
                    // even though no group produces it.
                    if (4 == type && section.getKey().equals("talk")) {
                        //固定（システム）セクションの場合はスキップ
                        continue;
                    }
                    if (!keepSections.contains(type + "_" + section.getKey())) {
                        delete(type, section.getKey());
                    }
                }
            }
        }
    }
}
