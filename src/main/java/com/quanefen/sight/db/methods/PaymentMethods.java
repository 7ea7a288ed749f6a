/*
 * Database helpers for three payment-related stores in "app.db": currency history split by history
 * type, billing limits, and purchase records. Every method builds a Transaction with the
 * application context and database name, plus a Runner that creates the matching DAO on the
 * database it receives and forwards one call. Purchase records are written by product id together
 * with a bridge transaction id, and are later finished or deleted by transaction id. The void save
 * methods discard the Runner's result.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.BillingLimitsDao;
import com.quanefen.sight.db.dao.app.CurrencyHistoryDao;
import com.quanefen.sight.db.dao.app.PurchaseDao;
import com.quanefen.sight.dto.BillingLimitsDto;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.model.BillingLimitsModel;
import com.quanefen.sight.model.PurchaseInfo;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class PaymentMethods {

    // Currency history -----------------------------------------------------

    public static List<CurrencyHistoryDto.CurrencyHistory> readCurrencyHistory(final int historyType) {
        return new Transaction<List<CurrencyHistoryDto.CurrencyHistory>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<CurrencyHistoryDto.CurrencyHistory>>() {
                    @Override
                    public List<CurrencyHistoryDto.CurrencyHistory> run(SQLiteDatabase database) {
                        // historyType selects which history list is read. Saving must use the same
                        // value for reads and writes to line up.
                        return new CurrencyHistoryDao(database).findCurrencyHistory(historyType);
                    }
                });
    }

    public static void saveCurrencyHistory(final List<CurrencyHistoryDto.CurrencyHistory> history, final int historyType) {
        // The Runner returns true once registerCurrencyHistory returns, and this method then
        // ignores that value.
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        new CurrencyHistoryDao(database).registerCurrencyHistory(history, historyType);
                        return true;
                    }
                });
    }

    // Billing limits -------------------------------------------------------

    public static List<BillingLimitsModel.BillingLimits> readBillingLimits() {
        return new Transaction<List<BillingLimitsModel.BillingLimits>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<BillingLimitsModel.BillingLimits>>() {
                    @Override
                    public List<BillingLimitsModel.BillingLimits> run(SQLiteDatabase database) {
                        // Reads come back as BillingLimitsModel.BillingLimits, while
                        // saveBillingLimits takes BillingLimitsDto.BillingLimits. The DAO
                        // therefore handles a different type in each direction.
                        return new BillingLimitsDao(database).findAll();
                    }
                });
    }

    public static void saveBillingLimits(final List<BillingLimitsDto.BillingLimits> limits) {
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // The whole list goes to the DAO in one call, and the Runner's true is
                        // discarded.
                        new BillingLimitsDao(database).registerBillingLimits(limits);
                        return true;
                    }
                });
    }

    // Purchase transactions ------------------------------------------------

    public static PurchaseInfo readPurchase(final String productId) {
        return new Transaction<PurchaseInfo>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<PurchaseInfo>() {
                    @Override
                    public PurchaseInfo run(SQLiteDatabase database) {
                        // Looks up a purchase by product id, whereas finishPurchase and
                        // deletePurchase take a transaction id.
                        return new PurchaseDao(database).find(productId);
                    }
                });
    }

    public static int countPurchases() {
        return new Transaction<Integer>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase database) {
                        // The DAO's boxed count is unboxed to int on return.
                        return new PurchaseDao(database).count();
                    }
                });
    }

    public static boolean savePurchase(final String productId, final String bridgeTransactionId) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // Stores the product id together with the bridge transaction id supplied
                        // by the caller. The result is the DAO's boolean.
                        return new PurchaseDao(database).register(productId, bridgeTransactionId);
                    }
                });
    }

    public static boolean finishPurchase(final String transactionId) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // Returns the DAO's boolean for transactionId unchanged.
                        return new PurchaseDao(database).finish(transactionId);
                    }
                });
    }

    public static boolean deletePurchase(final String transactionId) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        // Uses the same transactionId key as finishPurchase and returns the DAO's
                        // boolean.
                        return new PurchaseDao(database).delete(transactionId);
                    }
                });
    }
}
