/*
 * Reads game item records and their lookup tables from a SQLCipher database and turns the rows
 * into item DTOs. The constructor fixes a language suffix for the localized name columns and
 * builds a joined base query. The two find methods and findListings append a WHERE clause to that
 * query and pass each row to itemFromCursor. findListings also batch-reads stains through
 * GameResourceMethods, pairs each listing with its item and sorts the result. calculateParamLimits
 * combines three BaseParam tables and the item's bonuses into a cap for each materia parameter.
 * Every query method closes its cursor in a finally block.
 */
package com.quanefen.sight.db.dao.game;

import android.database.Cursor;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.db.methods.GameResourceMethods;
import com.quanefen.sight.dto.ItemDataFactory;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.game.Bonus;
import com.quanefen.sight.dto.game.Element;
import com.quanefen.sight.dto.game.EquipSlotCategory;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.dto.game.ItemSearchKind;
import com.quanefen.sight.dto.game.ItemUICategory;
import com.quanefen.sight.dto.game.ItemUIKind;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Param;
import com.quanefen.sight.dto.game.Stain;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * The language is read only once, when the instance is built. A language setting changed
 * afterwards reaches only new instances, because both the localized column names and the cached
 * base query already hold the old suffix.
 */
public class ItemDao extends BaseDao {

    /**
     * This suffix is appended to "Name_" to pick the localized name column in every query and
     * cursor read.
     */
    private String language;
    /**
     * This is the shared SELECT used by both find methods and findListings. Its column aliases are
     * exactly the names that itemFromCursor reads.
     */
    private String baseQuery;

    /**
     * This Gson instance has ItemDataFactory registered for Item.Data, so the JSON in the Data
     * column is read through that adapter.
     */
    final private Gson gson;
    private static final String ITEM_TABLE_NAME = "Item";
    private static final String ITEM_UI_CATEGORY_TABLE_NAME = "ItemUICategory";
    private static final String ITEM_UI_KIND_TABLE_NAME = "ItemUIKind";
    private static final String ITEM_SEARCH_CATEGORY_TABLE_NAME = "ItemSearchCategory";
    private static final String ITEM_SEARCH_KIND_TABLE_NAME = "SightItemSearchKind";
    private static final String EQUIP_SLOT_CATEGORY_TABLE_NAME = "EquipSlotCategory";
    private static final String ELEMENT_TABLE_NAME = "SightElement";
    private static final String BASEPARAM_EQUIPSLOTCATEGORY_TABLE_NAME = "BaseParam_EquipSlotCategory";
    private static final String BASEPARAM_ITEMROLE_TABLE_NAME = "BaseParam_ItemRole";
    private static final String BASEPARAM_ITEMLEVEL_TABLE_NAME = "BaseParam_ItemLevel";
    private static final String CLASS_JOB_CATEGORY_TABLE_NAME = "ClassJobCategory";

    public ItemDao(SQLiteDatabase db) {
        super(db);

        language = SettingUtil.getLanguage();
        // Both INNER JOINs drop an item when its UICategory has no ItemUICategory row, or when
        // that category's Kind has no ItemUIKind row. The LEFT JOIN keeps items that have no slot.
        // When Slot is 0, the extra Slot != 0 condition prevents a match, so every t4 column comes
        // back null.
        baseQuery = "SELECT " +
                "t1.*, " +
                "t2.Key as ItemCategoryKey, t2.Name_" + language + " as ItemCategoryName, t2.Priority as ItemCategoryPriority, t2.SightFontIcon as ItemCategoryIcon," +
                "t3.Key as ItemKindKey, t3.Name_" + language + " as ItemKindName, t3.SightFontIcon as ItemKindIcon," +
                "t4.Key as EquipSlotCategoryKey, t4.SightEquipBlock as EquipBlock, t4.SightEquipSlot as EquipSlot, t4.SightFontIcon as EquipSlotCategoryIcon " +
                "FROM " + ITEM_TABLE_NAME + " t1 " +
                "INNER JOIN " + ITEM_UI_CATEGORY_TABLE_NAME + " t2 ON t1.UICategory = t2.Key " +
                "INNER JOIN " + ITEM_UI_KIND_TABLE_NAME + " t3 ON t3.Key = t2.Kind " +
                "LEFT JOIN " + EQUIP_SLOT_CATEGORY_TABLE_NAME + " t4 ON t1.Slot = t4.Key AND t1.Slot != 0";

        // Without this adapter, Item.Data would be deserialized with Gson's default reflection
        // instead of ItemDataFactory.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Item.Data.class, new ItemDataFactory());
        gson = gsonBuilder.create();
    }

