/*
 * Static methods that read and write item data in app.db. Every method creates a new Transaction
 * and passes it the application context from SightApplication, the name "app.db" and an anonymous
 * Runner. The Runner builds an ItemListDao or an ItemAcquisitionDateDao on the SQLiteDatabase it
 * receives and makes exactly one DAO call. Whatever the Runner returns is what Transaction.run
 * returns and what the method returns. The class holds no fields, so each method is its own
 * Transaction.run call, and a caller that moves items and then gil makes two separate runs.
 * Methods declared int, long or boolean unbox the wrapper object that Transaction.run gives back.
 */
package com.quanefen.sight.db.methods;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ItemAcquisitionDateDao;
import com.quanefen.sight.db.dao.app.ItemListDao;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.MarketListingDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.PurchaseItemDto;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.model.ItemStatus;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * アイテム等の保存・読み込み
 */
public class ItemMethods {

    /**
     * Stores the displayBuddy flag for characterId through ItemListDao.registerStatus, and
     * readStatus reads the status back as an ItemStatus. The method returns void, so the caller
     * sees nothing of the outcome.
     */
    public static void saveStatus(@NonNull final String characterId,
                                  final boolean displayBuddy) {
        // The application context is fetched from the SightApplication instance on every call, so
        // none of these methods needs a Context argument.
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new ItemListDao(db).registerStatus(characterId, displayBuddy);
                        // A Runner<Boolean> must return a value, but saveStatus ignores it.
                        return true;
                    }
                });
    }

    /**
     * Returns ItemListDao.findStatus's result for characterId unchanged, so the DAO decides what
     * an unknown character yields.
     */
    public static ItemStatus readStatus(@NonNull final String characterId) {
        return new Transaction<ItemStatus>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<ItemStatus>() {
                    @Override
                    public ItemStatus run(SQLiteDatabase db) {
                        return new ItemListDao(db).findStatus(characterId);
                    }
                });
    }

    /**
     * This is the first of two saveItems overloads and takes an ItemListDto keyed by characterId.
     * Java picks between the two by the static type of the second argument. Each overload forwards
     * to the matching ItemListDao.registerItems overload.
     */
    public static void saveItems(@NonNull final String characterId,
                                 @NonNull final ItemListDto itemListDto) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new ItemListDao(db).registerItems(characterId, itemListDto);
                        return true;
                    }
                });
    }

    /**
     * The retainer overload of saveItems takes a retainerId as the first argument, and its items
     * come from the RetainerInfoDto.
     */
    public static void saveItems(@NonNull final String retainerId,
                                 @NonNull final RetainerInfoDto retainerInfoDto) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new ItemListDao(db).registerItems(retainerId, retainerInfoDto);
                        return true;
                    }
                });
    }


    /**
     * アイテム情報をDBより取得する
     *
     * @param itemId 検索するアイテムID
     * @return アイテム情報
     */
    public static ItemListDto.FullItem readItem(@NonNull final String itemId) {
        return new Transaction<ItemListDto.FullItem>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<ItemListDto.FullItem>() {
                    @Override
                    public ItemListDto.FullItem run(SQLiteDatabase db) {
                        // The single-id lookup goes to ItemListDao.findItem, and its result is
                        // returned as given.
                        return new ItemListDao(db).findItem(itemId);
                    }
                });
    }


    /**
     * アイテム情報をDBより取得する
     *
     * @param itemIds 検索するアイテムID
     * @return アイテム情報のリスト
     */
    public static List<ItemListDto.FullItem> readItems(@NonNull final List<String> itemIds) {
        return new Transaction<List<ItemListDto.FullItem>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<ItemListDto.FullItem>>() {
                    @Override
                    public List<ItemListDto.FullItem> run(SQLiteDatabase db) {
                        // The whole id list goes to findItems in one call within one run. An empty
                        // list is passed through, and the DAO decides the result.
                        return new ItemListDao(db).findItems(itemIds);
                    }
                });
    }

    /**
     * This readItems takes a single String, which is treated as a character id, and returns a Map
     * of item lists rather than the flat List that readItems(List) returns. The Map's keys are
     * whatever ItemListDao.findItems(String) groups by.
     */
    public static Map<String, List<ItemListDto.FullItem>> readItems(@NonNull final String characterId) {
        return new Transaction<Map<String, List<ItemListDto.FullItem>>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Map<String, List<ItemListDto.FullItem>>>() {
                    @Override
                    public Map<String, List<ItemListDto.FullItem>> run(SQLiteDatabase db) {
                        return new ItemListDao(db).findItems(characterId);
                    }
                });
    }

    /**
     * Returns the same Map shape as readItems(characterId), narrowed to the given storage types
     * through ItemListDao.findItems(characterId, storageTypes).
     */
    public static Map<String, List<ItemListDto.FullItem>> readItems(
            @NonNull final String characterId,
            @NonNull final List<String> storageTypes) {
        return new Transaction<Map<String, List<ItemListDto.FullItem>>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Map<String, List<ItemListDto.FullItem>>>() {
                    @Override
                    public Map<String, List<ItemListDto.FullItem>> run(SQLiteDatabase db) {
                        return new ItemListDao(db).findItems(characterId, storageTypes);
                    }
                });
    }

    /**
     * Passing one storageType String selects this overload, which returns a flat List. For
     * example, readItems(cid, "x") yields a List, while readItems(cid,
     * Collections.singletonList("x")) yields a Map.
     */
    public static List<ItemListDto.FullItem> readItems(
            @NonNull final String characterId,
            @NonNull final String storageType) {
        return new Transaction<List<ItemListDto.FullItem>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<ItemListDto.FullItem>>() {
                    @Override
                    public List<ItemListDto.FullItem> run(SQLiteDatabase db) {
                        return new ItemListDao(db).findItems(characterId, storageType);
                    }
                });
    }

    /**
     * Returns ItemListDto.CacheItem elements, a different type from the FullItem lists of the
     * readItems overloads. catalogId is a primitive int here, so it can never be null, unlike in
     * countCrystals.
     */
    public static List<ItemListDto.CacheItem> readCatalogIdItems(
            @NonNull final String characterId,
            final int catalogId) {
        return new Transaction<List<ItemListDto.CacheItem>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<ItemListDto.CacheItem>>() {
                    @Override
                    public List<ItemListDto.CacheItem> run(SQLiteDatabase db) {
                        return new ItemListDao(db).findCatalogIdItems(characterId, catalogId);
                    }
                });
    }

    /**
     * Returns per-character counts as the Map<String, Integer> built by
     * ItemListDao.countItems(characterId). The overload below returns a single int for one storage
     * type.
     */
    public static Map<String, Integer> countItems(@NonNull final String characterId) {
        return new Transaction<Map<String, Integer>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Map<String, Integer>>() {
                    @Override
                    public Map<String, Integer> run(SQLiteDatabase db) {
                        return new ItemListDao(db).countItems(characterId);
                    }
                });
    }

    /**
     * The Integer from Transaction.run is auto-unboxed to int on return. A null result would
     * therefore throw NullPointerException here rather than reach the caller.
     */
    public static int countItems(@NonNull final String characterId, @NonNull final String storageType) {
        return new Transaction<Integer>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase db) {
                        return new ItemListDao(db).countItems(characterId, storageType);
                    }
                });
    }

    public static int countCrystals(
            @NonNull final String characterId,
            @Nullable final Integer catalogId) {
        return new Transaction<Integer>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase db) {
                        return new ItemListDao(db).countCrystals(characterId, catalogId);
                    }
                });
    }

    /**
     * Deletes through ItemListDao.deleteItems for the given cid. Like the save methods, it returns
     * nothing to the caller.
     */
    public static void deleteItems(@NonNull final String cid) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new ItemListDao(db).deleteItems(cid);
                        return true;
                    }
                });
    }

    /**
     * The item ids, the target characterId and the storageType go to ItemListDao.moveItems
     * together, so the whole move is one DAO call in one run. The DAO's boolean is returned.
     */
    public static boolean moveItems(
            @NonNull final List<String> itemIds,
            @NonNull final String characterId,
            @NonNull final String storageType) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).moveItems(itemIds, characterId, storageType);
                    }
                });
    }

    /**
     * Both sides of the gil change, each an owner id paired with an Integer amount, go to
     * ItemListDao.moveGil in the same Runner and so share one Transaction.run call.
     */
    public static boolean moveGil(
            @NonNull final String fromCid,
            @NonNull final Integer fromGil,
            @NonNull final String toCid,
            @NonNull final Integer toGil) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).moveGil(fromCid, fromGil, toCid, toGil);
                    }
                });
    }

    public static boolean processItem(
            @NonNull final ProcessItemDto processItemDto,
            @NonNull final ItemListDto.FullItem item,
            @NonNull final Integer deleteType,
            @Nullable final ItemListDto.Inventory inventory) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).processItem(processItemDto, item, deleteType, inventory);
                    }
                });
    }

    /**
     * Calls ItemListDao.recycle, whose name differs from this method's, with a nullable gil
     * amount, and returns the unboxed boolean.
     */
    public static boolean recycleItem(
            @NonNull final String characterId,
            @NonNull final ItemListDto.FullItem item,
            @Nullable final Integer gil) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).recycle(characterId, item, gil);
                    }
                });
    }

    /**
     * Registers baseItem for the retainer at sellPrice, taking listing details from
     * marketListingDto. sellPrice is a primitive int and is passed to the DAO without any check
     * here.
     */
    public static boolean registerListing(
            @NonNull final String retainerId,
            @NonNull final MarketListingDto marketListingDto,
            @NonNull final ItemListDto.FullItem baseItem,
            final int sellPrice) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).registerListing(retainerId, marketListingDto, baseItem, sellPrice);
                    }
                });
    }

    /**
     * Forwards the retainer id and the listed item to ItemListDao.cancelListing and returns its
     * boolean.
     */
    public static boolean cancelListing(
            @NonNull final String retainerId,
            @NonNull final ItemListDto.FullItem item) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).cancelListing(retainerId, item);
                    }
                });
    }

    /**
     * The price change is keyed by itemId alone, with no retainer id, and the new sellPrice goes
     * to ItemListDao.changePrice.
     */
    public static boolean changePrice(
            @NonNull final String itemId,
            final int sellPrice) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).changePrice(itemId, sellPrice);
                    }
                });
    }

    /**
     * Every purchase input travels inside the PurchaseItemDto, which goes to
     * ItemListDao.purchaseItem as a single argument.
     */
    public static boolean purchaseItem(@NonNull final PurchaseItemDto item) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemListDao(db).purchaseItem(item);
                    }
                });
    }

    /**
     * Reads from ItemAcquisitionDateDao rather than ItemListDao, on the same app.db. The Long
     * result is unboxed to long, so a null from find would throw NullPointerException.
     */
    public static long readItemAcquisitionDate(@NonNull final String cid) {
        return new Transaction<Long>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Long>() {
                    @Override
                    public Long run(SQLiteDatabase db) {
                        return new ItemAcquisitionDateDao(db).find(cid);
                    }
                });
    }

    /**
     * Stores the updated time for cid together with the isRetainer flag through
     * ItemAcquisitionDateDao.register. readItemAcquisitionDate looks up by cid alone, without that
     * flag.
     */
    public static boolean saveItemAcquisitionDate(
            @NonNull final String cid,
            final boolean isRetainer,
            final long updated) {
        return new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        return new ItemAcquisitionDateDao(db).register(cid, isRetainer, updated);
                    }
                });
    }

}
