/*
 * Wraps AddressBookDao and AddressBookSectionDao calls for the address book, each public static
 * method running inside a Transaction on the database named app.db. Every method builds an
 * anonymous Transaction.Runner that creates the DAO on the db handed to it, does one read or
 * write, and returns the Runner's value as the method's result. saveAddressBook replaces the
 * stored groups and characters, then aligns the section rows with the groups it reads back. The
 * block setters also register an online_character entry in UpdateDao when at least one row
 * changed; the favorite setters do not.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.AddressBookDao;
import com.quanefen.sight.db.dao.app.AddressBookSectionDao;
import com.quanefen.sight.db.dao.app.UpdateDao;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.AddressBookSectionDto;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.model.AddressBookModel;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AddressBookMethods {
    /**
     * DB からアドレス帳を取得
     *
     * @return モデルに変換して返す
     */
    public static AddressBookModel readAddressBook() {
        Transaction<AddressBookModel> transaction = new Transaction<>();
        // The Context comes from the SightApplication singleton, so none of these methods needs a
        // Context passed in.
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<AddressBookModel>() {
                    @Override
                    public AddressBookModel run(SQLiteDatabase db) {

                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Groups and characters are read by two separate queries on the same db
                        // handle.
                        List<AddressBookDto.Group> groups = addressBookDao.findGroups();
                        List<AddressBookDto.Character> characters = addressBookDao.findCharacters();

                        // Groups alone are not enough: with no characters stored this returns null
                        // even if groups exist, so callers must treat null as no address book.
                        if (characters.isEmpty()) {
                            return null;
                        } else {
                            return new AddressBookModel(groups, characters);
                        }
                    }
                });
    }

    /**
     * アドレス帳をDBに保存
     *
     * @param addressBook 保存するアドレス帳
     */
    public static void saveAddressBook(final AddressBookDto.AddressBook addressBook) {
        Transaction<Boolean> transaction = new Transaction<>();
        transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // 全件削除し、新規に追加する
                        addressBookDao.truncate();

                        // Groups are registered before characters, and both are taken from the
                        // same AddressBook DTO.
                        addressBookDao.registerGroups(addressBook);
                        addressBookDao.registerCharacters(addressBook);

                        // セクション状態をグループに合わせる
                        AddressBookSectionDao sectionDao = new AddressBookSectionDao(db);
                        // The groups are read back from the table just written rather than taken
                        // from the DTO, so this must run after registerGroups; run earlier, it
                        // would see the table as truncate left it.
                        sectionDao.updateAddressBookSection(addressBookDao.findGroups());

                        // True whenever the steps above return without throwing; saveAddressBook
                        // discards the value.
                        return true;
                    }
                });
    }

    /**
     * キャラ情報を複数件保存
     *
     * @param characters 保存するキャラリスト
     */
    public static void saveCharacters(final List<CharacterDto.Character> characters) {

        Transaction<Boolean> transaction = new Transaction<>();
        transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Writes through AddressBookDao, unlike CharacterMethods.saveCharacters,
                        // which takes the same List type but writes through CharacterDao; groups
                        // and section rows are left untouched here.
                        addressBookDao.registerCharacters(characters);

                        return true;
                    }
                });
    }

    /**
     * キャラ情報をDBから取得する
     *
     * @param cid 取得するキャラID
     * @return 取得できたキャラ、取れなかったら null
     */
    public static AddressBookDto.Character readCharacter(final String cid) {
        // Looks up one character through AddressBookDao, whose Character type differs from the
        // CharacterDto.Character returned by CharacterMethods.readCharacter.
        Transaction<AddressBookDto.Character> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<AddressBookDto.Character>() {
                    @Override
                    public AddressBookDto.Character run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        AddressBookDto.Character character = addressBookDao.findCharacter(cid);

                        return character;
                    }
                });
    }

    /**
     * DBからすべてのキャラを取得
     *
     * @return キャラリスト
     */
    public static List<AddressBookDto.Character> readCharacters() {
        Transaction<List<AddressBookDto.Character>> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<AddressBookDto.Character>>() {
                    @Override
                    public List<AddressBookDto.Character> run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // The list is returned as the DAO gives it, without the
                        // null-for-no-characters rule of readAddressBook.
                        List<AddressBookDto.Character> characters = addressBookDao.findCharacters();

                        return characters;
                    }
                });
    }

    /**
     * DBから複数のキャラ情報を取得
     *
     * @param cids 取得するキャラIDのリスト
     * @return キャラリスト
     */
    public static List<AddressBookDto.Character> readCharacters(final List<String> cids) {
        Transaction<List<AddressBookDto.Character>> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<AddressBookDto.Character>>() {
                    @Override
                    public List<AddressBookDto.Character> run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Overload that narrows the read to the given cids; whichever of them the
                        // DAO matches come back.
                        List<AddressBookDto.Character> characters = addressBookDao.findCharacters(cids);

                        return characters;
                    }
                });
    }

    /**
     * DBから BlackList を取得
     *
     * @return 取得された BlackList ユーザー
     */
    public static List<AddressBookDto.Character> readBlackList() {
        Transaction<List<AddressBookDto.Character>> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<AddressBookDto.Character>>() {
                    @Override
                    public List<AddressBookDto.Character> run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // The black list and the block list come from two different DAO queries,
                        // findBlackList here and findBlockList below.
                        List<AddressBookDto.Character> characters = addressBookDao.findBlackList();

                        return characters;
                    }
                });
    }

    /**
     * DBからブロックリストのユーザーを取得
     *
     * @return 取得されたブロックリストユーザー
     */
    public static List<AddressBookDto.Character> readBlockList() {
        Transaction<List<AddressBookDto.Character>> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<AddressBookDto.Character>>() {
                    @Override
                    public List<AddressBookDto.Character> run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        List<AddressBookDto.Character> characters = addressBookDao.findBlockList();

                        return characters;
                    }
                });
    }

    /**
     * DBからお気に入りユーザーを取得
     *
     * @return 取得されたお気に入りのリスト
     */
    public static List<AddressBookDto.Character> readFavoriteList() {
        Transaction<List<AddressBookDto.Character>> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<List<AddressBookDto.Character>>() {
                    @Override
                    public List<AddressBookDto.Character> run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Reads characters through findFavoritedList; getFavoriteListCount counts
                        // the same status without loading the rows.
                        List<AddressBookDto.Character> characters = addressBookDao.findFavoritedList();

                        return characters;
                    }
                });
    }

    /**
     * キャラの Block ステータスをアップデートする
     *
     * @param cid   対象のキャラID
     * @param block Block ステータス
     * @return Block の更新が成功したら true, 失敗したら false を返す
     */
    public static boolean setBlockStatus(final String cid, final boolean block) {
        Transaction<Boolean> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // The single-character update runs first; the UpdateDao entry is written
                        // only when it reports success.
                        boolean result = addressBookDao.setSingleBlockedStatus(cid, block);

                        if (result) {
                            UpdateDao updateDao = new UpdateDao(db);
                            // Registers the key online_character with -1L through UpdateDao on the
                            // same db handle, so a failed block update leaves that entry as it
                            // was.
                            updateDao.register("online_character", -1L);
                        }

                        return result;
                    }
                });
    }

    /**
     * 複数のキャラの Block ステータスをアップデートする
     *
     * @param cids  対象のキャラIDリスト
     * @param block Block ステータス
     * @return Block の更新が成功したレコード数
     */
    public static int setBlockStatus(final List<String> cids, final boolean block) {
        Transaction<Integer> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        int result = addressBookDao.setMultipleBlockedStatus(cids, block);

                        // Any positive count triggers the entry: blocking 5 cids where 3 rows
                        // change returns 3 and registers it once, while 0 changes skip it.
                        if (result > 0) {
                            UpdateDao updateDao = new UpdateDao(db);
                            updateDao.register("online_character", -1L);
                        }

                        return result;
                    }
                });
    }

    /**
     * キャラの Favorite ステータスをアップデートする
     *
     * @param cid      対象のキャラID
     * @param favorite Favorite ステータス
     * @return Favorite の更新に成功したら true, 失敗したら false を返す
     */
    public static boolean saveFavoriteStatus(final String cid, final boolean favorite) {
        Transaction<Boolean> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Favorite changes go straight to the DAO and, unlike setBlockStatus,
                        // never touch UpdateDao.
                        return addressBookDao.setSingleFavoritedStatus(cid, favorite);
                    }
                });
    }

    /**
     * 複数キャラの Favorite ステータスをアップデート
     *
     * @param cids     対象キャラの cid リスト
     * @param favorite Favorite ステータス
     * @return Performed update count
     */
    public static int saveFavoriteStatus(final List<String> cids, final boolean favorite) {
        Transaction<Integer> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Integer>() {
                    @Override
                    public Integer run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // Returns the DAO's count of changed rows, for example 2 when two of three
                        // cids were updated.
                        return addressBookDao.setMultipleFavoritedStatus(cids, favorite);
                    }
                });
    }

    /**
     * お気に入りに登録されているユーザー数取得
     *
     * @return Favorite ユーザー数
     */
    public static long getFavoriteListCount() {
        Transaction<Long> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Long>() {
                    @Override
                    public Long run(SQLiteDatabase db) {
                        AddressBookDao addressBookDao = new AddressBookDao(db);

                        // The Long from the DAO is unboxed to the method's long return.
                        return addressBookDao.getFavoritedCount();
                    }
                });
    }

    /**
     * アドレス帳セクションステータス取得
     *
     * @return アドレス帳ステータス
     */
    public static AddressBookSectionDto getSectionStatus() {
        Transaction<AddressBookSectionDto> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<AddressBookSectionDto>() {
                    @Override
                    public AddressBookSectionDto run(SQLiteDatabase db) {
                        AddressBookSectionDao abSectionDao = new AddressBookSectionDao(db);
                        // The section open and closed states are read back as one DTO.
                        return abSectionDao.find();
                    }
                });
    }

    /**
     * アドレス帳セクションの開閉状態を登録する
     *
     * @param type セクションのタイプ
     * @param id   セクションの識別子
     * @param flag 開閉状態
     * @return 成功: true, 失敗: false
     */
    public static boolean setSectionStatus(final int type, final String id, final boolean flag) {
        Transaction<Boolean> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookSectionDao abSectionDao = new AddressBookSectionDao(db);
                        // Delegates to the DAO's register call, while updateSectionStatus below
                        // delegates to its update call with the same three arguments.
                        return abSectionDao.register(type, id, flag);
                    }
                });
    }

    /**
     * アドレス帳開閉ステータスを更新する
     *
     * @param type セクションのタイプ
     * @param id   セクションの識別子
     * @param flag アドレス帳開閉ステータス
     * @return 成功: true, 失敗: false
     */
    public static boolean updateSectionStatus(final int type, final String id, final boolean flag) {
        Transaction<Boolean> transaction = new Transaction<>();
        return transaction.run(SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase db) {
                        AddressBookSectionDao abSectionDao = new AddressBookSectionDao(db);
                        // Same type, id and flag as setSectionStatus, but passed to the DAO's
                        // updateSectionStatus, whose boolean is returned unchanged.
                        return abSectionDao.updateSectionStatus(type, id, flag);
                    }
                });
    }
}
