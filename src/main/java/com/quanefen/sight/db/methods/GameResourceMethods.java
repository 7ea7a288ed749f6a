/*
 * Serves lookups of game reference data from the "game.sqlite" database, which is a separate file
 * from the "app.db" used for chat data. Each static method creates a Transaction with the
 * application context and that file name. Its Runner builds one DAO on the SQLCipher handle and
 * returns that DAO's result unchanged. The DAO is one of ItemDao, TownDao, StainDao, MateriaDao,
 * ClassJobDao or ConstantsDao, and ItemDao handles the largest share. The last two methods pass a
 * lambda instead of an anonymous class, which compiles because Runner has a single abstract
 * method.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.game.ClassJobDao;
import com.quanefen.sight.db.dao.game.ItemDao;
import com.quanefen.sight.db.dao.game.MateriaDao;
import com.quanefen.sight.db.dao.game.StainDao;
import com.quanefen.sight.db.dao.game.TownDao;
import com.quanefen.sight.db.dao.sight.ConstantsDao;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.app.DefineInteger;
import com.quanefen.sight.dto.game.ClassJob;
import com.quanefen.sight.dto.game.Element;
import com.quanefen.sight.dto.game.EquipSlotCategory;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.dto.game.ItemSearchKind;
import com.quanefen.sight.dto.game.ItemUICategory;
import com.quanefen.sight.dto.game.ItemUIKind;
import com.quanefen.sight.dto.game.Materia;
import com.quanefen.sight.dto.game.Param;
import com.quanefen.sight.dto.game.SightBridgeItem;
import com.quanefen.sight.dto.game.Stain;
import com.quanefen.sight.dto.game.Town;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class GameResourceMethods {
    /**
     * Single-item lookup by key; the result for an unknown key is whatever ItemDao.find yields.
     */
    public static Item readItem(final Integer key) {
        return new Transaction<Item>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Item>() {
            @Override
            public Item run(SQLiteDatabase database) {
                return new ItemDao(database).find(key);
            }
        });
    }

    /**
     * Batch form using ItemDao's list overload of find, so the whole list of keys is served by one
     * Transaction rather than one per key.
     */
    public static List<Item> readItems(final List<Integer> keys) {
        return new Transaction<List<Item>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Item>>() {
            @Override
            public List<Item> run(SQLiteDatabase database) {
                return new ItemDao(database).find(keys);
            }
        });
    }

    /**
     * keyword and limit go to ItemDao.findByName unchanged; the matching rule and how limit is
     * applied both live in the DAO.
     */
    public static List<Item> readItemsByName(final String keyword, final int limit) {
        return new Transaction<List<Item>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Item>>() {
            @Override
            public List<Item> run(SQLiteDatabase database) {
                return new ItemDao(database).findByName(keyword, limit);
            }
        });
    }

    /**
     * Turns base listings into full ones by handing the whole list to ItemDao.findListings in one
     * call, so all the lookups share a single database handle.
     */
    public static List<MarketListingByCategoryDto.FullMarketListingByCategory> readListings(final List<MarketListingByCategoryDto.BaseMarketListingByCategory> listings) {
        return new Transaction<List<MarketListingByCategoryDto.FullMarketListingByCategory>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<MarketListingByCategoryDto.FullMarketListingByCategory>>() {
            @Override
            public List<MarketListingByCategoryDto.FullMarketListingByCategory> run(SQLiteDatabase database) {
                return new ItemDao(database).findListings(listings);
            }
        });
    }

    /**
     * This and the next four methods take no arguments and each returns a complete list from
     * ItemDao, with one Transaction per list.
     */
    public static List<ItemUIKind> readItemKinds() {
        return new Transaction<List<ItemUIKind>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<ItemUIKind>>() {
            @Override
            public List<ItemUIKind> run(SQLiteDatabase database) {
                return new ItemDao(database).findItemKinds();
            }
        });
    }

    public static List<ItemUICategory> readItemCategories() {
        return new Transaction<List<ItemUICategory>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<ItemUICategory>>() {
            @Override
            public List<ItemUICategory> run(SQLiteDatabase database) {
                return new ItemDao(database).findItemCategories();
            }
        });
    }

    public static List<ItemSearchKind> readSearchKinds() {
        return new Transaction<List<ItemSearchKind>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<ItemSearchKind>>() {
            @Override
            public List<ItemSearchKind> run(SQLiteDatabase database) {
                return new ItemDao(database).findSearchKinds();
            }
        });
    }

    public static List<ItemSearchCategory> readSearchCategories() {
        return new Transaction<List<ItemSearchCategory>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<ItemSearchCategory>>() {
            @Override
            public List<ItemSearchCategory> run(SQLiteDatabase database) {
                return new ItemDao(database).findSearchCategories();
            }
        });
    }

    public static List<EquipSlotCategory> readEquipSlotCategories() {
        return new Transaction<List<EquipSlotCategory>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<EquipSlotCategory>>() {
            @Override
            public List<EquipSlotCategory> run(SQLiteDatabase database) {
                return new ItemDao(database).findEquipSlotCategories();
            }
        });
    }

    /**
     * Takes the item and its materia as already-loaded objects plus an hq value, and lets ItemDao
     * work out per-Param limits from them with the database at hand; the map the DAO builds is
     * returned as is.
     */
    public static Map<Param, Integer> calculateParamLimits(final Integer hq, final Item itemDetails, final List<Materia> materiaDetailsList) {
        return new Transaction<Map<Param, Integer>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Map<Param, Integer>>() {
            @Override
            public Map<Param, Integer> run(SQLiteDatabase database) {
                return new ItemDao(database).calculateParamLimits(hq, itemDetails, materiaDetailsList);
            }
        });
    }

    /**
     * Town lookups go through TownDao: find for a single key here, findAll for the complete list
     * below.
     */
    public static Town readTown(final Integer key) {
        return new Transaction<Town>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Town>() {
            @Override
            public Town run(SQLiteDatabase database) {
                return new TownDao(database).find(key);
            }
        });
    }

    public static List<Town> readTowns() {
        return new Transaction<List<Town>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Town>>() {
            @Override
            public List<Town> run(SQLiteDatabase database) {
                return new TownDao(database).findAll();
            }
        });
    }

    public static Stain readStain(final Integer key) {
        return new Transaction<Stain>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Stain>() {
            @Override
            public Stain run(SQLiteDatabase database) {
                return new StainDao(database).find(key);
            }
        });
    }

    /**
     * Batch stain lookup through StainDao's list overload of find; readStain above is the
     * single-key form.
     */
    public static List<Stain> readStains(final List<Integer> keys) {
        return new Transaction<List<Stain>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Stain>>() {
            @Override
            public List<Stain> run(SQLiteDatabase database) {
                return new StainDao(database).find(keys);
            }
        });
    }

    /**
     * The single materia lookup is keyed by an ItemListDto.BaseMateria, not a plain Integer, while
     * readMaterias below takes a list of Integer keys.
     */
    public static Materia readMateria(final ItemListDto.BaseMateria key) {
        return new Transaction<Materia>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Materia>() {
            @Override
            public Materia run(SQLiteDatabase database) {
                return new MateriaDao(database).find(key);
            }
        });
    }

    public static List<Materia> readMaterias(final List<Integer> keys) {
        return new Transaction<List<Materia>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Materia>>() {
            @Override
            public List<Materia> run(SQLiteDatabase database) {
                return new MateriaDao(database).find(keys);
            }
        });
    }

    /**
     * Elements are read through ItemDao rather than a DAO of their own.
     */
    public static List<Element> readElements() {
        return new Transaction<List<Element>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<Element>>() {
            @Override
            public List<Element> run(SQLiteDatabase database) {
                return new ItemDao(database).findElements();
            }
        });
    }

    /**
     * mode is passed straight to ClassJobDao.find; any rules on its value live in the DAO.
     */
    public static List<ClassJob> readClassJobs(final String mode) {
        return new Transaction<List<ClassJob>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<ClassJob>>() {
            @Override
            public List<ClassJob> run(SQLiteDatabase database) {
                return new ClassJobDao(database).find(mode);
            }
        });
    }

    /**
     * Returns a map from each Integer key to a list of Integer values, built entirely by
     * ClassJobDao.findClassJobCategories.
     */
    public static Map<Integer, List<Integer>> readClassJobCategories() {
        return new Transaction<Map<Integer, List<Integer>>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<Map<Integer, List<Integer>>>() {
            @Override
            public Map<Integer, List<Integer>> run(SQLiteDatabase database) {
                return new ClassJobDao(database).findClassJobCategories();
            }
        });
    }

    /**
     * This and the remaining methods read through ConstantsDao, still against "game.sqlite" and
     * not "app.db".
     */
    public static List<SightBridgeItem> readBridgeItems() {
        return new Transaction<List<SightBridgeItem>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<SightBridgeItem>>() {
            @Override
            public List<SightBridgeItem> run(SQLiteDatabase database) {
                return new ConstantsDao(database).getBridgeItems();
            }
        });
    }

    public static List<DefineInteger> readDownloadDefineIntegers() {
        return new Transaction<List<DefineInteger>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", new Transaction.Runner<List<DefineInteger>>() {
            @Override
            public List<DefineInteger> run(SQLiteDatabase database) {
                return new ConstantsDao(database).getDownloadDefineIntegers();
            }
        });
    }

    /**
     * A lambda takes the place of the anonymous Runner; behaviour matches the anonymous-class form
     * used above, with the item icon map coming straight from the DAO.
     */
    public static Map<Integer, Integer> readItemIconDict() {
        return new Transaction<Map<Integer, Integer>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", database -> {
            return new ConstantsDao(database).getItemIconDict();
        });
    }

    public static Map<String, String> readServerDisplayNameDict() {
        // Same lambda pattern: the display-name map comes straight from
        // ConstantsDao.getServerDisplayNameDict.
        return new Transaction<Map<String, String>>().run(SightApplication.getInstance().getApplicationContext(), "game.sqlite", database -> {
            return new ConstantsDao(database).getServerDisplayNameDict();
        });
    }
}
