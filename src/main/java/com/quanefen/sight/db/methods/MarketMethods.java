/*
 * Reads and writes retainer transaction history and expired market listings in app.db. Each call
 * creates a new Transaction with an anonymous Runner, which builds a TransactionHistoryDao or an
 * ItemMarketListingDao on the supplied SQLiteDatabase and makes one call. History is keyed by
 * retainerId and expired listings by catalogId. Nothing is shared between calls except the
 * database.
 */
package com.quanefen.sight.db.methods;

import androidx.annotation.NonNull;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.ItemMarketListingDao;
import com.quanefen.sight.db.dao.app.TransactionHistoryDao;
import com.quanefen.sight.dto.TransactionHistoryDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MarketMethods {

    /**
     * The whole historyList for retainerId is written in one DAO call within one run. The void
     * signature drops the Runner's true.
     */
    public static void saveTransactionHistory(@NonNull final String retainerId,
                                              @NonNull final List<TransactionHistoryDto.BaseTransactionHistory> historyList) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new TransactionHistoryDao(db).registerTransactionHistory(retainerId, historyList);
                        return true;
                    }
                });
    }

    @NonNull
    public static List<TransactionHistoryDto.FullTransactionHistory> readTransactionHistory(@NonNull final String retainerId) {
        return new Transaction<List<TransactionHistoryDto.FullTransactionHistory>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<TransactionHistoryDto.FullTransactionHistory>>() {
                    @Override
                    public List<TransactionHistoryDto.FullTransactionHistory> run(SQLiteDatabase db) {
                        return new TransactionHistoryDao(db).find(retainerId);
                    }
                });
    }

    /**
     * Removes the history for retainerId through TransactionHistoryDao.deleteTransactionHistory
     * and returns nothing.
     */
    public static void deleteTransactionHistory(@NonNull final String retainerId) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new TransactionHistoryDao(db).deleteTransactionHistory(retainerId);
                        return true;
                    }
                });
    }

    /**
     * Returns the List<String> that findExpiredListings gives for catalogId. saveExpiredListing is
     * the matching writer.
     */
    public static List<String> readExpiredListing(@NonNull final Integer catalogId) {
        return new Transaction<List<String>>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<List<String>>() {
                    @Override
                    public List<String> run(SQLiteDatabase db) {
                        return new ItemMarketListingDao(db).findExpiredListings(catalogId);
                    }
                });
    }

    public static void saveExpiredListing(
            @NonNull final String itemId,
            @NonNull final Integer catalogId,
            final long createdAt) {
        new Transaction<Boolean>()
                .run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        new ItemMarketListingDao(db).registerExpiredListing(itemId, catalogId, createdAt);
                        return true;
                    }
                });
    }
}
