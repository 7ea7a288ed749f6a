/*
 * Manages the app's SQLCipher database files by name, keeping one lazily created helper per file
 * in static fields. getInstance loads the native libraries on its first call and then returns the
 * shared helper. Only game.sqlite is given a password, read from configuration; the other helpers
 * keep a null password. onCreate builds the table set only for app.db, and onUpgrade applies every
 * schema step between the stored version and DB_VERSION. resetDatabase rebuilds the same app.db
 * tables. copyFromAssets and copyFromResources overwrite a file with a prebuilt copy.
 */
package com.quanefen.sight.db;

import android.content.Context;

import com.quanefen.sight.common.util.ConfigUtil;
import com.quanefen.sight.db.dao.app.AddressBookDao;
import com.quanefen.sight.db.dao.app.AddressBookSectionDao;
import com.quanefen.sight.db.dao.app.BillingLimitsDao;
import com.quanefen.sight.db.dao.app.CharacterDao;
import com.quanefen.sight.db.dao.app.CharacterWorldDao;
import com.quanefen.sight.db.dao.app.ChatRoomDao;
import com.quanefen.sight.db.dao.app.ChatSendDao;
import com.quanefen.sight.db.dao.app.CurrencyHistoryDao;
import com.quanefen.sight.db.dao.app.ItemAcquisitionDateDao;
import com.quanefen.sight.db.dao.app.ItemListDao;
import com.quanefen.sight.db.dao.app.ItemMarketListingDao;
import com.quanefen.sight.db.dao.app.LodestoneNewsDao;
import com.quanefen.sight.db.dao.app.MessageDao;
import com.quanefen.sight.db.dao.app.NewsNotificationDao;
import com.quanefen.sight.db.dao.app.NewsNotificationSettingDao;
import com.quanefen.sight.db.dao.app.NotificationBadgeDao;
import com.quanefen.sight.db.dao.app.OnlineCharacterDao;
import com.quanefen.sight.db.dao.app.PurchaseDao;
import com.quanefen.sight.db.dao.app.RegionConfigSubBeanDao;
import com.quanefen.sight.db.dao.app.RetainerDao;
import com.quanefen.sight.db.dao.app.ScheduleAlarmSettingDao;
import com.quanefen.sight.db.dao.app.ScheduleDao;
import com.quanefen.sight.db.dao.app.TransactionHistoryDao;
import com.quanefen.sight.db.dao.app.UpdateDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to every helper. Raising it makes existing files run onUpgrade, so each increase
     * needs a matching "oldVersion < N" block there, and new tables also belong in onCreate and
     * resetDatabase.
     */
    private static final int DB_VERSION = 17;

    /**
     * Makes SQLiteDatabase.loadLibs run only on the first getInstance call in the process.
     */
    private static boolean libraryLoaded;

    /**
     * Cached helpers keyed by file name in getInstance: gameInstance holds game.sqlite,
     * dataInstance holds app.db, and appInstance holds sight.sqlite.
     */
    private static DatabaseHelper gameInstance;
    private static DatabaseHelper dataInstance;
    private static DatabaseHelper appInstance;

    /**
     * Drives the per-file branching in onCreate, onUpgrade and resetDatabase.
     */
    private final String filename;

    private Context context;

    /**
     * Set only by the three-argument constructor, so it is non-null only for game.sqlite.
     */
    private String password;

    /**
     * A helper is created on the first request for a name and reused afterwards, keeping the
     * Context from that first call. A file name not listed in the switch gets null, and the
     * callers in this package check for that.
     */
    public static DatabaseHelper getInstance(Context context, String filename) {
        if (!libraryLoaded) {
            SQLiteDatabase.loadLibs(context);
            libraryLoaded = true;
        }
        switch (filename) {

            case "game.sqlite":
                if (null == gameInstance) {
                    // The key comes from the "resource.db.password" configuration property and is
                    // fixed for the life of this cached helper.
                    gameInstance = new DatabaseHelper(context, filename, ConfigUtil.getProperty("resource.db.password"));
                }
                return gameInstance;
            case "app.db":
                if (null == dataInstance) {
                    dataInstance = new DatabaseHelper(context, filename);
                }
                return dataInstance;
            case "sight.sqlite":
                if (null == appInstance) {
                    appInstance = new DatabaseHelper(context, filename);
                }
                return appInstance;
        }
        return null;
    }

    /**
     * Closes whichever helpers exist but keeps the static references, so a later getInstance
     * returns the same objects.
     */
    public static void closeInstances() {
        if (null != dataInstance) {
            dataInstance.close();
        }
        if (null != appInstance) {
            appInstance.close();
        }
        if (null != gameInstance) {
            gameInstance.close();
        }
    }

    /**
     * Returns true only if the file opens read-only with the helper's key. A SQLiteException, for
     * example from a wrong key or an unreadable file, makes it return false.
     */
    public static boolean verifyDatabase(Context ctx, String filename) {
        SQLiteDatabase db = null;
        try {
            String fullpath = ctx.getDatabasePath(filename).getPath();
            DatabaseHelper dbhelper = DatabaseHelper.getInstance(ctx, filename);
            // For names without a password, and for unknown names where dbhelper is null, the open
            // is tried with a null key.
            db = SQLiteDatabase.openDatabase(fullpath, dbhelper != null ? dbhelper.password : null, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ex) {
            // データベースが開けない場合は false を返す
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // db is closed in finally but the variable stays non-null, so this still reports whether
        // the open succeeded.
        return db != null;
    }

    private DatabaseHelper(Context context, String filename) {
        super(context, filename, null, DB_VERSION);
        this.context = context;
        this.filename = filename;
    }

    /**
     * Used only for game.sqlite, which is the only caller passing a password.
     */
    private DatabaseHelper(Context context, String filename, String password) {
        super(context, filename, null, DB_VERSION);
        this.context = context;
        this.filename = filename;
        this.password = password;
    }

    /**
     * Replaces the file with "db/<filename>" from the APK assets. The helper is closed and the
     * file deleted first. A writable open then recreates the file, which also runs onCreate, only
     * to learn its path. The asset bytes are then written over it in 1 KB chunks.
     */
    public void copyFromAssets() throws IOException, OutOfMemoryError {
        this.close();
        context.deleteDatabase(filename);
        // getInstance returns the cached helper for this name, whose password is used for the
        // reopen.
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context, filename);
        SQLiteDatabase newDB = getWritableDatabase(dbhelper != null ? dbhelper.password : null);
        String outDirName = newDB.getPath();
        // FileOutputStream truncates the freshly created file. Everything onCreate wrote there is
        // discarded and replaced by the copied bytes.
        OutputStream outStream = new FileOutputStream(outDirName);
        newDB.close();

        String filepath = "db/" + filename;
        InputStream inStream = context.getAssets().open(filepath);
        byte[] buf = new byte[1024];
        int size = 0;
        while ((size = inStream.read(buf)) > 0) {
            outStream.write(buf, 0, size);
        }
        inStream.close();

        outStream.flush();
        outStream.close();
    }

    /**
     * Same sequence as copyFromAssets, but the source is a file given by the caller instead of an
     * asset.
     */
    public void copyFromResources(File file) throws IOException, OutOfMemoryError {
        this.close();
        context.deleteDatabase(filename);
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context, filename);
        SQLiteDatabase newDB = getWritableDatabase(dbhelper != null ? dbhelper.password : null);
        String outDirName = newDB.getPath();
        OutputStream outStream = new FileOutputStream(outDirName);
        newDB.close();

        InputStream inStream = new FileInputStream(file.getAbsolutePath());
        byte[] buf = new byte[1024];
        int size = 0;
        while ((size = inStream.read(buf)) > 0) {
            outStream.write(buf, 0, size);
        }
        inStream.close();

        outStream.flush();
        outStream.close();
    }

    /**
     * Among the names getInstance accepts, this leaves only app.db to be reset. Each table group
     * is dropped and recreated in the same order as onCreate, so all app data, including the
     * stored update times, is lost. A table added to onCreate must be added here too.
     */
    public void resetDatabase() {
        // sight.sqlite、game.sqliteは除く
        if (!filename.equals("sight.sqlite") && !filename.equals("game.sqlite")) {
            DatabaseHelper dbhelper = DatabaseHelper.getInstance(context, filename);
            SQLiteDatabase db = getWritableDatabase(dbhelper != null ? dbhelper.password : null);
            CharacterDao.dropTables(db);
            CharacterDao.createTable(db);
            AddressBookDao.dropTables(db);
            AddressBookDao.createTables(db);
            ChatRoomDao.dropTable(db);
            ChatRoomDao.createTable(db);
            MessageDao.dropTables(db);
            MessageDao.createTables(db);
            ScheduleDao.dropTables(db);
            ScheduleDao.createTable(db);
            ItemListDao.dropTables(db);
            ItemListDao.createTables(db);
            RetainerDao.dropTables(db);
            RetainerDao.createTables(db);
            ItemMarketListingDao.dropTable(db);
            ItemMarketListingDao.createTable(db);
            CurrencyHistoryDao.dropTable(db);
            CurrencyHistoryDao.createTable(db);
            BillingLimitsDao.dropTable(db);
            BillingLimitsDao.createTable(db);
            TransactionHistoryDao.dropTable(db);
            TransactionHistoryDao.createTable(db);
            PurchaseDao.dropTable(db);
            PurchaseDao.createTable(db);
            UpdateDao.dropTable(db);
            UpdateDao.createTable(db);
            LodestoneNewsDao.dropTable(db);
            LodestoneNewsDao.createTable(db);
            ChatSendDao.dropTable(db);
            ChatSendDao.createTables(db);
            ScheduleAlarmSettingDao.dropTable(db);
            ScheduleAlarmSettingDao.createTable(db);
            NotificationBadgeDao.dropTables(db);
            NotificationBadgeDao.createTables(db);
            NewsNotificationSettingDao.dropTable(db);
            NewsNotificationSettingDao.createTable(db);
            NewsNotificationDao.dropTable(db);
            NewsNotificationDao.createTable(db);
            CharacterWorldDao.dropTable(db);
            CharacterWorldDao.createTable(db);
            ItemAcquisitionDateDao.dropTable(db);
            ItemAcquisitionDateDao.createTable(db);
            AddressBookSectionDao.dropTables(db);
            AddressBookSectionDao.createTables(db);
            OnlineCharacterDao.dropTables(db);
            OnlineCharacterDao.createTables(db);
            RegionConfigSubBeanDao.dropTable(db);
            RegionConfigSubBeanDao.createTable(db);
        }
    }

    /**
     * Transaction uses this key to open the database it runs work on.
     */
    public String getPassword() {
        return password;
    }

    /**
     * データベースが最初に作成された際に呼び出される。<br>
     * <p>
     * app.db の場合のみテーブルを作成する。
     * </p>
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only app.db gets tables here; sight.sqlite, game.sqlite and any other name create
        // nothing.
        switch (filename) {
            case "sight.sqlite":
                break;
            case "app.db":
                CharacterDao.createTable(db);
                AddressBookDao.createTables(db);
                ChatRoomDao.createTable(db);
                MessageDao.createTables(db);
                ScheduleDao.createTable(db);
                ItemListDao.createTables(db);
                RetainerDao.createTables(db);
                ItemMarketListingDao.createTable(db);
                CurrencyHistoryDao.createTable(db);
                BillingLimitsDao.createTable(db);
                TransactionHistoryDao.createTable(db);
                PurchaseDao.createTable(db);
                UpdateDao.createTable(db);
                LodestoneNewsDao.createTable(db);
                ChatSendDao.createTables(db);
                ScheduleAlarmSettingDao.createTable(db);
                NotificationBadgeDao.createTables(db);
                NewsNotificationSettingDao.createTable(db);
                NewsNotificationDao.createTable(db);
                CharacterWorldDao.createTable(db);
                ItemAcquisitionDateDao.createTable(db);
                AddressBookSectionDao.createTables(db);
                OnlineCharacterDao.createTables(db);
                RegionConfigSubBeanDao.createTable(db);
                break;
        }
    }

    /**
     * データベースの更新時に呼び出される。 oldVersion に応じて、各バージョンの変更点をテーブルに反映する。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // DB version 2 の処理
        if (oldVersion == 1 && newVersion > oldVersion) {
            // The version blocks are separate ifs, not else-ifs, so every step newer than
            // oldVersion runs in order. For example, an upgrade from 14 to 17 runs the 15, 16 and
            // 17 blocks. The first block's test oldVersion == 1 acts like "< 2" when versions
            // start at 1.
            switch (filename) {
                case "app.db":
                    // 登録データの削除
                    new AddressBookDao(db).truncate();
                    // アップデート日時を初期化する
                    new UpdateDao(db).register("address-book", 0L);
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 3 の処理
        if (oldVersion < 3 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 登録データの削除
                    CharacterDao.truncate(db);
                    ChatRoomDao.truncate(db);
                    // アップデート日時を初期化する
                    new UpdateDao(db).register("chatrooms", 0L);
                    MessageDao.truncate(db);
                    ScheduleDao.truncate(db);
                    ItemListDao.truncate(db);
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 4 の処理
        if (oldVersion < 4 && newVersion > oldVersion) {
            // テーブルを削除して再作成する
            ItemListDao.dropTables(db);
            // The 4 through 8 blocks have no filename switch, so their table changes run on
            // whichever file is being upgraded.
            ItemListDao.createTables(db);
            TransactionHistoryDao.dropTable(db);
            TransactionHistoryDao.createTable(db);
            RegionConfigSubBeanDao.dropTable(db);
            RegionConfigSubBeanDao.createTable(db);
        }
        // DB version 5 の処理
        if (oldVersion < 5 && newVersion > oldVersion) {
            // チャット送信キューのテーブルを追加する
            ChatSendDao.createTables(db);
        }
        // DB version 6 の処理
        if (oldVersion < 6 && newVersion > oldVersion) {
            // スケジュールアラーム設定テーブルを追加する
            ScheduleAlarmSettingDao.createTable(db);
        }
        // DB version 7 の処理
        if (oldVersion < 7 && newVersion > oldVersion) {
            // 登録データを削除する
            CharacterDao.dropTables(db);
            CharacterDao.createTable(db);
        }
        // DB version 8 の処理
        if (oldVersion < 8 && newVersion > oldVersion) {
            // 新着バッジの管理テーブルを追加する
            NotificationBadgeDao.createTables(db);
        }
        // DB version 9 の処理
        if (oldVersion < 9 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 登録データの削除　＆アップデート日時の更新
                    ChatRoomDao.truncate(db);
                    new UpdateDao(db).register("chatrooms", 0L);
                    // Message storage is rebuilt as well as the chat rooms being emptied. The same
                    // pairing is repeated in the version 12 block.
                    MessageDao.dropMessageTable(db);
                    MessageDao.createTables(db);
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 10 の処理
        if (oldVersion < 10 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 通知設定テーブル・お知らせ通知管理テーブルを追加する
                    NewsNotificationSettingDao.createTable(db);
                    NewsNotificationDao.createTable(db);
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 11 の処理
        if (oldVersion < 11 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // キャラクターワールドテーブルを追加する
                    CharacterWorldDao.createTable(db);
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 12 の処理
        if (oldVersion < 12 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 登録データの削除　＆アップデート日時の更新
                    ChatRoomDao.truncate(db);
                    new UpdateDao(db).register("chatrooms", 0L);
                    MessageDao.dropMessageTable(db);
                    MessageDao.createTables(db);
                    // Runs after the message tables are recreated, inside the same onUpgrade call.
                    new ChatSendDao(db).updateDataType();
                    break;
                case "game.sqlite":
                default:
                    break;
            }
        }
        // DB version 13 の処理
        if (oldVersion < 13 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 住所録テーブルを再生成
                    new AddressBookDao(db);
                    AddressBookDao.dropTables(db);
                    AddressBookDao.createTables(db);
                    // アップデート日時を初期化する
                    new UpdateDao(db).register("address-book", 0L);
                    // This switch and the later ones have no default, so files other than app.db
                    // skip the step. Starting from version 12, the 13, 15 and 17 blocks each
                    // rebuild the address book, leaving it empty with "address-book" registered as
                    // 0.
                    break;
            }
        }

        // DB version 14 の処理
        if (oldVersion < 14 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // アイテム取得日時を追加
                    ItemAcquisitionDateDao.createTable(db);
                    break;
            }
        }

        // DB version 15 の処理
        if (oldVersion < 15 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 住所録テーブルを再生成
                    new AddressBookDao(db);
                    AddressBookDao.dropTables(db);
                    AddressBookDao.createTables(db);
                    // アップデート日時を初期化する
                    new UpdateDao(db).register("address-book", 0L);
                    // 住所録セクションテーブルを追加
                    AddressBookSectionDao.createTables(db);
                    break;
            }
        }
        // DB version 16 の処理
        if (oldVersion < 16 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // スケジュールを再生成
                    ScheduleDao.dropTables(db);
                    ScheduleDao.createTable(db);
                    break;
            }
        }
        // DB version 17 の処理
        if (oldVersion < 17 && newVersion > oldVersion) {
            switch (filename) {
                case "app.db":
                    // 住所録テーブルを再生成
                    new AddressBookDao(db);
                    AddressBookDao.dropTables(db);
                    AddressBookDao.createTables(db);
                    // アップデート日時を初期化する
                    new UpdateDao(db).register("address-book", 0L);
                    // オンラインキャラクターテーブルを追加
                    OnlineCharacterDao.createTables(db);
                    break;
            }
        }
    }
}
