/*
 * Reads and writes the character-world record through CharacterWorldDao, each call in its own
 * Transaction on app.db, with the Context taken from the SightApplication singleton.
 * readCharacterWorld returns whatever the DAO's find yields, saveCharacterWorld stores a whole
 * CharacterWorldDto, and updateLoginStatusCode changes the login status value; both writes return
 * the DAO's boolean.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.CharacterWorldDao;
import com.quanefen.sight.dto.CharacterWorldDto;

import net.sqlcipher.database.SQLiteDatabase;

public class CharacterWorldMethods {
    /**
     * DB からキャラワールドを取得
     *
     * @return DB にデータがあればキャラワールド情報, なければ null
     */
    public static CharacterWorldDto readCharacterWorld() {
        Transaction<CharacterWorldDto> runner = new Transaction<>();
        return runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<CharacterWorldDto>() {
            @Override
            public CharacterWorldDto run(SQLiteDatabase db) {
                CharacterWorldDao dao = new CharacterWorldDao(db);
                // find takes no key or id, so the result depends on nothing the caller passes in.
                return dao.find();
            }
        });
    }

    /**
     * キャラワールド情報を DB に保存
     *
     * @param characterWorldDto 保存するキャラワールド
     * @return 保存できたら true, 失敗したら false
     */
    public static boolean saveCharacterWorld(final CharacterWorldDto characterWorldDto) {
        Transaction<Boolean> runner = new Transaction<>();
        return runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                CharacterWorldDao dao = new CharacterWorldDao(db);
                // register receives the whole DTO, and its boolean is unboxed to the method's
                // return.
                return dao.register(characterWorldDto);
            }
        });
    }

    /**
     * DB の character_world の login_status を更新する
     *
     * @param loginStatusCode 更新する login_status の値
     * @return 更新に成功したら true, 失敗したら false
     */
    public static boolean updateLoginStatusCode(final int loginStatusCode) {
        Transaction<Boolean> runner = new Transaction<>();
        return runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                CharacterWorldDao dao = new CharacterWorldDao(db);
                // Takes only the status code, so a caller can change the login status without
                // building a full CharacterWorldDto; the int is passed on unchanged.
                return dao.updateLoginStatusCode(loginStatusCode);
            }
        });
    }
}
