/*
 * Reads every SightWarning row joined with two lookups in SightAppStringDefine: one for the row's
 * Pattern, matched by DefineValue among definitions whose name starts with WARNING_PATTERN, and
 * one for its ButtonAction, matched by Key. findAll runs the raw query and hands each row to
 * warningFromCursor, which packs both lookups into DefineString objects alongside the icon and the
 * two messages.
 */
package com.quanefen.sight.db.dao.sight;

import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.app.DefineString;
import com.quanefen.sight.dto.app.SightWarning;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SightWarningDao extends BaseDao {

    private static final String WARNING_TABLE_NAME = "SightWarning";
    private static final String STRING_DEFINE_TABLE_NAME = "SightAppStringDefine";

    /**
     * The joined columns are aliased (PatternKey, ActionName and so on) so they do not clash with
     * t1's own Key column when read by name. LEFT JOIN keeps warnings that have no match; if
     * several definitions match one pattern, that warning appears once per match.
     */
    private String baseQuery = "SELECT t1.*,"
            + " t2.`Key` as PatternKey, t2.DefineName as PatternName, t2.DefineValue as PatternValue,"
            + " t3.`Key` as ActionKey, t3.DefineName as ActionName, t3.DefineValue as ActionValue"
            + " FROM " + WARNING_TABLE_NAME + " t1"
            + " LEFT JOIN " + STRING_DEFINE_TABLE_NAME + " t2 ON t1.Pattern = t2.DefineValue AND t2.DefineName LIKE 'WARNING_PATTERN%'"
            + " LEFT JOIN " + STRING_DEFINE_TABLE_NAME + " t3 ON t1.ButtonAction = t3.`Key`";

    public SightWarningDao(SQLiteDatabase db) {
        super(db);
    }

    public List<SightWarning> findAll() {

        Cursor cursor = db.rawQuery(baseQuery, null);

        List<SightWarning> warnings = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                warnings.add(warningFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return warnings;
    }

    private SightWarning warningFromCursor(Cursor cursor) {
        DefineString actionDefine;

        // An unmatched ButtonAction leaves ActionKey NULL, so the action becomes null rather than
        // a DefineString.
        if (cursor.isNull(cursor.getColumnIndex("ActionKey"))) {
            actionDefine = null;
        } else {
            actionDefine = new DefineString(
                    cursor.getInt(cursor.getColumnIndex("ActionKey")),
                    cursor.getString(cursor.getColumnIndex("ActionName")),
                    cursor.getString(cursor.getColumnIndex("ActionValue")));
        }

        return new SightWarning(
                cursor.getInt(cursor.getColumnIndex("Key")),
                new DefineString(
                        cursor.getInt(cursor.getColumnIndex("PatternKey")),
                        cursor.getString(cursor.getColumnIndex("PatternName")),
                        cursor.getString(cursor.getColumnIndex("PatternValue"))),
                cursor.getString(cursor.getColumnIndex("Icon")),
                cursor.getString(cursor.getColumnIndex("MessageMain")),
                cursor.getString(cursor.getColumnIndex("MessageSub")),
                actionDefine);
    }
}
