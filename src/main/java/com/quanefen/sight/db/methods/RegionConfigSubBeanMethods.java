/*
 * Caches region config sub-beans in "app.db" as a list that is replaced as a whole on each save.
 * Saving truncates the table and then inserts every DTO in list order, all within one Runner.
 * Reading returns the stored list, or null when the table is empty, so callers test for null
 * rather than for an empty list.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.RegionConfigSubBeanDao;
import com.quanefen.sight.dto.RegionConfigSubBeanDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RegionConfigSubBeanMethods {

    // Region config subbeans ---------------------------------------

    public static void saveRegionConfigSubBean(final List<RegionConfigSubBeanDto> regionConfigSubBeanDtoList) {
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        RegionConfigSubBeanDao dao = new RegionConfigSubBeanDao(database);
                        // Truncate comes first so entries from an earlier save never mix with the
                        // new list. Saving an empty list leaves the table empty. A null list
                        // throws NullPointerException in the for-each, after the truncate has
                        // already run.
                        dao.truncate();
                        for (RegionConfigSubBeanDto dto: regionConfigSubBeanDtoList) {
                            dao.register(dto);
                        }
                        return true;
                    }
                });
    }

    public static List<RegionConfigSubBeanDto> readRegionConfigSubBean() {
        return new Transaction<List<RegionConfigSubBeanDto>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<RegionConfigSubBeanDto>>() {
                    @Override
                    public List<RegionConfigSubBeanDto> run(SQLiteDatabase database) {
                        RegionConfigSubBeanDao dao = new RegionConfigSubBeanDao(database);
                        List<RegionConfigSubBeanDto> dtoList = dao.findAll();
                        // An empty result is turned into null. For example, reading right after
                        // saving an empty list returns null.
                        if (dtoList.size() > 0) {
                            return dtoList;
                        } else {
                            return null;
                        }
                    }
                });
    }
}
