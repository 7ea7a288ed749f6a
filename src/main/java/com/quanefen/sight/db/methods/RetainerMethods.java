/*
 * Database access for retainer data in "app.db": the retainer list, each retainer's expiry date,
 * and market listing selections keyed by retainer id. Each method wraps one RetainerDao call in a
 * Transaction Runner built from the application context and database name. The DAO is created on
 * the database handle passed to the Runner. A selection is first written from a RetainerInfoDto by
 * saveMarketListingRetainerSelection. updateMarketListingRetainerSelection later passes a new
 * listing count for the same retainer id.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.RetainerDao;
import com.quanefen.sight.dto.RetainerInfoDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.model.MarketListingRetainerSelection;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RetainerMethods {

    // Retainers ----------------------------------------------------------------------

    public static void saveRetainers(final List<RetainerListDto.Retainer> retainers) {
        // The whole list goes to registerRetainers in one call, and the Runner's true is
        // discarded.
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        dao.registerRetainers(retainers);
                        return true;
                    }
                });
    }

    public static RetainerListDto.Retainer readRetainer(final String cid) {
        return new Transaction<RetainerListDto.Retainer>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<RetainerListDto.Retainer>() {
                    @Override
                    public RetainerListDto.Retainer run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // Looks up a single retainer by cid. readRetainers below returns the full
                        // list instead.
                        return dao.find(cid);
                    }
                });
    }

    public static List<RetainerListDto.Retainer> readRetainers() {
        return new Transaction<List<RetainerListDto.Retainer>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<RetainerListDto.Retainer>>() {
                    @Override
                    public List<RetainerListDto.Retainer> run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // Returns findAll's list as the DAO builds it.
                        return dao.findAll();
                    }
                });
    }

    public static boolean saveExpiryDate(final String retainerId, final long expiryDate) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // expiryDate is a long passed unchanged to the DAO, and the result is the
                        // DAO's boolean.
                        return dao.registerExpiryDate(retainerId, expiryDate);
                    }
                });
    }

    public static boolean saveMarketListingRetainerSelection(final String retainerId, final RetainerInfoDto retainerInfoDto) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // retainerId is the key for the selection, and the DTO supplies the
                        // details stored with it.
                        return dao.registerSelection(retainerId, retainerInfoDto);
                    }
                });
    }

    public static List<MarketListingRetainerSelection> readMarketListingRetainerSelections() {
        return new Transaction<List<MarketListingRetainerSelection>>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<MarketListingRetainerSelection>>() {
                    @Override
                    public List<MarketListingRetainerSelection> run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // Selections come back as MarketListingRetainerSelection models rather
                        // than as DTOs.
                        return dao.findSelections();
                    }
                });
    }

    public static boolean updateMarketListingRetainerSelection(final String retainerId, final int listingCount) {
        return new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        RetainerDao dao = new RetainerDao(database);
                        // Only retainerId and the new listingCount reach the DAO, so this acts on
                        // a selection stored earlier under that id.
                        return dao.updateSelection(retainerId, listingCount);
                    }
                });
    }
}
