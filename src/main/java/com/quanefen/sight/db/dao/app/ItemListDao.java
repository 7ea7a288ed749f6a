/*
 * Caches each character's inventory in an SQLCipher table of item rows plus a
 * one-row-per-character display-status table, and rebuilds display-ready items from those rows.
 * Incoming DTOs (a full inventory, retainer contents, purchases, market listings) are flattened
 * into CacheItem rows tagged with a storage type and bulk-inserted in chunks. Reads turn rows into
 * CacheItems through cacheItemFromCursor, then getFullItems or getItemsMap batch-load item
 * details, stains and materia through GameResourceMethods, attach them and sort the result with
 * sortItemsDisplay. The mutating methods issue targeted updates keyed by itemId, or by character
 * plus storage type, and report success by checking how many rows were affected. Instance methods
 * share the database handle passed to the base class and one Gson instance that writes and reads
 * the materia column as JSON bytes.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemListDto.BaseItem;
import com.quanefen.sight.dto.ItemListDto.BaseMateria;
import com.quanefen.sight.dto.ItemListDto.CacheItem;
import com.quanefen.sight.dto.ItemListDto.FullItem;
import com.quanefen.sight.dto.ItemListDto.Inventory;
import com.quanefen.sight.dto.MarketListingDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.PurchaseItemDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Stain;
import com.quanefen.sight.model.ItemStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Data access for the t_item and t_item_status tables. Static members manage the schema and sort
 * items, and instance members read and write rows through the handle passed to BaseDao.
 */
public class ItemListDao extends BaseDao {
    /**
     * Serializes materia lists to JSON for the BLOB column and parses them back in
     * baseItemFromCursor. Built once in the constructor so every write and read uses the same
     * settings.
     */
    private final Gson gson;

    public ItemListDao(SQLiteDatabase db) {
        super(db);
        gson = new GsonBuilder().create();
    }

    private static final String ITEM_TABLE_NAME = "t_item";
    private static final String STATUS_TABLE_NAME = "t_item_status";
    /**
     * Holds one 20-placeholder value tuple. registerItems appends more tuples to it to build a
     * multi-row insert. OR REPLACE means a row whose (characterId, itemId, catalogId) key already
     * exists is overwritten rather than rejected.
     */
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO " + ITEM_TABLE_NAME
            + "(characterId, storageType, itemId, catalogId, stack, signatureName, isCrafted,"
            + "hq, masterpiece, durability, refine, materia, stain, pattern, merchantState, eorzeadbItemId, icon,"
            + "itemType, dateLastModified, sellPrice)"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Must equal both the placeholders per tuple in INSERT_SQL and the bind offsets 1..20 used in
     * setInsertStatement. registerItems divides the variable limit by it to decide how many rows
     * fit in one statement.
     */
    private static final Integer COLUMN_COUNT = 20;

    // t_item
    private static final String COLUMN_CHARACTER_ID = "characterId";
    private static final String COLUMN_STORAGE_TYPE = "storageType";
    private static final String COLUMN_ITEM_ID = "itemId";
    private static final String COLUMN_CATALOG_ID = "catalogId";
    private static final String COLUMN_STACK = "stack";
    private static final String COLUMN_SIGNATURE_NAME = "signatureName";
    private static final String COLUMN_IS_CRAFTED = "isCrafted";
    private static final String COLUMN_HQ = "hq";
    private static final String COLUMN_MASTERPIECE = "masterpiece";
    private static final String COLUMN_DURABILITY = "durability";
    private static final String COLUMN_REFINE = "refine";
    private static final String COLUMN_MATERIA = "materia";
    private static final String COLUMN_STAIN = "stain";
    private static final String COLUMN_PATTERN = "pattern";
    private static final String COLUMN_MERCHANT_STATE = "merchantState";
    private static final String COLUMN_EORZEADB_ITEM_ID = "eorzeadbItemId";
    private static final String COLUMN_ICON = "icon";
    private static final String COLUMN_ITEM_TYPE = "itemType";
    private static final String COLUMN_DATE_LAST_MODIFIED = "dateLastModified";
    private static final String COLUMN_SELL_PRICE = "sellPrice";

    // t_item_status
    private static final String COLUMN_DISPLAY_BUDDY = "displayBuddy";

    public static void createTables(SQLiteDatabase db) {
        // The primary key combines characterId, itemId and catalogId, yet most update and delete
        // calls below match on itemId alone. Crystal rows can carry an empty itemId after
        // registerListing blanks them, and the catalogId part of the key keeps several such rows
        // per character distinct.
        db.execSQL("CREATE TABLE t_item("
                + "characterId        TEXT NOT NULL,"
                + "storageType        TEXT NOT NULL,"
                + "itemId             TEXT NOT NULL,"
                + "catalogId          INTEGER NOT NULL,"
                + "stack              INTEGER NOT NULL,"
                + "signatureName      TEXT,"
                + "isCrafted          BOOLEAN,"
                + "hq                 BOOLEAN,"
                + "masterpiece        BOOLEAN,"
                + "durability         INTEGER,"
                + "refine             INTEGER,"
                + "materia            BLOB,"
                + "stain              INTEGER,"
                + "pattern            INTEGER,"
                + "merchantState      INTEGER,"
                + "eorzeadbItemId     TEXT,"
                + "icon               TEXT,"
                + "itemType           INTEGER,"
                + "dateLastModified   BIGINT,"
                + "sellPrice          TEXT,"
                + "PRIMARY KEY(characterId, itemId, catalogId));");

        // One row per character. characterId is the primary key, so registerStatus can upsert by
        // replacing.
        db.execSQL("CREATE TABLE t_item_status("
                + "characterId    TEXT PRIMARY KEY NOT NULL,"
                + "displayBuddy   BOOLEAN NOT NULL);");
    }

    /**
     * Removes every row from both tables but keeps the schema, unlike dropTables.
     */
    public static void truncate(SQLiteDatabase db) {
        db.delete(ITEM_TABLE_NAME, null, null);
        db.delete(STATUS_TABLE_NAME, null, null);
    }

