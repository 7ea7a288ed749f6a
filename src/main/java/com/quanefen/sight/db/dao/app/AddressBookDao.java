/*
 * Stores an address book in two SQLite tables, one row per character keyed by cid and one row per
 * group keyed by category, name and rid, and reads those rows back as DTOs. Writes come from
 * registerGroups and the two registerCharacters overloads, which send their rows as multi-row
 * INSERT OR REPLACE statements, while the flag setters update one column in place. Every query
 * that builds Character objects first calls setOnlineStatusData, which loads the online list, its
 * fetch time and a minute limit into instance fields. getOnlineStatus then reads those fields for
 * each row, so they are state shared across calls on one instance. Character lists are ordered
 * last by sortCharacters, which callers can also use on their own.
 */
package com.quanefen.sight.db.dao.app;

import android.content.ContentValues;
import android.database.Cursor;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.dao.BaseDao;
import com.quanefen.sight.db.methods.OnlineCharacterMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.CharacterDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.collections4.comparators.ComparatorChain;
import org.apache.commons.lang3.StringUtils;

/**
 * The database handle and MAX_VARIABLE_NUMBER, which caps the placeholders per character
 * statement, are inherited rather than declared here.
 */
public class AddressBookDao extends BaseDao {
    // [group]
    private static final String GROUP_TABLE_NAME = "t_address_book_group";
    /**
     * getOnlineStatus compares onlineCharacterAt against the literal values -1 and 0, which equal
     * these two constants.
     */
    public static final int ONLINE_CHARACTER_BLOCK_TIME = -1;
    public static final int ONLINE_CHARACTER_DEFAULT_TIME = 0;
    /**
     * Single-row form; registerGroups appends one ", (?,?,?,?)" per extra group to make a
     * multi-row insert, and OR REPLACE lets a row with the same (category, name, rid) key
     * overwrite the stored one.
     */
    private static final String GROUP_INSERT_SQL =
            "INSERT OR REPLACE INTO " + GROUP_TABLE_NAME + "(category, name, rid, type) " +
                    "VALUES (?, ?, ?, ?)";
    /**
     * Placeholders per group row, used as the bind stride so that group i starts at parameter
     * i*4+1.
     */
    private static final Integer GROUP_TABLE_COLUMN_COUNT = 4;

    // [character]
    private static final String CHARACTER_TABLE_NAME = "t_address_book_character";
    /**
     * The 14 columns here must stay in the same order as the binds in both
     * setCharacterInsertStatement overloads; OR REPLACE swaps out any stored row with the same
     * cid, flags included.
     */
    private static final String CHARACTER_INSERT_SQL =
            "INSERT OR REPLACE INTO " + CHARACTER_TABLE_NAME + "(cid, name, world, portrait, fc, ls, etc, isFriend, isSightUser, isBlackList, isBlocked, isFavorited, isVisibleOnlineStatus, include) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Placeholders per character row; dividing MAX_VARIABLE_NUMBER by it gives the rows per
     * statement, and it is also the bind stride within a statement.
     */
    private static final Integer CHARACTER_TABLE_COLUMN_COUNT = 14;

    // [OnlineStatus]
    private List<String> onlineCharacter;
    /**
     * Fetch time of the online list in epoch milliseconds, compared against Calendar time in
     * getOnlineStatus; the values -1 and 0 get special handling there.
     */
    private long onlineCharacterAt;
    /**
     * Freshness window in minutes, converted to milliseconds with TimeUnit.MINUTES in
     * getOnlineStatus.
     */
    private int onlineStatusLocalLimit;
    /**
     * One Gson instance writes and parses the JSON string lists kept in the fc, ls and etc
     * columns.
     */
    private Gson gson;

    public AddressBookDao(SQLiteDatabase db) {
        super(db);
        this.gson = new Gson();
    }