    /**
     * Reads an item by key
     *
     * @return item
     */
    public Item find(Integer itemId) {
        // The id is bound as a parameter rather than concatenated into the SQL.
        String selection = " WHERE t1.Key = ?";
        String[] selectionArgs = {String.valueOf(itemId)};

        final Cursor cursor = db.rawQuery(this.baseQuery + selection, selectionArgs);

        try {
            // Only the first matching row is mapped. If no row matches, including when the item is
            // filtered out by the INNER JOINs, the method returns null.
            if (cursor.moveToFirst()) {
                return itemFromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            // Closing the cursor in finally releases it even when itemFromCursor throws, for
            // example on bad JSON in Data.
            cursor.close();
        }
    }

    /**
     * Reads a list of items
     */
    public List<Item> find(List<Integer> itemIds) {
        // This is an empty list for an empty input, never null.
        final List<Item> list = new ArrayList<>();
        // Don't query an empty query
        if (itemIds.isEmpty()) {
            return list;
        }

        // Read items
        String selection = " WHERE ";
        // One placeholder is added per id, joined by OR. For example, three ids give "WHERE t1.Key
        // = ? OR t1.Key = ? OR t1.Key = ?".
        for (int i = 0; i < itemIds.size(); i++) {
            selection += "t1.Key = ?";
            if (i != itemIds.size() - 1) {
                selection += " OR ";
            }
        }
        // The arguments are filled in the same order as the placeholders, one per id.
        String[] selectionArgs = new String[itemIds.size()];
        for (int i = 0; i < itemIds.size(); i++) {
            selectionArgs[i] = String.valueOf(itemIds.get(i));
        }

        final Cursor cursor = db.rawQuery(this.baseQuery + selection, selectionArgs);
        try {
            // Rows come back in database order, not in the order of itemIds. A duplicated id still
            // matches its row only once, and ids with no row are simply absent. The result can
            // therefore be shorter than the input.
            while (cursor.moveToNext()) {
                list.add(itemFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Runs a substring search on the localized name and returns lightweight items holding only
     * key, category, search category with its kind, and name. It skips items with SearchCategory 0
     * or DisablePassedOthers 1. Results are ordered by key and capped at limit rows.
     */
    public List<Item> findByName(String name, int limit) {
        List<Item> list = new ArrayList<>();

        String sql = "SELECT " +
                "t1.Key, t1.category, t1.Name_" + language + "," +
                "t2.Key as ItemSearchCategoryKey, t2.SightFontIcon as Icon, " +
                "t3.Key as SightBlock, t3.SightTextTag as TextTag, t3.BgTopColor, t3.BgBottomColor " +
                "FROM " + ITEM_TABLE_NAME + " t1 " +
                "INNER JOIN " + ITEM_SEARCH_CATEGORY_TABLE_NAME + " t2 ON t1.SearchCategory = t2.Key " +
                "INNER JOIN " + ITEM_SEARCH_KIND_TABLE_NAME + " t3 ON t2.SightBlock = t3.Key " +
                "WHERE t1.Name_" + language + " LIKE ? AND t1.SearchCategory != 0 AND t1.DisablePassedOthers != 1 " +
                "ORDER BY t1.Key ASC " +
                "LIMIT " +  String.valueOf(limit);

        // The name is wrapped for LIKE, so "sword" becomes "%sword%". A % or _ inside name also
        // acts as a LIKE wildcard, because it is not escaped.
        String[] selectionArgs = {
                "%" + name + "%"
        };

        // The INNER JOINs also drop items whose search category, or that category's SightBlock
        // kind, has no row.
        final Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(new Item(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getInt(cursor.getColumnIndex("Category")),
                        new ItemSearchCategory(
                                cursor.getInt(cursor.getColumnIndex("ItemSearchCategoryKey")),
                                cursor.getString(cursor.getColumnIndex("Icon")),
                                new ItemSearchKind(
                                        cursor.getInt(cursor.getColumnIndex("SightBlock")),
                                        cursor.getString(cursor.getColumnIndex("TextTag")),
                                        cursor.getString(cursor.getColumnIndex("BgTopColor")),
                                        cursor.getString(cursor.getColumnIndex("BgBottomColor"))
                                )
                        ),
                        cursor.getString(cursor.getColumnIndex("Name_" + language))
                ));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns a list of market listing by category with items from the database
     */
    public List<MarketListingByCategoryDto.FullMarketListingByCategory> findListings(final List<MarketListingByCategoryDto.BaseMarketListingByCategory> listings) {
        // Items whose category equals this downloaded define have their categoryArg used as a
        // stain key, both when collecting keys below and when matching stains to items.
        final int stainCategory = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");

        // Get items data
        final List<MarketListingByCategoryDto.FullMarketListingByCategory> fullList = new ArrayList<>();
        // An empty listings list returns an empty result without running any query.
        if (!listings.isEmpty()) {
            StringBuilder selection = new StringBuilder();
            selection.append(" WHERE ");

            String[] selectionArgs = new String[listings.size()];

            // Builds the OR chain of placeholders and the matching catalogId arguments in a single
            // pass, in the same order.
            for (int i = 0; i < listings.size(); i++) {
                selection.append("t1.Key = ?");

                if (i != listings.size() - 1) {
                    selection.append(" OR ");
                }

                selectionArgs[i] = String.valueOf(listings.get(i).catalogId);
            }

            final List<Item> listedItems = new ArrayList<>();
            // Uses the same base query as find, so itemFromCursor can map these rows.
            final Cursor cursor = db.rawQuery(this.baseQuery + selection.toString(), selectionArgs);
            try {
                while (cursor.moveToNext()) {
                    listedItems.add(this.itemFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }

            // Batch read stains
            final Set<Integer> stainKeys = new HashSet<>();
            for (final Item listedItem : listedItems) {
                if (listedItem.category == stainCategory) {
                    stainKeys.add(listedItem.categoryArg);
                }
            }

            List<Stain> stains = new ArrayList<>();
            // readStains is called only when at least one listed item is in the stain category.
            if (!stainKeys.isEmpty()) {
                stains = GameResourceMethods.readStains(new ArrayList<>(stainKeys));
            }

            // Build full list
            for (final MarketListingByCategoryDto.BaseMarketListingByCategory listing : listings) {
                // Each listing does a linear search of the listed items, so the cost grows with
                // listings times items. A listing whose catalogId has no item row, for instance
                // one dropped by the base query's joins, is left out of the result. Listings
                // sharing a catalogId each get an entry with the same item.
                final Item item = IterableUtils.find(listedItems, new Predicate<Item>() {
                    @Override
                    public boolean evaluate(final Item object) {
                        return object.key.equals(listing.catalogId);
                    }
                });

                if (item != null) {
                    // Add stain
                    Stain stain = null;
                    // The stain is looked up only for stain-category items. It stays null if
                    // readStains returned no stain with that key.
                    if (item.category == stainCategory) {
                        stain = IterableUtils.find(stains, new Predicate<Stain>() {
                            @Override
                            public boolean evaluate(final Stain object) {
                                return object.key.equals(item.categoryArg);
                            }
                        });
                    }

                    fullList.add(new MarketListingByCategoryDto.FullMarketListingByCategory(listing, item, stain));
                }
            }

            // Sort market listings
            Collections.sort(fullList, new Comparator<MarketListingByCategoryDto.FullMarketListingByCategory>() {
                @Override
                public int compare(MarketListingByCategoryDto.FullMarketListingByCategory lhs, MarketListingByCategoryDto.FullMarketListingByCategory rhs) {
                    return new CompareToBuilder()
                            .append(lhs.item.searchCategory, rhs.item.searchCategory)
                            .append(rhs.item.equipLevel, lhs.item.equipLevel) // Higher equip level first
                            .append(lhs.item.searchItemLevelId, rhs.item.searchItemLevelId)
                            .append(lhs.item.sortId, rhs.item.sortId)
                            .append(lhs.catalogId, rhs.catalogId) // Finally by item ID
                            .toComparison();
                }
            });
        }

        // The result is empty for empty input, and shorter than the input when listings had no
        // item.
        return fullList;
    }

    /**
     * Reads all kinds from ItemUIKind
     *
     * @return itemKinds
     */
    public List<ItemUIKind> findItemKinds() {
        // Only kinds with a non-empty icon are returned. There is no ORDER BY, so the order is
        // whatever the database returns.
        List<ItemUIKind> list = new ArrayList<>();

        // This excludes both NULL and empty-string icons. NULL alone would not be caught by != ''.
        String selection = "SightFontIcon IS NOT NULL AND SightFontIcon != ''";

        final Cursor cursor = db.query(
                ITEM_UI_KIND_TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                list.add(new ItemUIKind(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("Name_" + language)),
                        cursor.getString(cursor.getColumnIndex("SightFontIcon"))
                ));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Reads all item UI categories with their kinds
     */
    public List<ItemUICategory> findItemCategories() {
        List<ItemUICategory> list = new ArrayList<>();

        // Joins each category to its kind and skips kind key 0 and categories whose
        // SightFilterMask is 1. Ordering by Kind then Priority keeps each kind's categories
        // adjacent and in priority order.
        String sql = "SELECT " +
                "t1.Key as ItemCategoryKey, t1.Name_" + language + " as ItemCategoryName, t1.Priority as ItemCategoryPriority, t1.SightFontIcon as ItemCategoryIcon, " +
                "t2.Key as ItemKindKey, t2.Name_" + language + " as ItemKindName, t2.SightFontIcon as ItemKindIcon " +
                "FROM " + ITEM_UI_CATEGORY_TABLE_NAME + " t1 " +
                "INNER JOIN " + ITEM_UI_KIND_TABLE_NAME + " t2 ON t2.Key = t1.Kind " +
                "WHERE t2.Key != 0 AND t1.SightFilterMask != 1 " +
                "ORDER BY t1.Kind ASC, t1.Priority ASC";

        final Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new ItemUICategory(
                        cursor.getInt(cursor.getColumnIndex("ItemCategoryKey")),
                        new ItemUIKind(
                                cursor.getInt(cursor.getColumnIndex("ItemKindKey")),
                                cursor.getString(cursor.getColumnIndex("ItemKindName")),
                                cursor.getString(cursor.getColumnIndex("ItemKindIcon"))
                        ),
                        cursor.getString(cursor.getColumnIndex("ItemCategoryName")),
                        cursor.getInt(cursor.getColumnIndex("ItemCategoryPriority")),
                        cursor.getString(cursor.getColumnIndex("ItemCategoryIcon"))
                ));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Only search kinds with a non-empty text tag are returned, with no explicit order.
     */
    public List<ItemSearchKind> findSearchKinds() {
        final Cursor cursor = db.query(
                ITEM_SEARCH_KIND_TABLE_NAME,
                null,
                "SightTextTag IS NOT NULL AND SightTextTag != ''",
                null,
                null,
                null,
                null
        );

        List<ItemSearchKind> itemSearchKinds = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                itemSearchKinds.add(new ItemSearchKind(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getString(cursor.getColumnIndex("SightTextTag")),
                        cursor.getString(cursor.getColumnIndex("BgTopColor")),
                        cursor.getString(cursor.getColumnIndex("BgBottomColor"))
                ));
            }
        } finally {
            cursor.close();
        }

        return itemSearchKinds;
    }

    /**
     * Categories with SightDisplayOrder -1 are hidden, and categories with no matching kind are
     * dropped by the INNER JOIN. Sorting by SightBlock then SightDisplayOrder groups categories by
     * kind in display order.
     */
    public List<ItemSearchCategory> findSearchCategories() {
        final Cursor cursor = db.rawQuery(
                "SELECT t1.*, t2.`Key` as KindKey, t2.SightTextTag as KindTag, t2.BgTopColor as KindBgTopColor, t2.BgBottomColor as KindBgBottomColor " +
                        "FROM " + ITEM_SEARCH_CATEGORY_TABLE_NAME + " t1 " +
                        "INNER JOIN " + ITEM_SEARCH_KIND_TABLE_NAME + " t2 ON t1.SightBlock = t2.`Key` " +
                        "WHERE t1.SightDisplayOrder != -1 " +
                        "ORDER BY t1.SightBlock, t1.SightDisplayOrder",
                null
        );

        List<ItemSearchCategory> itemSearchCategories = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // Key, ClassLevel, name, SightFontIcon and SightDisplayOrder come from t1.*. The
                // kind's columns are read through the Kind aliases, so they don't clash with t1's
                // names.
                itemSearchCategories.add(new ItemSearchCategory(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getInt(cursor.getColumnIndex("ClassLevel")),
                        cursor.getString(cursor.getColumnIndex("Name_" + language)),
                        cursor.getString(cursor.getColumnIndex("SightFontIcon")),
                        new ItemSearchKind(
                                cursor.getInt(cursor.getColumnIndex("KindKey")),
                                cursor.getString(cursor.getColumnIndex("KindTag")),
                                cursor.getString(cursor.getColumnIndex("KindBgTopColor")),
                                cursor.getString(cursor.getColumnIndex("KindBgBottomColor"))
                        ),
                        cursor.getInt(cursor.getColumnIndex("SightDisplayOrder"))));
            }
        } finally {
            cursor.close();
        }

        return itemSearchCategories;
    }

    /**
     * Read slots from EquipSlotCategory
     *
     * @return equipSlotCategories
     */
    public List<EquipSlotCategory> findEquipSlotCategories() {
        List<EquipSlotCategory> list = new ArrayList<>();

        // Passing null for every clause returns all columns and all rows of the table, unfiltered
        // and unordered.
        final Cursor cursor = db.query(
                EQUIP_SLOT_CATEGORY_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                list.add(new EquipSlotCategory(
                        cursor.getInt(cursor.getColumnIndex("Key")),
                        cursor.getInt(cursor.getColumnIndex("SightEquipBlock")),
                        cursor.getInt(cursor.getColumnIndex("SightEquipSlot")),
                        cursor.getString(cursor.getColumnIndex("SightFontIcon"))
                ));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Reads elements from Element with grade key
     *
     * @return elements
     */
    public List<Element> findElements() {
        // Only elements with a non-empty image are returned. elementFromCursor collects each one's
        // grade columns.
        List<Element> list = new ArrayList<>();

        final String selection = "SightElementImage IS NOT NULL AND SightElementImage != ''";

        final Cursor cursor = db.query(
                ELEMENT_TABLE_NAME,
                null,
                selection,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                list.add(elementFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Calculates the parameter limit of an item by a set of Materia
     *
     * @param isHQ (1 - HQ)
     * @param itemDetails
     * @param materiaDetailsList
     */
    public Map<Param, Integer> calculateParamLimits(
            final Integer isHQ,
            final Item itemDetails,
            final List<Materia> materiaDetailsList
    ) {
        // A parameter gets an entry only when all three BaseParam tables have a row for it, so
        // callers must handle missing keys.
        Map<Param, Integer> materiaSetLimits = new HashMap<>();

        Cursor cursor;

        // The set collapses Param objects that are equal under Param's equals and hashCode, so
        // each parameter is queried once however many materia share it.
        Set<Param> params = new HashSet<>();
        for (Materia materiaItemDetails : materiaDetailsList) {
            params.add(materiaItemDetails.param);
        }

        for (final Param param : params) {
            // The three tables are listed without join conditions. Each is filtered separately to
            // the parameter key plus, in turn, the item level, the slot category key and the role.
            // itemDetails.equipSlotCategory is dereferenced here, so it must not be null. If any
            // table lacks its row, the query returns nothing and this parameter is skipped.
            cursor = db.rawQuery(
                    "SELECT t1.Value as itemlevel_value, t2.Value as equipslotcategory_value, t3.Value as itemrole_value " +
                            "FROM " + BASEPARAM_ITEMLEVEL_TABLE_NAME + " t1, " + BASEPARAM_EQUIPSLOTCATEGORY_TABLE_NAME + " t2, " + BASEPARAM_ITEMROLE_TABLE_NAME + " t3 " +
                            "WHERE t1.ItemLevel_key = ? AND t1.`Key` = ? AND t2.EquipSlotCategory_key = ? AND t2.`Key` = ? AND t3.ItemRole_key = ? AND t3.`Key` = ?",
                    new String[]{
                            String.valueOf(itemDetails.itemLevel),
                            String.valueOf(param.key),
                            String.valueOf(itemDetails.equipSlotCategory.key),
                            String.valueOf(param.key),
                            String.valueOf(itemDetails.itemRole),
                            String.valueOf(param.key)
                    }
            );

            try {
                // When several rows match, only the first is used.
                if (cursor.moveToFirst()) {
                    int itemLevelValue = cursor.getInt(cursor.getColumnIndex("itemlevel_value"));
                    int equipSlotCategoryValue = cursor.getInt(cursor.getColumnIndex("equipslotcategory_value"));
                    int itemRoleValue = cursor.getInt(cursor.getColumnIndex("itemrole_value"));

                    // Get bonus
                    Bonus bonus = IterableUtils.find(isHQ == 1 ? itemDetails.data.bonusesHq : itemDetails.data.bonuses, new Predicate<Bonus>() {
                        @Override
                        public boolean evaluate(final Bonus object) {
                            return object.type.equals(param.key);
                        }
                    });
                    int bonusValue = 0;
                    if (bonus != null) {
                        bonusValue = bonus.value;
                    }

                    // The cap is slot value times role value times level value, divided by 10000,
                    // minus the bonus, then rounded. The (double) cast on the first operand makes
                    // the whole product double, so large values cannot overflow int. For example,
                    // 100 * 100 * 50 / 10000 = 50, and a bonus of 12 gives 38. The result can be
                    // negative when the bonus exceeds the product term.
                    materiaSetLimits.put(param, (int) Math.round((double) equipSlotCategoryValue * itemRoleValue * itemLevelValue / 10000d - bonusValue));
                }
            } finally {
                cursor.close();
            }
        }

        return materiaSetLimits;
    }

    /**
     * Builds an item from a cursor
     */
    private Item itemFromCursor(Cursor cursor) {
        // Equip slot category
        EquipSlotCategory equipSlotCategory = null;
        // EquipSlotCategoryKey is null when the item's Slot is 0 or has no EquipSlotCategory row,
        // because the base query's LEFT JOIN then yields no match. In that case equipSlotCategory
        // stays null.
        if (!cursor.isNull(cursor.getColumnIndex("EquipSlotCategoryKey"))) {
            equipSlotCategory = new EquipSlotCategory(
                    cursor.getInt(cursor.getColumnIndex("EquipSlotCategoryKey")),
                    cursor.getInt(cursor.getColumnIndex("EquipBlock")),
                    cursor.getInt(cursor.getColumnIndex("EquipSlot")),
                    cursor.getString(cursor.getColumnIndex("EquipSlotCategoryIcon"))
            );
        }

        Item.Data data = null;
        // A null Data column leaves data null, which calculateParamLimits cannot handle.
        final String serializedData = cursor.getString(cursor.getColumnIndex("Data"));
        if (serializedData != null) {
            final JsonReader reader = new JsonReader(new StringReader(serializedData));
            // Lenient mode lets Gson accept relaxed JSON, such as unquoted names or single-quoted
            // strings, instead of failing.
            reader.setLenient(true);
            data = gson.fromJson(reader, Item.Data.class);
        }

        // Build item
        Item item = new Item(
                cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getInt(cursor.getColumnIndex("Category")),
                cursor.getInt(cursor.getColumnIndex("CategoryArg")),
                new ItemUICategory(
                        cursor.getInt(cursor.getColumnIndex("ItemCategoryKey")),
                        new ItemUIKind(
                                cursor.getInt(cursor.getColumnIndex("ItemKindKey")),
                                cursor.getString(cursor.getColumnIndex("ItemKindName")),
                                cursor.getString(cursor.getColumnIndex("ItemKindIcon"))
                        ),
                        cursor.getString(cursor.getColumnIndex("ItemCategoryName")),
                        cursor.getInt(cursor.getColumnIndex("ItemCategoryPriority")),
                        cursor.getString(cursor.getColumnIndex("ItemCategoryIcon"))
                ),
                cursor.getInt(cursor.getColumnIndex("SearchCategory")),
                cursor.getString(cursor.getColumnIndex("Name_" + language)),
                cursor.getInt(cursor.getColumnIndex("Level")),
                cursor.getInt(cursor.getColumnIndex("EquipLevel")),
                equipSlotCategory,
                cursor.getInt(cursor.getColumnIndex("Role")),
                cursor.getInt(cursor.getColumnIndex("CondClassJob")),
                cursor.getInt(cursor.getColumnIndex("SearchItemLevelId")),
                cursor.getInt(cursor.getColumnIndex("SortId")),
                cursor.getInt(cursor.getColumnIndex("StackMax")),
                cursor.getInt(cursor.getColumnIndex("OnlyOne")) != 0,
                cursor.getInt(cursor.getColumnIndex("DisablePassedOthers")) != 0,
                cursor.getInt(cursor.getColumnIndex("DisableAbandon")) != 1,
                cursor.getInt(cursor.getColumnIndex("Stain")) != 0,
                cursor.getInt(cursor.getColumnIndex("SellPrice")),
                cursor.getInt(cursor.getColumnIndex("Stain")),
                cursor.getInt(cursor.getColumnIndex("HQ")),
                cursor.getInt(cursor.getColumnIndex("Masterpiece")),
                cursor.getInt(cursor.getColumnIndex("MateriaSocket")),
                data
        );

        return item;
    }

    /**
     * Builds element from a cursor
     */
    private Element elementFromCursor(Cursor cursor) {
        // Collects the integer value of every column whose name contains "Grade", in the cursor's
        // column order. A table with two such columns yields a two-entry list, and one with none
        // yields an empty list. The match is case-sensitive.
        List<Integer> iconGradeKeys = new ArrayList<>();

        // Find icon keys
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String colName = cursor.getColumnName(i);
            if (colName.contains("Grade")) {
                iconGradeKeys.add(cursor.getInt(cursor.getColumnIndex(colName)));
            }
        }

        // Build element
        Element element = new Element(
                cursor.getInt(cursor.getColumnIndex("Key")),
                cursor.getString(cursor.getColumnIndex("SightElementImage")),
                iconGradeKeys
        );

        return element;
    }
}
