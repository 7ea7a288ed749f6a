package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.db.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Market price list table management class
 */
public class ItemMarketListingDao extends BaseDao
{
    /** Table name */
    private static final String TABLE_NAME = "t_market_listing_expiry";

    /** Cache expiry time(seconds) */
    private final int cacheExpiryTime;

    /**
     * Constructor
     *
     * @param db DB Object
     */
    public ItemMarketListingDao(SQLiteDatabase db)
    {
        super(db);

        // Read once per DAO instance, so a changed define only applies to instances created
        // afterwards.
        cacheExpiryTime = DataStorage.getInstance()
                .getDownloadDefineInteger("MARKET_CATALOG_DATA_CACHE");
    }

    /**
     * Create a table
     *
     * @param db DB object
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                + "itemId     String PRIMARY KEY,"
                + "catalogId  INTEGER NOT NULL,"
                + "createdAt  BIGINT NOT NULL"
                + ");");
    }

    /**
     * drop table
     *
     * @param db DB Object
     */
    public static void dropTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }


    /**
     * Return all expired item ID automatically
     *
     * @param catalogId catalog ID
     * @return expired item ID
     */
    public List<String> findExpiredListings(Integer catalogId)
    {
        // Seconds are converted to milliseconds to compare with createdAt. For example, 600
        // seconds puts the threshold 600000 ms before now.
        final long expiryThreshold = System.currentTimeMillis() - cacheExpiryTime * 1000;

        // Delete entries created before "expiryThreshold".
        db.delete(TABLE_NAME, "createdAt < ?", new String[]{String.valueOf(expiryThreshold)});

        // This runs after the purge, so the IDs returned are those registered for catalogId within
        // the cache period.
        Cursor cursor = db.query(TABLE_NAME, null, "catalogId = ?", new String[]{ String.valueOf(catalogId) }, null, null, null);
        List<String> itemIds = new ArrayList<>();

        try
        {
            while (cursor.moveToNext())
            {
                itemIds.add(cursor.getString(cursor.getColumnIndex("itemId")));
            }
        }
        finally
        {
            cursor.close();
        }

        return itemIds;
    }


    /**
     * Register the expired content
     *
     * @param itemId item ID
     * @param catalogId catalog ID
     * @param createdAt Creation date and time
     * @return when it succeeds in registration, returns"true"; when not, returns"false"
     *
     */
    public boolean registerExpiredListing(String itemId, Integer catalogId, long createdAt)
    {
        ContentValues values = new ContentValues();
        values.put("itemId", itemId);
        values.put("catalogId", catalogId);
        values.put("createdAt", createdAt);
        // itemId is the primary key and this is a plain insert. Registering an itemId that is
        // still stored therefore returns false and leaves the row as it was.
        return db.insert(TABLE_NAME, null, values) != -1;
    }
}