    /**
     * Boolean columns hold the 0 or 1 written by the insert binders, and fc, ls and etc hold JSON
     * arrays of strings.
     */
    static public void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CHARACTER_TABLE_NAME + "(" +
                "cid            TEXT PRIMARY KEY NOT NULL," +
                "name           TEXT NOT NULL," +
                "world          TEXT NOT NULL," +
                "portrait       TEXT NOT NULL," +
                "fc             TEXT," +
                "ls             TEXT," +
                "etc            TEXT," +
                "isFriend       BOOLEAN," +
                "isSightUser    BOOLEAN NOT NULL," +
                "isBlackList    BOOLEAN," +
                "isBlocked      BOOLEAN," +
                "isFavorited    BOOLEAN," +
                "isVisibleOnlineStatus BOOLEAN," +
                "include        BOOLEAN" +
                ");");

        // rid is part of the key, so two groups with the same category and name but different rid
        // values are stored as separate rows.
        db.execSQL("CREATE TABLE " + GROUP_TABLE_NAME + "(" +
                "category   TEXT NOT NULL," +
                "name       TEXT NOT NULL," +
                "rid        TEXT," +
                "type       TEXT," +
                "PRIMARY KEY (category, name, rid)" +
                ");");
    }

    /**
     * Drops both tables if they exist; nothing is recreated here, so createTables must run before
     * the DAO is used again.
     */
    static public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CHARACTER_TABLE_NAME);
    }

    /**
     * Sorts the list in place: by online status when the is_sort_online setting is on (default
     * true), then by name, then by world, with both text comparisons ignoring case.
     */
    public static void sortCharacters(List<AddressBookDto.Character> characters) {
        Comparator onlineStatusComparator = new Comparator<AddressBookDto.Character>() {
            @Override
            public int compare(AddressBookDto.Character o1, AddressBookDto.Character o2) {
                // Subtraction gives ascending status, so status 1 (cid found in the online list)
                // sorts before 2 and 3; for example, statuses 3 and 1 give 2, which places the 1
                // first.
                return  o1.onlineStatus - o2.onlineStatus;
            }
        };
        Comparator nameComparator = new Comparator<AddressBookDto.Character>() {
            @Override
            public int compare(AddressBookDto.Character o1, AddressBookDto.Character o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        };
        Comparator worldComparator = new Comparator<AddressBookDto.Character>() {
            @Override
            public int compare(AddressBookDto.Character o1, AddressBookDto.Character o2) {
                return o1.world.compareToIgnoreCase(o2.world);
            }
        };

        // ComparatorChain tries comparators in the order added and moves to the next only on a
        // tie, so name decides only between equal statuses, and world only between equal names.
        ComparatorChain<AddressBookDto.Character> comparatorChain = new ComparatorChain<AddressBookDto.Character>();
        // The setting is read on every call, so a change takes effect on the next sort.
        boolean isSortOnline = SettingUtil.loadBoolean("is_sort_online", true);
        if (isSortOnline) {
            comparatorChain.addComparator(onlineStatusComparator);
        }
        comparatorChain.addComparator(nameComparator);
        comparatorChain.addComparator(worldComparator);
        // Callers see the reordering in their own list, since nothing is returned.
        Collections.sort(characters, comparatorChain);
    }

    /**
     * Clears all groups but only characters with include = 1, the rows written from an address
     * book; rows from registerCharacters(List<CharacterDto.Character>) carry include = 0 and
     * remain.
     */
    public void truncate() {
        db.delete(GROUP_TABLE_NAME, null, null);
        db.delete(CHARACTER_TABLE_NAME, "include = 1", null);
    }

    /**
     * Returns every stored group ordered by name, ignoring case. SQL orders by name with SQLite's
     * default collation, and the stable Java sort then reorders case-insensitively, leaving SQL
     * order among names that differ only in case.
     */
    public List<AddressBookDto.Group> findGroups() {
        Cursor cursor = db.query(GROUP_TABLE_NAME, null, null, null, null, null, "name");

        List<AddressBookDto.Group> addressBookGroups = new ArrayList<AddressBookDto.Group>();
        try {
            while(cursor.moveToNext()) {
                addressBookGroups.add(addressBookGroupFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }

        Collections.sort(addressBookGroups, new Comparator<AddressBookDto.Group>() {
            @Override
            public int compare(AddressBookDto.Group o1, AddressBookDto.Group o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        return addressBookGroups;
    }

    /**
     * Loads every stored character with its online status, then reorders it with sortCharacters;
     * the SQL name order only fixes the input order for that stable sort.
     */
    public List<AddressBookDto.Character> findCharacters() {
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, null, null, null, null, "name");

        List<AddressBookDto.Character> characters = new ArrayList<AddressBookDto.Character>();
        try {
            // This must run before the first row is mapped, because addressBookCharacterFromCursor
            // calls getOnlineStatus, which reads the fields filled here.
            setOnlineStatusData();
            while(cursor.moveToNext()) {
                characters.add(addressBookCharacterFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        sortCharacters(characters);
        return characters;
    }


    /**
     * Builds one ? per cid and binds the cids as arguments; for example, three cids give "cid
     * IN(?,?,?)". Cids that are not stored are simply absent from the result.
     */
    public List<AddressBookDto.Character> findCharacters(List<String> cids) {
        List tmp = new ArrayList();
        for (int i = 0; i < cids.size(); i++) {
            tmp.add("?");
        }
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, "cid IN(" + StringUtils.join(tmp, ",") + ")", cids.toArray(new String[0]), null, null, null);

        List<AddressBookDto.Character> characters = new ArrayList<AddressBookDto.Character>();
        try {
            setOnlineStatusData();
            while(cursor.moveToNext()) {
                characters.add(addressBookCharacterFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        sortCharacters(characters);
        return characters;
    }

    /**
     * Returns the row for cid with its online status, or null when no row matches; cid is the
     * primary key, so at most one row exists.
     */
    public AddressBookDto.Character findCharacter(String cid) {
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, "cid = ?", new String[] { cid }, null, null, null);

        AddressBookDto.Character character = null;
        try {
            setOnlineStatusData();
            if(cursor.moveToFirst()) {
                character = addressBookCharacterFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return character;
    }

    /**
     * Returns characters with isBlackList = 1, with online status, ordered by sortCharacters.
     */
    public List<AddressBookDto.Character> findBlackList() {
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, "isBlackList = 1", null, null, null, null);

        List<AddressBookDto.Character> characters = new ArrayList<AddressBookDto.Character>();
        try {
            setOnlineStatusData();
            while(cursor.moveToNext()) {
                characters.add(addressBookCharacterFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        sortCharacters(characters);
        return characters;
    }

    /**
     * Returns characters with isBlocked = 1, with online status, ordered by sortCharacters.
     */
    public List<AddressBookDto.Character> findBlockList() {
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, "isBlocked = 1", null, null, null, null);

        List<AddressBookDto.Character> characters = new ArrayList<AddressBookDto.Character>();
        try {
            setOnlineStatusData();
            while(cursor.moveToNext()) {
                characters.add(addressBookCharacterFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        sortCharacters(characters);
        return characters;
    }

    /**
     * Returns characters with isFavorited = 1, with online status, ordered by sortCharacters.
     */
    public List<AddressBookDto.Character> findFavoritedList() {
        Cursor cursor = db.query(CHARACTER_TABLE_NAME, null, "isFavorited = 1", null, null, null, null);

        List<AddressBookDto.Character> characters = new ArrayList<AddressBookDto.Character>();
        try {
            setOnlineStatusData();
            while(cursor.moveToNext()) {
                characters.add(addressBookCharacterFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        sortCharacters(characters);
        return characters;
    }

    /**
     * Sets isBlocked to 1 or 0 for one cid and returns true only when exactly one row changed, so
     * false means the cid is not stored.
     */
    public boolean setSingleBlockedStatus(String cid, Boolean isBlocked) {
        ContentValues values = new ContentValues();
        values.put("isBlocked", isBlocked ? 1 : 0);
        return (db.update(CHARACTER_TABLE_NAME, values, "cid = ?", new String[] {cid}) == 1);
    }

    /**
     * Sets isBlocked on every listed cid in one UPDATE and returns the number of rows changed; a
     * null or empty list returns 0 without touching the database.
     */
    public int setMultipleBlockedStatus(List<String> promiseTargetCids, Boolean isBlocked) {
        if(promiseTargetCids == null || promiseTargetCids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("isBlocked", isBlocked ? 1 : 0);

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("cid = ?");
        // The loop starts at 1 because the first placeholder is already in place; for example,
        // three cids give "cid = ? OR cid = ? OR cid = ?", matching the three bound arguments.
        for(int i = 1; i < promiseTargetCids.size(); ++i) {
            whereClause.append(" OR cid = ?");
        }

        return db.update(
                CHARACTER_TABLE_NAME,
                values,
                whereClause.toString(),
                promiseTargetCids.toArray(new String[0])
        );
    }

    /**
     * Follows the same rule as setSingleBlockedStatus, applied to isFavorited.
     */
    public boolean setSingleFavoritedStatus(String cid, Boolean isFavorited) {
        ContentValues values = new ContentValues();
        values.put("isFavorited", isFavorited ? 1 : 0);
        return (db.update(CHARACTER_TABLE_NAME, values, "cid = ?", new String[] {cid}) == 1);
    }

    /**
     * Counts rows with isFavorited = 1 and returns 0 if the cursor yields no row.
     */
    public long getFavoritedCount() {
        long count = 0;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + CHARACTER_TABLE_NAME + " WHERE isFavorited = 1 ", null);
        try {
            if ( cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Does the same as setMultipleBlockedStatus for isFavorited, with the same null or empty
     * shortcut and OR-joined placeholders.
     */
    public int setMultipleFavoritedStatus(List<String> promiseTargetCids, Boolean isFavorited) {
        if(promiseTargetCids == null || promiseTargetCids.isEmpty()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("isFavorited", isFavorited ? 1 : 0);

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("cid = ?");
        for(int i = 1; i < promiseTargetCids.size(); ++i) {
            whereClause.append(" OR cid = ?");
        }

        return db.update(
                CHARACTER_TABLE_NAME,
                values,
                whereClause.toString(),
                promiseTargetCids.toArray(new String[0])
        );
    }

    /**
     * Writes every group of the address book in one multi-row INSERT OR REPLACE; with no groups it
     * returns before compiling any statement.
     */
    public void registerGroups(AddressBookDto.AddressBook addressBook) {
        StringBuilder sb = new StringBuilder();
        sb.append(GROUP_INSERT_SQL);

        List<AddressBookDto.Group> promiseTargetGroups = getAddressBookGroups(addressBook);
        if(promiseTargetGroups.isEmpty()) {
            return;
        }

        // Starts at 1 because GROUP_INSERT_SQL already holds the first VALUES tuple; for example,
        // three groups give the base tuple plus two appended ones.
        for(int i = 1; i < promiseTargetGroups.size(); ++i) {
            sb.append(", (?,?,?,?)");
        }

        SQLiteStatement stmt = db.compileStatement(sb.toString());
        try {
            for(int i = 0; i < promiseTargetGroups.size(); ++i) {
                // Offset i*4 puts group i at parameters i*4+1 to i*4+4; for example, the third
                // group (i = 2) binds parameters 9 to 12.
                setGroupInsertStatement(promiseTargetGroups.get(i), stmt, i * GROUP_TABLE_COLUMN_COUNT);
            }
            // One execution inserts all rows, and the statement is closed in finally even if a
            // bind or the insert throws.
            stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    /**
     * Inserts characters known only from CharacterDto in chunks of at most MAX_VARIABLE_NUMBER /
     * 14 rows, so no statement has more placeholders than that limit; an empty list gives zero
     * chunks and writes nothing.
     */
    public void registerCharacters(List<CharacterDto.Character> promiseTargetCharacters) {
        SQLiteStatement stmt = null;
        try {
            int maxRows = (MAX_VARIABLE_NUMBER / CHARACTER_TABLE_COLUMN_COUNT);
            // For example, with maxRows 70 and 150 characters, ceil(150 / 70) gives 3 chunks.
            int executeCount = (int) Math.ceil((double)promiseTargetCharacters.size() / maxRows);
            for (int k = 1; k <= executeCount; k++) {
                int offsetRows = maxRows;
                if (k == executeCount) {
                    // Only the last chunk may be short; continuing the example, it holds 150 -
                    // 2*70 = 10 rows, covering indexes 140 to 149.
                    offsetRows = promiseTargetCharacters.size() - ((k - 1) * maxRows);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(CHARACTER_INSERT_SQL);
                // Starts at 1 because CHARACTER_INSERT_SQL already holds the first tuple, so a
                // 10-row chunk gets nine appended tuples.
                for (int i = 1; i < offsetRows; ++i) {
                    sb.append(", (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                }

                stmt = db.compileStatement(sb.toString());

                int start = ((k - 1) * maxRows);
                int end = start + offsetRows;
                for (int i = start; i < end; ++i) {
                    // The bind offset is relative to the chunk start, since each chunk is its own
                    // statement with parameters starting at 1.
                    setCharacterInsertStatement(promiseTargetCharacters.get(i), stmt, (i - start) * CHARACTER_TABLE_COLUMN_COUNT);
                }

                stmt.executeInsert();
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Merges the address book into one row per cid through getAddressBookCharacters, then inserts
     * with the same chunking as the other overload, binding include = 1.
     */
    public void registerCharacters(AddressBookDto.AddressBook addressBook) {
        List<AddressBookDto.Character> promiseTargetCharacters = getAddressBookCharacters(addressBook);

        SQLiteStatement stmt = null;
        int maxRows = (MAX_VARIABLE_NUMBER / CHARACTER_TABLE_COLUMN_COUNT);
        int executeCount = (int) Math.ceil((double)promiseTargetCharacters.size() / maxRows);
        // The try/finally is the loop body, so each chunk's statement is closed before the next
        // one is compiled.
        for (int k = 1; k <= executeCount; k++)
        try {
            int offsetRows = maxRows;
            if (k == executeCount) {
                offsetRows = promiseTargetCharacters.size() - ((k - 1) * maxRows);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(CHARACTER_INSERT_SQL);
            for (int i = 1; i < offsetRows; ++i) {
                sb.append(", (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            }

            stmt = db.compileStatement(sb.toString());

            int start = ((k - 1) * maxRows);
            int end = start + offsetRows;
            for (int i = start; i < end; ++i) {
                setCharacterInsertStatement(promiseTargetCharacters.get(i), stmt, (i - start) * CHARACTER_TABLE_COLUMN_COUNT);
            }

            stmt.executeInsert();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Binds one group at offset idx; rid and type are bound as SQL NULL when missing, which holds
     * for every fc and ls group built by getAddressBookGroups.
     */
    private void setGroupInsertStatement(AddressBookDto.Group addressBookGroup, SQLiteStatement stmt, int idx) {
        stmt.bindString(idx + 1, addressBookGroup.category);
        stmt.bindString(idx + 2, addressBookGroup.name);
        if(addressBookGroup.rid != null) {
            stmt.bindString(idx + 3, addressBookGroup.rid);
        } else {
            stmt.bindNull(idx + 3);
        }
        if(addressBookGroup.type != null) {
            stmt.bindString(idx + 4, addressBookGroup.type);
        } else {
            stmt.bindNull(idx + 4);
        }
    }

    /**
     * Sorts the three group lists in place, ignoring case, before storing them, which also
     * reorders the lists inside the caller's DTO.
     */
    private void setCharacterInsertStatement(AddressBookDto.Character addressBookCharacter, SQLiteStatement stmt, int idx) {
        // 表示順ソート
        Collections.sort(addressBookCharacter.fc, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareToIgnoreCase(y);
            }
        });
        Collections.sort(addressBookCharacter.ls, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareToIgnoreCase(y);
            }
        });
        Collections.sort(addressBookCharacter.etc, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareToIgnoreCase(y);
            }
        });

        stmt.bindString(idx + 1, addressBookCharacter.cid);
        stmt.bindString(idx + 2, addressBookCharacter.name);
        stmt.bindString(idx + 3, addressBookCharacter.world);
        stmt.bindString(idx + 4, addressBookCharacter.portrait);
        // Lists are stored as JSON arrays and parsed back with a TypeToken in
        // addressBookCharacterFromCursor.
        stmt.bindString(idx + 5, gson.toJson(addressBookCharacter.fc));
        stmt.bindString(idx + 6, gson.toJson(addressBookCharacter.ls));
        stmt.bindString(idx + 7, gson.toJson(addressBookCharacter.etc));
        stmt.bindLong(idx + 8, addressBookCharacter.isFriend ? 1 : 0);
        stmt.bindLong(idx + 9, addressBookCharacter.isSightUser ? 1 : 0);
        // Null Boolean flags are stored as 0, so a flag that getAddressBookCharacters never set
        // reads back as false.
        stmt.bindLong(idx + 10, addressBookCharacter.isBlackList != null && addressBookCharacter.isBlackList ? 1 : 0);
        stmt.bindLong(idx + 11, addressBookCharacter.isBlocked != null && addressBookCharacter.isBlocked ? 1 : 0);
        stmt.bindLong(idx + 12, addressBookCharacter.isFavorited != null && addressBookCharacter.isFavorited ? 1 : 0);
        stmt.bindLong(idx + 13, addressBookCharacter.isVisibleOnlineStatus != null && addressBookCharacter.isVisibleOnlineStatus ? 1 : 0);
        // include = 1 marks rows that came from an address book, which are the only character rows
        // truncate deletes.
        stmt.bindLong(idx + 14, 1);
    }

    /**
     * Binds empty lists ("[]"), isFriend 0, isSightUser 1, all other flags 0 and include 0, so
     * truncate leaves this row in place.
     */
    private void setCharacterInsertStatement(CharacterDto.Character addressBookCharacter, SQLiteStatement stmt, int idx) {
        stmt.bindString(idx + 1, addressBookCharacter.cid);
        stmt.bindString(idx + 2, addressBookCharacter.name);
        stmt.bindString(idx + 3, addressBookCharacter.world);
        stmt.bindString(idx + 4, addressBookCharacter.portrait);
        stmt.bindString(idx + 5, gson.toJson(new ArrayList()));
        stmt.bindString(idx + 6, gson.toJson(new ArrayList()));
        stmt.bindString(idx + 7, gson.toJson(new ArrayList()));
        stmt.bindLong(idx + 8, 0);
        stmt.bindLong(idx + 9, 1);
        stmt.bindLong(idx + 10,0);
        stmt.bindLong(idx + 11,0);
        stmt.bindLong(idx + 12,0);
        stmt.bindLong(idx + 13,0);
        stmt.bindLong(idx + 14, 0);
    }


    /**
     * Flattens the three group lists into Group rows with category "fc", "ls" or "etc"; only etc
     * items carry rid and type.
     */
    private List<AddressBookDto.Group> getAddressBookGroups(AddressBookDto.AddressBook addressBook) {
        List<AddressBookDto.Group> addressBookGroups = new ArrayList<AddressBookDto.Group>();

        // フリーカンパニー
        for(AddressBookDto.AddressBookFreeCompanyGroupItem freeCompanyItem : addressBook.fc) {
            addressBookGroups.add(new AddressBookDto.Group("fc", freeCompanyItem.name));
        }
        // リンクシェル
        for(AddressBookDto.AddressBookLinkshellGroupItem linkshellItem : addressBook.ls) {
            addressBookGroups.add(new AddressBookDto.Group("ls", linkshellItem.name));
        }
        // その他グループ
        for(AddressBookDto.AddressBookEtcGroupItem etcGroupItem : addressBook.etc) {
            addressBookGroups.add(new AddressBookDto.Group("etc", etcGroupItem.name, etcGroupItem.rid, etcGroupItem.type));
        }

        return addressBookGroups;
    }

    private AddressBookDto.Group addressBookGroupFromCursor(Cursor cursor) {
        return new AddressBookDto.Group(
                cursor.getString(cursor.getColumnIndex("category")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("rid")),
                cursor.getString(cursor.getColumnIndex("type"))
        );
    }

    /**
     * Merges every list in the address book into one Character per cid. The fr list creates
     * entries with the friend flag true; each later list reuses the entry for that cid or creates
     * one with the flag false, then adds its own mark. A cid in both fr and ls ends up as one
     * entry with the friend flag set and the ls item's name added through addLinkshell.
     */
    private List<AddressBookDto.Character> getAddressBookCharacters(AddressBookDto.AddressBook addressBook) {
        Map<String, AddressBookDto.Character> addressBookCharacterMap = new HashMap<String, AddressBookDto.Character>();

        // フレンドリスト
        for(AddressBookDto.AddressBookFriendListGroupItem friendItem : addressBook.fr) {
            for(AddressBookDto.RawCharacter character : friendItem.characters) {
                // put replaces any earlier value, so a cid listed twice in fr keeps only the
                // Character built from its last occurrence.
                addressBookCharacterMap.put(character.cid, new AddressBookDto.Character(character, true));
            }
        }

        // フリーカンパニー
        for(AddressBookDto.AddressBookFreeCompanyGroupItem freeCompanyItem : addressBook.fc) {
            for(AddressBookDto.RawCharacter character : freeCompanyItem.characters) {
                AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                if(addressBookCharacter == null) {
                    addressBookCharacter = new AddressBookDto.Character(character, false);
                }
                addressBookCharacter.addFreeCompany(freeCompanyItem.name);
                addressBookCharacterMap.put(character.cid, addressBookCharacter);
            }
        }

        // リンクシェル
        for(AddressBookDto.AddressBookLinkshellGroupItem linkshellItem : addressBook.ls) {
            for(AddressBookDto.RawCharacter character : linkshellItem.characters) {
                AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                if(addressBookCharacter == null) {
                    addressBookCharacter = new AddressBookDto.Character(character, false);
                }
                addressBookCharacter.addLinkshell(linkshellItem.name);
                addressBookCharacterMap.put(character.cid, addressBookCharacter);
            }
        }

        // その他グループ
        for(AddressBookDto.AddressBookEtcGroupItem etcItem : addressBook.etc) {
            for(AddressBookDto.RawCharacter character : etcItem.characters) {
                AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                if(addressBookCharacter == null) {
                    addressBookCharacter = new AddressBookDto.Character(character, false);
                }
                // Entries from etc record the group's rid, while fc and ls record the group name.
                addressBookCharacter.addEtc(etcItem.rid);
                addressBookCharacterMap.put(character.cid, addressBookCharacter);
            }
        }

        // ブラックリスト
        for(AddressBookDto.AddressBookBlackListGroupItem blackListItem : addressBook.blackList) {
            for(AddressBookDto.RawCharacter character : blackListItem.characters) {
                AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                if(addressBookCharacter == null) {
                    addressBookCharacter = new AddressBookDto.Character(character, false);
                }
                addressBookCharacter.isBlackList = true;
                addressBookCharacterMap.put(character.cid, addressBookCharacter);
            }
        }

        // ブロックリスト
        for(AddressBookDto.AddressBookBlockListGroupItem blockListItem : addressBook.blockList) {
            for(AddressBookDto.RawCharacter character : blockListItem.characters) {
                AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                if(addressBookCharacter == null) {
                    addressBookCharacter = new AddressBookDto.Character(character, false);
                }
                addressBookCharacter.isBlocked = true;
                addressBookCharacterMap.put(character.cid, addressBookCharacter);
            }
        }

        // Unlike the other lists, favoriteList is checked for null first, so an address book
        // without it still merges.
        if (addressBook.favoriteList != null && addressBook.favoriteList.size() > 0) {
        // ふぁぼりすと
            for (AddressBookDto.AddressBookFavoriteListGroupItem favoriteItem : addressBook.favoriteList) {
                for (AddressBookDto.RawCharacter character : favoriteItem.characters) {
                    AddressBookDto.Character addressBookCharacter = addressBookCharacterMap.get(character.cid);
                    if (addressBookCharacter == null) {
                        addressBookCharacter = new AddressBookDto.Character(character, false);
                    }
                    addressBookCharacter.isFavorited = true;
                    addressBookCharacterMap.put(character.cid, addressBookCharacter);
                }
            }
        }

        // HashMap order is arbitrary, so the name sort gives a repeatable order; characters whose
        // names are equal ignoring case may still come out in either order.
        List<AddressBookDto.Character> addressBookCharacters = new ArrayList<AddressBookDto.Character>(addressBookCharacterMap.values());
        Collections.sort(addressBookCharacters, new Comparator<AddressBookDto.Character>() {
            @Override
            public int compare(AddressBookDto.Character o1, AddressBookDto.Character o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        return addressBookCharacters;
    }

    /**
     * Rebuilds a Character from the current cursor row. JSON columns become List<String>, each
     * flag is true only when its column holds exactly 1, and the online status comes from the
     * fields loaded by setOnlineStatusData.
     */
    private AddressBookDto.Character addressBookCharacterFromCursor(Cursor cursor) {
        List<String> fcList = gson.fromJson(
                cursor.getString(cursor.getColumnIndex("fc")),
                new TypeToken<List<String>>(){}.getType()
        );
        List<String> lsList = gson.fromJson(
                cursor.getString(cursor.getColumnIndex("ls")),
                new TypeToken<List<String>>(){}.getType()
        );
        List<String> etcList = gson.fromJson(
                cursor.getString(cursor.getColumnIndex("etc")),
                new TypeToken<List<String>>(){}.getType()
        );

        String cid = cursor.getString(cursor.getColumnIndex("cid"));
        AddressBookDto.Character character = new AddressBookDto.Character(
                cid,
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("world")),
                cursor.getString(cursor.getColumnIndex("portrait")),
                fcList,
                lsList,
                etcList,
                cursor.getInt(cursor.getColumnIndex("isFriend")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("isSightUser")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("isBlackList")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("isBlocked")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("isFavorited")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("isVisibleOnlineStatus")) == 1 ? true : false,
                cursor.getInt(cursor.getColumnIndex("include")) == 1 ? true : false,
                getOnlineStatus(cid)
        );

        return character;
    }

    /**
     * Returns 1 when cid is in the online list and 2 when it is not. When onlineCharacterAt is -1,
     * the freshness test is skipped and the list is used whatever its age.
     */
    private int getOnlineStatus(String cid) {
        // 3 when the online data was never fetched or is older than the local limit
        if (onlineCharacterAt != -1
                && ((onlineCharacterAt == 0)
                || onlineCharacterAt + TimeUnit.MINUTES.toMillis(onlineStatusLocalLimit) <= Calendar.getInstance().getTimeInMillis()))
        {
            // For example, with a fetch time of 1,000,000 ms and a 5-minute limit, 1,000,000 +
            // 300,000 = 1,300,000, so every row gets status 3 from that moment on.
            return 3;
        }
        // contains searches the list linearly once for each mapped row.
        if (onlineCharacter.contains(cid)) {
            return 1;
        }
        return 2;
    }

    /**
     * Refreshes the shared fields once per query, so all rows of one result use the same snapshot.
     */
    private void setOnlineStatusData() {
        onlineCharacter = OnlineCharacterMethods.readOnlineCharacter().characters;
        // Fetch time is read under the "online_character" key.
        onlineCharacterAt = UpdateMethods.readUpdatedAt("online_character");
        // The minute limit comes from the app definition ONLINE_STATUS_LOCAL_LIMIT.
        onlineStatusLocalLimit = DataStorage.getInstance().getAppDefineInteger("ONLINE_STATUS_LOCAL_LIMIT");
    }
}
