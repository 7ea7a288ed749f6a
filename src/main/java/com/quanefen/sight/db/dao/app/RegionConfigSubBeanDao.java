/*
 * Caches a list of region config entries, each with a name, region id, region URL and numeric
 * state, and reads them back as RegionConfigSubBeanDto. The table has no key, so register appends
 * without checking for duplicates. Refreshing the list means emptying the table with truncate or
 * deleteRegionConfigSubBean, which run the same delete, and then registering again.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RegionConfigSubBeanDao extends BaseDao {
    private static final String TABLE_NAME = "t_region_config_sub_bean";
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO " + TABLE_NAME + "(name, regionid, regionurl, state) VALUES (?,?,?,?)";

    public RegionConfigSubBeanDao(SQLiteDatabase db) {
        super(db);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "name         TEXT NOT NULL,"
                + "regionid     TEXT NOT NULL,"
                + "regionurl    TEXT NOT NULL,"
                + "state        INTEGER NOT NULL"
                + ");");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public void truncate() {
        db.delete(TABLE_NAME, null, null);
    }
    
    public void deleteRegionConfigSubBean() {
        db.delete(TABLE_NAME, null, null);
    }

    public void register(RegionConfigSubBeanDto dto) {
        if (dto == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", dto.name);
        values.put("regionid", dto.regionid);
        values.put("regionurl", dto.regionurl);
        values.put("state", dto.state);

        // A null field fails its NOT NULL constraint, so insert returns -1 and stores nothing, and
        // the caller gets no signal.
        db.insert(TABLE_NAME, null, values);
    }

    public List<RegionConfigSubBeanDto> findAll() {
        List<RegionConfigSubBeanDto> regionConfigSubBeanDtoList = new ArrayList<>();
        // No order is requested, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                regionConfigSubBeanDtoList.add(regionConfigSubBeanDtoFromCursor(c));
            }

        } finally {
            c.close();
        }
        return regionConfigSubBeanDtoList;

    }

    /**
     * Columns are looked up by name, so the null projection in findAll has to keep all four
     * columns.
     */
    private RegionConfigSubBeanDto regionConfigSubBeanDtoFromCursor(Cursor c) {
        return new RegionConfigSubBeanDto(
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("regionid")),
                c.getString(c.getColumnIndex("regionurl")),
                c.getLong(c.getColumnIndex("state")));
    }
}