    /**
     * IF EXISTS lets this run on a database where the tables were never created.
     */
    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + ITEM_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + STATUS_TABLE_NAME);
    }

    /**
     * Sorts the list in place. Keys are compared in this order: UI category kind ascending, UI
     * category priority ascending, equip level descending, item level descending, sortId
     * ascending, catalogId ascending, then masterpiece, hq, materia count, refine and stack, all
     * descending. An item without itemDetails gets 0 for every detail-based key, and getItemLevel
     * gives it 1. Example: two items in the same UI category and priority with equip levels 50 and
     * 30 put the 50 first, because that key is appended as (f2, f1).
     */
    public static void sortItemsDisplay(List<FullItem> items) {
        // The three defines are read once per sort and passed into getItemLevel, instead of being
        // looked up on every comparison.
        final int ITEM_CATEGORY_BAIT = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_BAIT");
        final int ITEM_CATEGORY_FOOD = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_FOOD");
        final int ITEM_UICATEGORY_MEAL = DataStorage.getInstance().getDownloadDefineInteger("ITEM_UICATEGORY_MEAL");

        // 食事・釣り餌：itemLevel
        // 装備：equipLevel＞itemLevel
        // 装備以外：itemLevel
        Collections.sort(items, new Comparator<FullItem>() {
            @Override
            public int compare(FullItem f1, FullItem f2) {
                // Swapping f1 and f2 in an append reverses that key to descending order. The
                // instanceInfo keys at the end need a non-null materia list on every item, because
                // size() is called on it directly.
                return new CompareToBuilder()
                        .append(f1.itemDetails != null ? f1.itemDetails.uiCategory.kind.key : 0,
                                f2.itemDetails != null ? f2.itemDetails.uiCategory.kind.key : 0)
                        .append(f1.itemDetails != null ? f1.itemDetails.uiCategory.priority : 0,
                                f2.itemDetails != null ? f2.itemDetails.uiCategory.priority : 0)
                        .append(f2.itemDetails != null ? f2.itemDetails.equipLevel : 0,
                                f1.itemDetails != null ? f1.itemDetails.equipLevel : 0)
                        .append(getItemLevel(f2, ITEM_CATEGORY_BAIT, ITEM_CATEGORY_FOOD, ITEM_UICATEGORY_MEAL),
                                getItemLevel(f1, ITEM_CATEGORY_BAIT, ITEM_CATEGORY_FOOD, ITEM_UICATEGORY_MEAL))
                        .append(f1.itemDetails != null ? f1.itemDetails.sortId : 0,
                                f2.itemDetails != null ? f2.itemDetails.sortId : 0)
                        .append(f1.instanceInfo.catalogId, f2.instanceInfo.catalogId)
                        .append(f2.instanceInfo.masterpiece, f1.instanceInfo.masterpiece)
                        .append(f2.instanceInfo.hq, f1.instanceInfo.hq)
                        .append(f2.instanceInfo.materia.size(), f1.instanceInfo.materia.size())
                        .append(f2.instanceInfo.refine, f1.instanceInfo.refine)
                        .append(f2.instanceInfo.stack, f1.instanceInfo.stack)
                        .toComparison();
            }
        });
    }

    /**
     * Returns the real itemLevel only for equippable items (equipSlotCategory set), bait, or food
     * whose UI category is the meal category. Every other item returns 1, so those items tie on
     * this key and fall through to sortId. Example: a food-category item in a non-meal UI category
     * returns 1 even if its itemLevel is 20.
     */
    private static int getItemLevel(FullItem item, int itemCategoryBait, int itemCategoryFood, int itemUICategoryMeal) {
        if (item.itemDetails != null
                && (item.itemDetails.equipSlotCategory != null
                || item.itemDetails.category == itemCategoryBait
                || ((item.itemDetails.uiCategory.key == itemUICategoryMeal)
                && (item.itemDetails.category == itemCategoryFood)))) {
            return item.itemDetails.itemLevel;
        }
        return 1;
    }

    /**
     * Upserts the flag: CONFLICT_REPLACE on the characterId primary key replaces any earlier row.
     * The boolean is stored as 1 or 0 to match how findStatus reads it back.
     */
    public void registerStatus(String characterId, boolean displayBuddy) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHARACTER_ID, characterId);
        values.put(COLUMN_DISPLAY_BUDDY, (displayBuddy ? 1 : 0));
        db.insertWithOnConflict(STATUS_TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when the character has no status row. The finally block closes the cursor on
     * both the return path and the fall-through path.
     */
    public ItemStatus findStatus(String characterId) {
        Cursor cursor = db.query(STATUS_TABLE_NAME, null,
                COLUMN_CHARACTER_ID + " = ?",
                new String[]{characterId},
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                // Only the stored value 1 reads as true, so any other integer in displayBuddy
                // becomes false.
                return new ItemStatus(
                        cursor.getString(cursor.getColumnIndex(COLUMN_CHARACTER_ID)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_BUDDY)) == 1);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Uses only the first row the query returns for this itemId, then enriches it through
     * getFullItems. Returns null when no row matches.
     */
    public ItemListDto.FullItem findItem(String itemId) {
        CacheItem cacheItem = null;
        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                COLUMN_ITEM_ID + " = ?",
                new String[]{itemId},
                null, null, null);

        try {
            if (cursor.moveToFirst()) {
                cacheItem = cacheItemFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        List<FullItem> fullItems = new ArrayList<>();
        // getFullItems yields exactly one FullItem for each CacheItem, so the list is non-empty
        // whenever a row was found.
        if (cacheItem != null) {
            fullItems = getFullItems(Collections.singletonList(cacheItem));
        }

        return fullItems.isEmpty() ? null : fullItems.get(0);
    }

    /**
     * Builds one "?" per requested id, so three ids give "itemId IN(?,?,?)" bound to the ids in
     * order. The result is enriched and sorted by getFullItems, not kept in the order of the input
     * ids.
     */
    public List<FullItem> findItems(List<String> itemIds) {
        List<String> InClause = new ArrayList<>();
        for (int i = 0; i < itemIds.size(); i++) {
            InClause.add("?");
        }

        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                COLUMN_ITEM_ID + " IN(" + StringUtils.join(InClause, ",") + ")",
                itemIds.toArray(new String[]{}),
                null, null, null);

        List<CacheItem> cacheItems = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                cacheItems.add(cacheItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return getFullItems(cacheItems);
    }

    /**
     * Loads every row of the character and groups it by storage type through getItemsMap. The
     * "bag" key is present even when the character has no rows.
     */
    public Map<String, List<FullItem>> findItems(String characterId) {
        List<CacheItem> cacheItems = new ArrayList<>();
        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                COLUMN_CHARACTER_ID + " = ?",
                new String[]{characterId},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                cacheItems.add(cacheItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return getItemsMap(cacheItems);
    }

    /**
     * Restricts the character's rows to the given storage types. Example: ["bag", "crystal"]
     * builds "characterId = ? AND storageType IN (?,?)" with arguments [characterId, "bag",
     * "crystal"].
     */
    public Map<String, List<FullItem>> findItems(String characterId, List<String> storageTypeList) {
        StringBuilder storageTypeClause = new StringBuilder();
        storageTypeClause.append(ItemListDao.COLUMN_CHARACTER_ID)
                .append(" = ? AND ")
                .append(ItemListDao.COLUMN_STORAGE_TYPE)
                .append(" IN (");
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(characterId);
        for (int i = 0; i < storageTypeList.size(); i++) {
            storageTypeClause.append("?");
            // The last placeholder is followed by the closing parenthesis and every earlier one by
            // a comma. whereArgs grows in the same order as the placeholders, so each type binds
            // to its own "?".
            storageTypeClause.append(i == storageTypeList.size() - 1 ? ")" : ",");
            whereArgs.add(storageTypeList.get(i));
        }

        List<CacheItem> cacheItems = new ArrayList<>();
        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                storageTypeClause.toString(),
                whereArgs.toArray(new String[0]),
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                cacheItems.add(cacheItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return getItemsMap(cacheItems);
    }

    /**
     * Each filter applies only when its argument is non-null and non-empty. With both absent, the
     * where clause and arguments stay null and every row in t_item is returned. Example:
     * characterId "" and storageType "bag" give "storageType = ?" with ["bag"].
     */
    public List<FullItem> findItems(String characterId, String storageType) {
        StringBuilder where = null;
        List<String> values = null;

        if (characterId != null && !characterId.isEmpty()) {
            where = new StringBuilder();
            values = new ArrayList<>();

            where.append(COLUMN_CHARACTER_ID)
                    .append(" = ?");

            values.add(characterId);
        }
        if (storageType != null && !storageType.isEmpty()) {
            // " AND " is added only when the character condition was already written, so the
            // clause never starts with a connector.
            if (where == null) {
                where = new StringBuilder();
            } else {
                where.append(" AND ");
            }
            if (values == null) {
                values = new ArrayList<>();
            }

            where.append(COLUMN_STORAGE_TYPE)
                    .append(" = ?");

            values.add(storageType);
        }

        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                where != null ? where.toString() : null,
                values != null ? values.toArray(new String[]{}) : null,
                null, null, null);

        List<CacheItem> cacheItems = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                cacheItems.add(cacheItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return getFullItems(cacheItems);
    }

    /**
     * Returns raw CacheItems in query order, without item details and without sorting. This makes
     * it cheaper than the findItems variants when callers only need stored fields.
     */
    public List<CacheItem> findCatalogIdItems(String characterId, int catalogId) {
        Cursor cursor = db.query(ITEM_TABLE_NAME, null,
                COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_CATALOG_ID + " = ?",
                new String[]{characterId, String.valueOf(catalogId)},
                null, null, null);

        List<CacheItem> cacheItems = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                cacheItems.add(cacheItemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return cacheItems;
    }

    /**
     * Groups the character's rows by storage type. A storage type with no rows has no key in the
     * map, rather than a zero entry.
     */
    public Map<String, Integer> countItems(String characterId) {
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_STORAGE_TYPE + ", COUNT(*) as count FROM " + ITEM_TABLE_NAME
                        + " WHERE " + COLUMN_CHARACTER_ID + " = ?"
                        + " GROUP BY " + COLUMN_STORAGE_TYPE,
                new String[]{characterId});

        Map<String, Integer> map = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                // The "count" column name comes from the alias in the SELECT above, and both must
                // change together.
                map.put(cursor.getString(cursor.getColumnIndex(COLUMN_STORAGE_TYPE)),
                        cursor.getInt(cursor.getColumnIndex("count")));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /**
     * Returns the number of rows, not the sum of their stacks. The cursor is closed in finally
     * even though the value is returned from inside try.
     */
    public int countItems(String characterId, String storageType) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + ITEM_TABLE_NAME
                + " WHERE " + COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ?", new String[]{characterId, storageType});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Despite the name, returns the stack value of the first matching crystal row, which is the
     * quantity held, not a row count. Returns 0 when the character has no crystal row for that
     * catalogId.
     */
    public int countCrystals(String characterId, Integer catalogId) {
        Cursor cursor = db.query(ITEM_TABLE_NAME, new String[]{COLUMN_STACK},
                COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_CATALOG_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ?",
                new String[]{characterId, String.valueOf(catalogId), "crystal"},
                null, null, null);

        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(COLUMN_STACK)) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * A null or empty characterId yields a null where clause, which deletes every row in t_item
     * for all characters.
     */
    public void deleteItems(String characterId) {
        String whereClause = (characterId == null || characterId.isEmpty()) ? null
                : COLUMN_CHARACTER_ID + " = ?";
        String[] whereArgs = (characterId == null || characterId.isEmpty()) ? null
                : new String[]{characterId};
        db.delete(ItemListDao.ITEM_TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Flattens the inventory DTO into CacheItems, tagging each container with a storage type
     * string. Gil is wrapped in a one-element list and stored as a "currency" row. The rows are
     * then written through the chunked insert, which replaces rows with matching keys but leaves
     * other existing rows alone.
     */
    public void registerItems(String cid, ItemListDto itemListDto) {
        final List<CacheItem> bagCache = getCacheItems(cid, "bag", itemListDto.bag);
        final List<CacheItem> armoryChestCache = getCacheItems(cid, "armoryChest", itemListDto.armoryChest);
        final List<CacheItem> equipmentCache = getCacheItems(cid, "equipment", itemListDto.equipment);
        final List<CacheItem> fcCache = getCacheItems(cid, "chocoboBagFree", itemListDto.chocoboBagFree);
        final List<CacheItem> pcCache = getCacheItems(cid, "chocoboBagPaid", itemListDto.chocoboBagPaid);
        final List<CacheItem> gilCache = getCacheItems(cid, "currency", Collections.singletonList(itemListDto.gil));
        final List<CacheItem> crystalCache = getCacheItems(cid, "crystal", itemListDto.crystal);
        final List<CacheItem> recycleCache = getCacheItems(cid, "recycle", itemListDto.recycle);

        final List<CacheItem> cacheList = new ArrayList<>();
        cacheList.addAll(bagCache);
        cacheList.addAll(armoryChestCache);
        cacheList.addAll(equipmentCache);
        cacheList.addAll(fcCache);
        cacheList.addAll(pcCache);
        cacheList.addAll(gilCache);
        cacheList.addAll(crystalCache);
        cacheList.addAll(recycleCache);

        registerItems(cacheList);
    }

    /**
     * Same flattening for a retainer. The retainer's market rack is stored under the "listing"
     * storage type, which registerListing, cancelListing and changePrice also operate on.
     */
    public void registerItems(String cid, RetainerInfoDto retainerInfoDto) {
        final List<CacheItem> bagCache = getCacheItems(cid, "bag", retainerInfoDto.bag);
        final List<CacheItem> equipmentCache = getCacheItems(cid, "equipment", retainerInfoDto.equipment);
        final List<CacheItem> gilCache = getCacheItems(cid, "currency", Collections.singletonList(retainerInfoDto.gil));
        final List<CacheItem> crystalCache = getCacheItems(cid, "crystal", retainerInfoDto.crystal);
        final List<CacheItem> listingCache = getCacheItems(cid, "listing", retainerInfoDto.marketRack);

        final List<CacheItem> cacheList = new ArrayList<>();
        cacheList.addAll(bagCache);
        cacheList.addAll(gilCache);
        cacheList.addAll(crystalCache);
        cacheList.addAll(equipmentCache);
        cacheList.addAll(listingCache);

        registerItems(cacheList);
    }

    /**
     * Splits the rows into several multi-row INSERT statements so that no statement binds more
     * than MAX_VARIABLE_NUMBER variables. For example, if that limit were 999, each statement
     * would hold 999 / 20 = 49 rows, and 120 items would need ceil(120 / 49) = 3 statements of 49,
     * 49 and 22 rows. An empty list gives a count of 0 and executes nothing.
     */
    private void registerItems(List<CacheItem> items) {
        final int statementItemCount = ItemListDao.MAX_VARIABLE_NUMBER / ItemListDao.COLUMN_COUNT;
        final int statementCount = (int) Math.ceil((double) items.size() / statementItemCount);
        SQLiteStatement statement = null;

        for (int idx = 1; idx <= statementCount; idx++) {
            try {
                // Only the final statement can be shorter. With the numbers above, it gets 120 - 2
                // * 49 = 22 rows.
                int bulkItemCount = ((idx == statementCount) ? items.size() - (idx - 1) * statementItemCount : statementItemCount);

                StringBuilder insertSql = new StringBuilder();
                insertSql.append(INSERT_SQL);
                // Starts at 1 because INSERT_SQL already contains the first tuple, so
                // bulkItemCount - 1 extra tuples are appended.
                for (int idxItem = 1; idxItem < bulkItemCount; idxItem++) {
                    insertSql.append(", (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                }
                // Compiled once per chunk, because the last chunk can have a different tuple count
                // and so different SQL text.
                statement = db.compileStatement(insertSql.toString());

                // loopLength is an absolute index into items: the chunk covers
                // items[(idx-1)*statementItemCount, loopLength).
                final int loopLength = (idx - 1) * statementItemCount + bulkItemCount;
                for (int idxItem = (idx - 1) * statementItemCount; idxItem < loopLength; idxItem++) {
                    // insertSQLに渡す値の起点（ここから20ずつ増える）
                    int bindValPoint = ItemListDao.COLUMN_COUNT * ((idxItem - ((idx - 1) * statementItemCount)));

                    // Row k of the chunk gets offset 20*k, so setInsertStatement binds positions
                    // 20k+1 through 20k+20. Example: the third row, k = 2, fills positions 41 to
                    // 60.
                    setInsertStatement(items.get(idxItem), statement, bindValPoint);
                }
                // The whole chunk runs as a single statement. Any transaction around the chunks
                // has to come from the caller.
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Reassigns the listed items to another character and storage type in one UPDATE. Three ids
     * build "itemId = ? OR itemId = ? OR itemId = ?". Success requires the affected-row count to
     * equal the list size, so a duplicate id or an id present in more than one row makes it return
     * false even though the rows were changed.
     */
    public boolean moveItems(List<String> itemIdList, String cid, String storageType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHARACTER_ID, cid);
        values.put(COLUMN_STORAGE_TYPE, storageType);

        StringBuilder where = new StringBuilder();
        for (int idx = 0; idx < itemIdList.size(); idx++) {
            where.append(COLUMN_ITEM_ID + " = ?");
            if (idx != itemIdList.size() - 1) {
                where.append(" OR ");
            }
        }

        return db.update(ITEM_TABLE_NAME, values, where.toString(), itemIdList.toArray(new String[itemIdList.size()])) == itemIdList.size();
    }

    /**
     * Writes absolute gil amounts, not deltas, to each character's "currency" row, so callers must
     * pass the final balances. Both updates run even when the first one fails. Each side counts as
     * success only when exactly one row changes.
     */
    public boolean moveGil(String giverCid, Integer giverGil, String receiverCid, Integer receiverGil) {
        boolean success = true;
        ContentValues values;

        // 譲渡側
        values = new ContentValues();
        values.put(COLUMN_STACK, giverGil);

        int processedGiver = db.update(ITEM_TABLE_NAME, values,
                COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = 'currency'",
                new String[]{giverCid});
        if (processedGiver != 1) {
            success = false;
        }

        // 譲渡された側
        values = new ContentValues();
        values.put(COLUMN_STACK, receiverGil);

        int processedReceiver = db.update(ITEM_TABLE_NAME, values,
                COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = 'currency'",
                new String[]{receiverCid});
        if (processedReceiver != 1) {
            success = false;
        }

        return success;
    }

    /**
     * Moves the item into the current character's "recycle" storage, recording deleteType in
     * itemType, the recycle timestamp and the total sell value. For a sale it also credits gil. If
     * the response names an item pushed out of the recycle list, that row is deleted. Every step
     * runs, and the result is false if any of them touched an unexpected number of rows.
     */
    public boolean processItem(ProcessItemDto processItemDto, FullItem deleteItem, Integer deleteType, Inventory inventory) {
        boolean success = true;
        ContentValues values = null;

        // 対象アイテム移動
        values = new ContentValues();
        values.put(COLUMN_CHARACTER_ID, SightApplication.getInstance().getMyCharacterId());
        values.put(COLUMN_STORAGE_TYPE, "recycle");
        values.put(COLUMN_ITEM_TYPE, deleteType);
        values.put(COLUMN_DATE_LAST_MODIFIED, processItemDto.recycle.updatedTime);

        // Gil
        int sellPrice = ItemUtil.getSellPrice(deleteItem) * deleteItem.instanceInfo.stack;
        values.put(COLUMN_SELL_PRICE, sellPrice);

        int processedDeleteItem = db.update(ITEM_TABLE_NAME, values, COLUMN_ITEM_ID + " = ?", new String[]{deleteItem.instanceInfo.itemId});
        if (processedDeleteItem != 1) {
            success = false;
        }

        // 売却の場合はGil更新
        int processedGil = 1;
        if (deleteType == ProcessItemDto.DELETE_TYPE_SELL) {
            values = new ContentValues();
            // The new balance is the caller's current gil plus the total. Example: 1000 + 60 =
            // 1060, written as an absolute value.
            values.put(COLUMN_STACK, inventory.gil + sellPrice);

            processedGil = db.update(
                    ITEM_TABLE_NAME, values,
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ?",
                    new String[]{inventory.characterId, "currency"});
            // Any count other than 1 becomes 0 so the combined check below treats it as failure.
            if (processedGil != 1) {
                processedGil = 0;
            }
        }

        // 完全更新の場合は押し出される1件を削除
        int processedFlush = 1;
        // A null deletedItemId means nothing was pushed out, and processedFlush keeps its neutral
        // value of 1.
        if (processItemDto.recycle.deletedItemId != null) {
            processedFlush = db.delete(ITEM_TABLE_NAME, COLUMN_ITEM_ID + " = ?", new String[]{processItemDto.recycle.deletedItemId});
            if (processedFlush <= 0) {
                success = false;
            }
        }

        // Collects the failures that were only recorded as zero counts above. The Gil step is
        // reported only here.
        if (processedDeleteItem == 0 || processedGil == 0 || processedFlush == 0) {
            success = false;
        }

        return success;
    }

    /**
     * Reverses processItem: puts the item back in the character's bag and clears itemType,
     * timestamp and stored sell price. When itemType is 1, the case the code's own comment marks
     * as a sale, it also takes the sold value back out of gil. Returns true only when each update
     * that ran changed exactly one row.
     */
    public boolean recycle(String cid, FullItem recycleItem, Integer gil) {
        ContentValues values;

        // 対象アイテム移動
        values = new ContentValues();
        values.put(COLUMN_CHARACTER_ID, cid);
        values.put(COLUMN_STORAGE_TYPE, "bag");
        values.put(COLUMN_ITEM_TYPE, 0);
        values.put(COLUMN_DATE_LAST_MODIFIED, 0L);
        // The row's sell price is cleared here, but the refund below reads the copy held in
        // recycleItem, so it still uses the value recorded when the item was processed.
        values.put(COLUMN_SELL_PRICE, "");

        int processedRecycleItem = db.update(ITEM_TABLE_NAME, values,
                COLUMN_ITEM_ID + " = ?",
                new String[]{recycleItem.instanceInfo.itemId});
        if (processedRecycleItem != 1) {
            processedRecycleItem = 0;
        }

        // 売却の場合はGil更新
        int processedGil = 1;
        if (recycleItem.instanceInfo.itemType == 1) {
            values = new ContentValues();
            // Example: gil 1000 and a stored sell price of "60" give 940. The stored price must be
            // a numeric string for Integer.parseInt to accept it.
            values.put(COLUMN_STACK, gil - Integer.parseInt(recycleItem.instanceInfo.sellPrice));

            processedGil = db.update(
                    ITEM_TABLE_NAME, values,
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ?",
                    new String[]{cid, "currency"});
            if (processedGil != 1) {
                processedGil = 0;
            }
        }

        return processedRecycleItem != 0 && processedGil != 0;
    }

    /**
     * Handles three cases. With no item in the response and a crystal as the source, it empties
     * the crystal row and inserts a listing row for the retainer. With no item and a non-crystal
     * source, it moves the whole row to the retainer's listing. With an item in the response, it
     * inserts that listed part as a new row and reduces the source stack. Returns false as soon as
     * a case's writes report no affected row or a failed insert.
     */
    public boolean registerListing(String retainerId, MarketListingDto marketListingDto, FullItem listingItem, int pricePerUnit) {
        // 単品のアイテムを出品
        if (marketListingDto.item == null) {
            // 元のアイテムがクリスタルの場合
            if (listingItem.instanceInfo.storageType.equals("crystal")) {
                ContentValues values = new ContentValues();
                // The crystal row is kept, with an empty itemId and zero stack, instead of being
                // deleted. cancelListing later finds it by catalogId and treats the empty itemId
                // as a signal to adopt the listing's id.
                values.put(COLUMN_ITEM_ID, "");
                values.put(COLUMN_STACK, 0);

                int processedCrystalForListing = db.update(ITEM_TABLE_NAME, values,
                        COLUMN_ITEM_ID + " = ?",
                        new String[]{listingItem.instanceInfo.itemId});

                // Built from the source crystal's instance data, so the listing row takes over the
                // crystal's original itemId and stack, with pricePerUnit as its sell price.
                ContentValues valuesListing = insertValuesForListing(retainerId, "listing", listingItem.instanceInfo, pricePerUnit);

                long processedListing = db.insert(ItemListDao.ITEM_TABLE_NAME, null, valuesListing);
                // Both writes have already run by the time this check fails, so a partial result
                // is not rolled back here.
                if (processedCrystalForListing <= 0 || processedListing == -1) {
                    return false;
                }
            } else {
                // A non-crystal item keeps its own row. Only the owner, storage type, price and
                // merchant state change, so its itemId stays the same.
                ContentValues values = new ContentValues();
                values.put(COLUMN_CHARACTER_ID, retainerId);
                values.put(COLUMN_STORAGE_TYPE, "listing");
                values.put(COLUMN_SELL_PRICE, pricePerUnit);
                values.put(COLUMN_MERCHANT_STATE, 0);

                int processedListing = db.update(ITEM_TABLE_NAME, values,
                        COLUMN_ITEM_ID + " = ?",
                        new String[]{listingItem.instanceInfo.itemId});

                if (processedListing <= 0) {
                    return false;
                }
            }
        } else {
            // A null price makes insertValuesForListing take the sell price from the response
            // item, or "0" when that is null.
            ContentValues valuesListing = insertValuesForListing(retainerId, "listing", marketListingDto.item, null);
            long processedListing = db.insert(ItemListDao.ITEM_TABLE_NAME, null, valuesListing);

            ContentValues values = new ContentValues();
            // Example: a source stack of 99 with 20 listed leaves 79.
            values.put(COLUMN_STACK, listingItem.instanceInfo.stack - marketListingDto.item.stack);

            int processedInventory = db.update(ITEM_TABLE_NAME, values,
                    COLUMN_ITEM_ID + " = ?",
                    new String[]{listingItem.instanceInfo.itemId});

            if (processedListing == -1 || processedInventory <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * For a crystal, deletes the listing row and merges its quantity back into the retainer's
     * crystal row for the same catalogId. Returns false when no such row exists. For any other
     * item, moves its row back to the retainer's bag with sell price "0" and a NULL merchant
     * state.
     */
    public boolean cancelListing(String retainerId, FullItem listingItem) {
        if (DataStorage.getInstance().isCrystal(listingItem.instanceInfo.catalogId)) {

            // 出品したクリスタルをDBから削除
            db.delete(ItemListDao.ITEM_TABLE_NAME,
                    COLUMN_ITEM_ID + " = ?",
                    new String[]{listingItem.instanceInfo.itemId});

            // 既存スタックを検索してアイテムIDと数を更新
            CacheItem cacheItem = null;
            Cursor cursor = db.query(ItemListDao.ITEM_TABLE_NAME, null,
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ? AND " + COLUMN_CATALOG_ID + " = ?",
                    new String[]{retainerId, "crystal", String.valueOf(listingItem.instanceInfo.catalogId)},
                    null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    cacheItem = cacheItemFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }

            if (cacheItem == null) {
                return false;
            }

            ContentValues values = new ContentValues();
            // An empty itemId marks a crystal row emptied by registerListing, so it takes the
            // listing's itemId. Otherwise the existing id is kept. Example: an emptied row with
            // stack 0 plus a 30-crystal listing becomes that listing's id with stack 30.
            values.put(COLUMN_ITEM_ID, cacheItem.itemId.isEmpty() ? listingItem.instanceInfo.itemId : cacheItem.itemId);
            values.put(COLUMN_STACK, listingItem.instanceInfo.stack + cacheItem.stack);

            int processedInventory = db.update(ItemListDao.ITEM_TABLE_NAME, values,
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ? AND " + COLUMN_CATALOG_ID + " = ?",
                    new String[]{retainerId, "crystal", String.valueOf(listingItem.instanceInfo.catalogId)});

            // Matching on character, storage type and catalog must hit exactly one row, so two
            // crystal rows for the same catalog also count as failure.
            if (processedInventory != 1) {
                return false;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CHARACTER_ID, retainerId);
            values.put(COLUMN_STORAGE_TYPE, "bag");
            values.put(COLUMN_SELL_PRICE, "0");
            values.putNull(COLUMN_MERCHANT_STATE);

            int processedInventory = db.update(ItemListDao.ITEM_TABLE_NAME, values,
                    COLUMN_ITEM_ID + " = ?",
                    new String[]{listingItem.instanceInfo.itemId});

            if (processedInventory != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * The int price is written into the TEXT sellPrice column. Success means exactly one row
     * carried this itemId.
     */
    public boolean changePrice(String listingItemId, int pricePerUnit) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SELL_PRICE, pricePerUnit);

        int processedPrice = db.update(ITEM_TABLE_NAME, values, COLUMN_ITEM_ID + " = ?", new String[]{listingItemId});
        return processedPrice == 1;
    }

    /**
     * Applies a purchase response to the current character. An item is either written over an
     * existing bag row (merged) or inserted as a new bag row. A crystal requires an existing
     * crystal row for that catalog and overwrites its itemId and stack with the response values.
     * Gil is then set to the response's absolute balance in every case, including after a failure.
     */
    public boolean purchaseItem(PurchaseItemDto purchaseItemDto) {
        boolean success = true;
        if (purchaseItemDto.isItem()) {
            // The ternary picks update or insert, and a true result from either branch marks the
            // purchase as failed.
            if (purchaseItemDto.merged
                    ? db.update(ITEM_TABLE_NAME, itemValues(purchaseItemDto.bag, false), COLUMN_ITEM_ID + " = ?", new String[]{purchaseItemDto.bag.itemId}) == -1
                    : db.insert(ITEM_TABLE_NAME, null, itemValues(purchaseItemDto.bag, true)) == -1) {
                success = false;
            }
        } else if (purchaseItemDto.isCrystal()) {
            CacheItem crystalItem = null;
            Cursor cursor = db.query(ItemListDao.ITEM_TABLE_NAME, null,
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ? AND " + COLUMN_CATALOG_ID + " = ?",
                    new String[]{SightApplication.getInstance().getMyCharacterId(), "crystal", String.valueOf(purchaseItemDto.crystal.catalogId)},
                    null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    crystalItem = cacheItemFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }

            // The lookup guarantees the character already holds a crystal row for this catalog.
            // The update must then change exactly one row, so a missing or duplicated row fails.
            if (crystalItem == null
                    || db.update(ITEM_TABLE_NAME,
                    crystalValues(purchaseItemDto.crystal, false),
                    COLUMN_CHARACTER_ID + " = ? AND " + COLUMN_STORAGE_TYPE + " = ? AND " + COLUMN_CATALOG_ID + " = ?",
                    new String[]{SightApplication.getInstance().getMyCharacterId(), "crystal", String.valueOf(purchaseItemDto.crystal.catalogId)}
            ) != 1) {
                success = false;
            }
        } else {
            success = false;
        }

        // Runs regardless of the outcome above, so the currency row always reflects the server's
        // balance.
        ContentValues values = new ContentValues();
        values.put(ItemListDao.COLUMN_STACK, purchaseItemDto.gil);
        int gilUpdated = db.update(ItemListDao.ITEM_TABLE_NAME, values,
                ItemListDao.COLUMN_CHARACTER_ID + " = ? AND " + ItemListDao.COLUMN_STORAGE_TYPE + " = ?",
                new String[]{SightApplication.getInstance().getMyCharacterId(), "currency"});

        if (gilUpdated != 1) {
            success = false;
        }

        return success;
    }

    /**
     * Wraps each item with its owner and storage type. A null or empty list gives an empty result,
     * so that container adds no rows.
     */
    private List<CacheItem> getCacheItems(String characterId, String storageType, List<BaseItem> items) {
        List<CacheItem> cacheList = new ArrayList<>();

        if (items != null && !items.isEmpty()) {
            for (BaseItem item : items) {
                cacheList.add(new CacheItem(characterId, storageType, item));
            }
        }

        return cacheList;
    }

    /**
     * idx is the zero-based offset of this row's first placeholder, and positions idx+1 to idx+20
     * follow the column order of INSERT_SQL. Null fields become "" for strings, 0 for numbers and
     * "0" for sellPrice. isCrafted and merchantState are left unbound when null, and SQLite binds
     * an unbound parameter as NULL, which baseItemFromCursor reads back as null.
     */
    private void setInsertStatement(CacheItem cacheItem, SQLiteStatement statement, int idx) {
        statement.bindString(idx + 1, cacheItem.characterId);
        statement.bindString(idx + 2, cacheItem.storageType);
        statement.bindString(idx + 3, cacheItem.itemId);
        statement.bindLong(idx + 4, cacheItem.catalogId);
        statement.bindLong(idx + 5, cacheItem.stack);
        statement.bindString(idx + 6, ObjectUtils.defaultIfNull(cacheItem.signatureName, ""));
        if (cacheItem.isCrafted != null) {
            statement.bindLong(idx + 7, cacheItem.isCrafted ? 1 : 0);
        }
        statement.bindLong(idx + 8, ObjectUtils.defaultIfNull(cacheItem.hq, 0));
        statement.bindLong(idx + 9, ObjectUtils.defaultIfNull(cacheItem.masterpiece, 0));
        statement.bindLong(idx + 10, ObjectUtils.defaultIfNull(cacheItem.durability, 0));
        statement.bindLong(idx + 11, ObjectUtils.defaultIfNull(cacheItem.refine, 0));

        // A null materia list is written as an empty JSON array, so the column always holds
        // parseable JSON for rows inserted here.
        String json = gson.toJson(
                ObjectUtils.defaultIfNull(cacheItem.materia, new ArrayList<>()),
                new TypeToken<List<BaseMateria>>() {
                }.getType()
        );
        // Encoded with the platform default charset, the same one new String(byte[]) uses when
        // baseItemFromCursor decodes it.
        statement.bindBlob(idx + 12, json.getBytes());

        statement.bindLong(idx + 13, ObjectUtils.defaultIfNull(cacheItem.stain, 0));
        statement.bindLong(idx + 14, ObjectUtils.defaultIfNull(cacheItem.pattern, 0));
        if (cacheItem.merchantState != null) {
            statement.bindLong(idx + 15, cacheItem.merchantState);
        }
        statement.bindString(idx + 16, ObjectUtils.defaultIfNull(cacheItem.eorzeadbItemId, ""));
        statement.bindString(idx + 17, ObjectUtils.defaultIfNull(cacheItem.icon, ""));
        statement.bindLong(idx + 18, ObjectUtils.defaultIfNull(cacheItem.itemType, 0));
        statement.bindLong(idx + 19, ObjectUtils.defaultIfNull(cacheItem.dateLastModified, 0L));
        statement.bindString(idx + 20, ObjectUtils.defaultIfNull(cacheItem.sellPrice, "0"));
    }

    /**
     * Builds a full row for db.insert with the same null defaults as setInsertStatement, except
     * that merchantState is always 0. A non-null pricePerUnit overrides the item's own sellPrice.
     * Example: 1500 is stored as "1500".
     */
    private ContentValues insertValuesForListing(String characterId, String storageType, BaseItem baseItem, Integer pricePerUnit) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CHARACTER_ID, characterId);
        values.put(COLUMN_STORAGE_TYPE, storageType);
        values.put(COLUMN_ITEM_ID, baseItem.itemId);
        values.put(COLUMN_CATALOG_ID, baseItem.catalogId);
        values.put(COLUMN_STACK, baseItem.stack);
        values.put(COLUMN_SIGNATURE_NAME, ObjectUtils.defaultIfNull(baseItem.signatureName, ""));

        if (baseItem.isCrafted != null) {
            values.put(COLUMN_IS_CRAFTED, baseItem.isCrafted ? 1 : 0);
        }
        values.put(COLUMN_HQ, ObjectUtils.defaultIfNull(baseItem.hq, 0));
        values.put(COLUMN_MASTERPIECE, ObjectUtils.defaultIfNull(baseItem.masterpiece, 0));
        values.put(COLUMN_DURABILITY, ObjectUtils.defaultIfNull(baseItem.durability, 0));
        values.put(COLUMN_REFINE, ObjectUtils.defaultIfNull(baseItem.refine, 0));

        String json = gson.toJson(
                ObjectUtils.defaultIfNull(baseItem.materia, new ArrayList<>()),
                new TypeToken<List<BaseMateria>>() {
                }.getType()
        );
        values.put(COLUMN_MATERIA, json.getBytes());

        values.put(COLUMN_STAIN, ObjectUtils.defaultIfNull(baseItem.stain, 0));
        values.put(COLUMN_PATTERN, ObjectUtils.defaultIfNull(baseItem.pattern, 0));
        values.put(COLUMN_MERCHANT_STATE, 0);
        values.put(COLUMN_EORZEADB_ITEM_ID, ObjectUtils.defaultIfNull(baseItem.eorzeadbItemId, ""));
        values.put(COLUMN_ICON, ObjectUtils.defaultIfNull(baseItem.icon, ""));
        values.put(COLUMN_ITEM_TYPE, ObjectUtils.defaultIfNull(baseItem.itemType, 0));
        values.put(COLUMN_DATE_LAST_MODIFIED, ObjectUtils.defaultIfNull(baseItem.dateLastModified, 0L));
        values.put(COLUMN_SELL_PRICE, pricePerUnit != null ? String.valueOf(pricePerUnit) : ObjectUtils.defaultIfNull(baseItem.sellPrice, "0"));

        return values;
    }

    /**
     * Works in three phases: collect every catalog, stain and materia key the rows need, fetch
     * each kind in one GameResourceMethods call, then attach the matches to each row. Pattern ids
     * are added to the catalog-id set so a single readItems call covers both items and patterns.
     * Returns one FullItem per input row, sorted by sortItemsDisplay.
     */
    private List<FullItem> getFullItems(List<CacheItem> cacheList) {
        // 取得が必要なアイテムIDを抽出
        Set<Integer> allCatalogIds = new HashSet<>();
        Set<Integer> allMateriaKeys = new HashSet<>();
        Set<Integer> allStainKeys = new HashSet<>();
        final int itemCategoryStain = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");

        for (CacheItem cacheItem : cacheList) {
            if (cacheItem.catalogId != null) {
                allCatalogIds.add(cacheItem.catalogId);
            }
            // A stain of 0 is treated as no dye and is not looked up.
            if (cacheItem.stain != null && cacheItem.stain != 0) {
                allStainKeys.add(cacheItem.stain);
            }
            if (cacheItem.materia != null && !cacheItem.materia.isEmpty()) {
                for (BaseMateria materia : cacheItem.materia) {
                    // Only the key is collected. Matching later also requires the grade, so all
                    // grades of a key are fetched and filtered afterwards.
                    allMateriaKeys.add(materia.key);
                }
            }
            if (cacheItem.pattern != null && cacheItem.pattern != 0) {
                allCatalogIds.add(cacheItem.pattern);
            }
        }

        // アイテム詳細を取得
        List<Item> allItemDetails = new ArrayList<>();
        // Each fetch is skipped when its key set is empty, and the matching loops then search
        // empty lists.
        if (!allCatalogIds.isEmpty()) {
            allItemDetails = GameResourceMethods.readItems(new ArrayList<>(allCatalogIds));
        }

        for (Item itemDetail : allItemDetails) {
            // Dye items carry their stain key in categoryArg, so those keys join the stain fetch
            // as well.
            if (itemDetail.category == itemCategoryStain) {
                allStainKeys.add(itemDetail.categoryArg);
            }
        }

        // 染色を取得
        List<Stain> allStains = new ArrayList<>();
        if (!allStainKeys.isEmpty()) {
            allStains = GameResourceMethods.readStains(new ArrayList<>(allStainKeys));
        }

        // マテリア詳細を取得
        List<Materia> allMaterias = new ArrayList<>();
        if (!allMateriaKeys.isEmpty()) {
            allMaterias = GameResourceMethods.readMaterias(new ArrayList<>(allMateriaKeys));
        }

        // アイテムごとのインスタンスを生成
        List<FullItem> itemList = new ArrayList<>();
        for (CacheItem cacheItem : cacheList) {
            // A linear search over the fetched details for each row. A row whose catalogId was not
            // returned gets null details, and sortItemsDisplay handles that as 0.
            Item itemDetails = IterableUtils.find(allItemDetails, new Predicate<Item>() {
                @Override
                public boolean evaluate(Item object) {
                    return object.key.equals(cacheItem.catalogId);
                }
            });

            Stain stain = null;
            // A stain applied to the instance takes precedence. Otherwise a dye item gets the
            // stain it represents.
            if (cacheItem.stain != null && cacheItem.stain != 0) {
                stain = IterableUtils.find(allStains, new Predicate<Stain>() {
                    @Override
                    public boolean evaluate(Stain object) {
                        return object.key.equals(cacheItem.stain);
                    }
                });
            } else if (itemDetails != null && itemDetails.category == itemCategoryStain) {
                stain = IterableUtils.find(allStains, new Predicate<Stain>() {
                    @Override
                    public boolean evaluate(Stain object) {
                        return object.key.equals(itemDetails.categoryArg);
                    }
                });
            }

            List<Materia> materias = new ArrayList<>();
            if (cacheItem.materia != null && !cacheItem.materia.isEmpty()) {
                for (BaseMateria baseMateria : cacheItem.materia) {
                    Materia materia = IterableUtils.find(allMaterias, new Predicate<Materia>() {
                        public boolean evaluate(Materia object) {
                            // Must match both key and grade. A materia entry with no match is
                            // skipped, so the FullItem can hold fewer materia than the stored row.
                            return object.key.equals(baseMateria.key) && object.grade.equals(baseMateria.grade);
                        }
                    });

                    if (materia != null) {
                        materias.add(materia);
                    }
                }
            }

            Item pattern = null;
            if (cacheItem.pattern != null && cacheItem.pattern != 0) {
                pattern = IterableUtils.find(allItemDetails, new Predicate<Item>() {
                    @Override
                    public boolean evaluate(Item object) {
                        return object.key.equals(cacheItem.pattern);
                    }
                });
            }

            // Added once per row even when no details were found, which keeps the output the same
            // length as the input.
            itemList.add(new FullItem(cacheItem, itemDetails, materias, pattern, stain));
        }

        sortItemsDisplay(itemList);

        return itemList;
    }

    /**
     * Same lookup and assembly as getFullItems, but groups the results into lists keyed by storage
     * type, and sorts each list separately.
     */
    private Map<String, List<FullItem>> getItemsMap(List<CacheItem> cacheList) {
        // 取得が必要なアイテムIDを抽出
        Set<Integer> allCatalogIds = new HashSet<>();
        Set<Integer> allMateriaKeys = new HashSet<>();
        Set<Integer> allStainKeys = new HashSet<>();
        final int itemCategoryStain = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
        Map<String, List<FullItem>> map = new HashMap<>();
        // "bag" is always present, even with no rows, so callers get an empty list rather than
        // null. Other storage types appear only when rows exist.
        map.put("bag", new ArrayList<>());

        for (CacheItem cacheItem : cacheList) {
            if (cacheItem.catalogId != null) {
                allCatalogIds.add(cacheItem.catalogId);
            }
            if (cacheItem.stain != null && cacheItem.stain != 0) {
                allStainKeys.add(cacheItem.stain);
            }
            if (cacheItem.materia != null && !cacheItem.materia.isEmpty()) {
                for (BaseMateria materia : cacheItem.materia) {
                    allMateriaKeys.add(materia.key);
                }
            }
            if (cacheItem.pattern != null && cacheItem.pattern != 0) {
                allCatalogIds.add(cacheItem.pattern);
            }
        }

        // アイテム詳細を取得
        List<Item> allItemDetails = new ArrayList<>();
        if (!allCatalogIds.isEmpty()) {
            allItemDetails = GameResourceMethods.readItems(new ArrayList<>(allCatalogIds));
        }

        for (Item itemDetail : allItemDetails) {
            if (itemDetail.category == itemCategoryStain) {
                allStainKeys.add(itemDetail.categoryArg);
            }
        }

        // 染色を取得
        List<Stain> allStains = new ArrayList<>();
        if (!allStainKeys.isEmpty()) {
            allStains = GameResourceMethods.readStains(new ArrayList<>(allStainKeys));
        }

        // マテリア詳細を取得
        List<Materia> allMaterias = new ArrayList<>();
        if (!allMateriaKeys.isEmpty()) {
            allMaterias = GameResourceMethods.readMaterias(new ArrayList<>(allMateriaKeys));
        }

        // アイテムごとのインスタンスを生成
        for (CacheItem cacheItem : cacheList) {
            Item itemDetails = IterableUtils.find(allItemDetails, new Predicate<Item>() {
                @Override
                public boolean evaluate(Item object) {
                    return object.key.equals(cacheItem.catalogId);
                }
            });

            Stain stain = null;
            if (cacheItem.stain != null && cacheItem.stain != 0) {
                stain = IterableUtils.find(allStains, new Predicate<Stain>() {
                    @Override
                    public boolean evaluate(Stain object) {
                        return object.key.equals(cacheItem.stain);
                    }
                });
            } else if (itemDetails != null && itemDetails.category == itemCategoryStain) {
                stain = IterableUtils.find(allStains, new Predicate<Stain>() {
                    @Override
                    public boolean evaluate(Stain object) {
                        return object.key.equals(itemDetails.categoryArg);
                    }
                });
            }

            List<Materia> materias = new ArrayList<>();
            if (cacheItem.materia != null && !cacheItem.materia.isEmpty()) {
                for (BaseMateria baseMateria : cacheItem.materia) {
                    Materia materia = IterableUtils.find(allMaterias, new Predicate<Materia>() {
                        public boolean evaluate(Materia object) {
                            return object.key.equals(baseMateria.key) && object.grade.equals(baseMateria.grade);
                        }
                    });

                    if (materia != null) {
                        materias.add(materia);
                    }
                }
            }

            Item pattern = null;
            if (cacheItem.pattern != null && cacheItem.pattern != 0) {
                pattern = IterableUtils.find(allItemDetails, new Predicate<Item>() {
                    @Override
                    public boolean evaluate(Item object) {
                        return object.key.equals(cacheItem.pattern);
                    }
                });
            }

            // Creates a list the first time a storage type is seen.
            if (map.get(cacheItem.storageType) == null) {
                map.put(cacheItem.storageType, new ArrayList<>());
            }
            map.get(cacheItem.storageType).add(new FullItem(cacheItem, itemDetails, materias, pattern, stain));
        }

        // Each group is sorted on its own, so the order applies within a storage type, not across
        // them.
        for (Map.Entry<String, List<FullItem>> entry : map.entrySet()) {
            sortItemsDisplay(entry.getValue());
        }

        return map;
    }

    //**********************************************************************
    //* DTOヘルパー
    //**********************************************************************

    private ItemListDto.CacheItem cacheItemFromCursor(Cursor cursor) {
        // Expects every table column in the cursor. All callers query with a null projection,
        // which returns all columns.
        return new CacheItem(
                cursor.getString(cursor.getColumnIndex(COLUMN_CHARACTER_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_STORAGE_TYPE)),
                baseItemFromCursor(cursor));
    }

    /**
     * The arguments follow the BaseItem constructor order, which differs from the table's column
     * order. isCrafted and merchantState keep NULL as null. The other integer columns come back
     * from getInt, which returns 0 for NULL.
     */
    private ItemListDto.BaseItem baseItemFromCursor(Cursor cursor) {
        Boolean isCrafted = cursor.isNull(cursor.getColumnIndex(COLUMN_IS_CRAFTED)) ? null
                : cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CRAFTED)) == 1;

        // Decoded with the platform default charset, matching how the writers encoded the JSON.
        byte[] materiaBinary = cursor.getBlob(cursor.getColumnIndex(COLUMN_MATERIA));
        List<ItemListDto.BaseMateria> materia = gson.fromJson(new String(materiaBinary), new TypeToken<List<ItemListDto.BaseMateria>>() {
        }.getType());

        Integer merchantState = cursor.isNull(cursor.getColumnIndex(COLUMN_MERCHANT_STATE)) ? null
                : cursor.getInt(cursor.getColumnIndex(COLUMN_MERCHANT_STATE));

        return new BaseItem(
                cursor.getString(cursor.getColumnIndex(COLUMN_ITEM_ID)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_STACK)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_CATALOG_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SIGNATURE_NAME)),
                isCrafted,
                cursor.getInt(cursor.getColumnIndex(COLUMN_HQ)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_MASTERPIECE)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_DURABILITY)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_REFINE)),
                materia,
                cursor.getInt(cursor.getColumnIndex(COLUMN_STAIN)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_PATTERN)),
                merchantState,
                cursor.getString(cursor.getColumnIndex(COLUMN_EORZEADB_ITEM_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_ICON)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_ITEM_TYPE)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_DATE_LAST_MODIFIED)),
                cursor.getString(cursor.getColumnIndex(COLUMN_SELL_PRICE)));
    }

    /**
     * Builds a bag row owned by the current character for purchaseItem. itemId is included only on
     * insert, so a merged update keeps the row's existing key. Unlike setInsertStatement, null
     * fields are passed through instead of defaulted. merchantState is never set, so an insert
     * leaves it NULL and an update keeps the stored value.
     */
    private ContentValues itemValues(ItemListDto.BaseItem baseItem, Boolean isInsert) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CHARACTER_ID, SightApplication.getInstance().getMyCharacterId());
        values.put(COLUMN_STORAGE_TYPE, "bag");
        values.put(COLUMN_CATALOG_ID, baseItem.catalogId);
        if (isInsert) {
            values.put(COLUMN_ITEM_ID, baseItem.itemId);
        }
        values.put(COLUMN_STACK, baseItem.stack);
        values.put(COLUMN_SIGNATURE_NAME, baseItem.signatureName);
        if (baseItem.isCrafted != null) {
            values.put(COLUMN_IS_CRAFTED, baseItem.isCrafted ? 1 : 0);
        }
        values.put(COLUMN_HQ, baseItem.hq);
        values.put(COLUMN_MASTERPIECE, baseItem.masterpiece);
        values.put(COLUMN_DURABILITY, baseItem.durability);
        values.put(COLUMN_REFINE, baseItem.refine);

        String json = gson.toJson(
                ObjectUtils.defaultIfNull(baseItem.materia, new ArrayList<>()),
                new TypeToken<List<ItemListDto.BaseMateria>>() {
                }.getType()
        );
        values.put(COLUMN_MATERIA, json.getBytes());

        values.put(COLUMN_STAIN, baseItem.stain);
        values.put(COLUMN_PATTERN, baseItem.pattern);
        values.put(COLUMN_EORZEADB_ITEM_ID, baseItem.eorzeadbItemId);
        values.put(COLUMN_ICON, baseItem.icon);
        values.put(COLUMN_ITEM_TYPE, baseItem.itemType);
        values.put(COLUMN_DATE_LAST_MODIFIED, baseItem.dateLastModified);
        values.put(COLUMN_SELL_PRICE, baseItem.sellPrice);

        return values;
    }

    /**
     * Sets only itemId and stack, plus catalogId on insert. purchaseItem passes false, so the
     * matched row keeps its catalog and every other column while its id and quantity are replaced.
     */
    private ContentValues crystalValues(ItemListDto.BaseItem baseItem, Boolean isInsert) {
        ContentValues values = new ContentValues();

        if (isInsert) {
            values.put(COLUMN_CATALOG_ID, baseItem.catalogId);
        }
        values.put(COLUMN_ITEM_ID, baseItem.itemId);
        values.put(COLUMN_STACK, baseItem.stack);

        return values;
    }
}
