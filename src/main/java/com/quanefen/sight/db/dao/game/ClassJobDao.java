/*
 * Loads class/job rows from an SQLCipher database and turns them into ClassJob objects, joined
 * with their role so one query returns both. find picks a filter by mode, appends it to the shared
 * join query and maps each row through classJobFromCursor. That mapper reads the name and
 * abbreviation columns for the current language setting. findClassJobCategories separately groups
 * category rows into job lists by key. Each cursor is closed in a finally block, so an exception
 * while mapping still releases it.
 */
package com.quanefen.sight.db.dao.game;

import android.database.Cursor;
import android.util.Log;

import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.dto.game.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ClassJobDao extends BaseDao {
    private static final String CLASS_JOB_TABLE_NAME = "ClassJob";
    private static final String CLASS_JOB_CATEGORY_TABLE_NAME = "ClassJobCategory";
    private static final String ROLE_TABLE_NAME = "Role";

    /**
     * The LEFT JOIN keeps class/jobs with no matching Role row, whose role columns then come back
     * null. The aliases keep the role's Key from clashing with t1.Key.
     */
    private static final String baseQuery = "SELECT " +
            "t1.*, " +
            "t2.Key as RoleKey, " +
            "t2.SightRoleBgColor as RoleBgColor, " +
            "t2.SightRoleTextColor as RoleTextColor " +
            "FROM " + CLASS_JOB_TABLE_NAME + " t1 " +
            "LEFT JOIN " + ROLE_TABLE_NAME + " t2 ON t1.Role = t2.Key";

    public static final String MODE_DETAIL = "detail";
    public static final String MODE_SCHEDULE = "schedule";

    public ClassJobDao(SQLiteDatabase db) {
        super(db);
    }

    public List<ClassJob> find(String mode) {
        String queryCondition;
        // Any mode other than MODE_SCHEDULE, including an unknown string, gets the detail filter,
        // and only that filter orders by UIPriority. A null mode throws here.
        if (mode.equals(MODE_SCHEDULE)) {
            queryCondition = " WHERE SightScheduleX IS NOT NULL AND SightScheduleY IS NOT NULL";
        }
        else {
            queryCondition = " WHERE SightDetailX IS NOT NULL AND SightDetailY IS NOT NULL ORDER BY UIPriority";
        }
        Cursor cursor = this.db.rawQuery(baseQuery + queryCondition, null);
        List<ClassJob> classJobList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                classJobList.add(classJobFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return classJobList;
    }

    public Map<Integer, List<Integer>> findClassJobCategories() {
        // Rows whose Value is 0 are excluded, so they appear in no list.
        Cursor cursor = this.db.query(CLASS_JOB_CATEGORY_TABLE_NAME, null, "Value != 0", null, null, null, null);
        Map<Integer, List<Integer>> categories = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                int key = cursor.getInt(cursor.getColumnIndex("Key"));
                int jobKey = cursor.getInt(cursor.getColumnIndex("ClassJobCategory_key"));
                // The first row for a key creates its list and later rows append to it. For
                // example, rows (1,5), (1,7) and (2,5) give {1:[5,7], 2:[5]}.
                if (categories.get(key) == null) {
                    categories.put(key, new ArrayList<Integer>());
                }
                categories.get(key).add(jobKey);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    private ClassJob classJobFromCursor(Cursor cursor) {
        Role role = null;
        // A null RoleKey means the join found no role, so role stays null.
        if (!cursor.isNull(cursor.getColumnIndex("RoleKey"))) {
            role = new Role(cursor.getInt(cursor.getColumnIndex("RoleKey")),
                    cursor.getString(cursor.getColumnIndex("RoleBgColor")),
                    cursor.getString(cursor.getColumnIndex("RoleTextColor")));
        }
        // Fall back to the English abbreviation column when the current language has none
        int abbrIndex = cursor.getColumnIndex("Abbreviation_" + SettingUtil.getLanguage());
        // getColumnIndex returns -1 when the language-specific column does not exist.
        if (abbrIndex < 0) {
            Log.w(ClassJobDao.class.getName(), "Abbreviation " + SettingUtil.getLanguage() + " not found, use default en.");
            abbrIndex = cursor.getColumnIndex("Abbreviation_en");
        }

        return new ClassJob(cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("Label")),
                cursor.getInt(cursor.getColumnIndex("MainClass")),
                role,
                cursor.getString(cursor.getColumnIndex("Name_" + SettingUtil.getLanguage())),
                cursor.getString(abbrIndex),
                cursor.getString(cursor.getColumnIndex("SightFontIcon")),
                cursor.getString(cursor.getColumnIndex("SightImage")),
                cursor.getInt(cursor.getColumnIndex("SightDetailX")),
                cursor.getInt(cursor.getColumnIndex("SightDetailY")),
                cursor.getInt(cursor.getColumnIndex("SightScheduleX")),
                cursor.getInt(cursor.getColumnIndex("SightScheduleY"))
        );
    }
}
