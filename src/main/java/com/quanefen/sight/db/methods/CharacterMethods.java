/*
 * Runs CharacterDao reads and writes inside a Transaction on app.db, taking the Context from the
 * SightApplication singleton. readCharacter looks up one character by cid, saveCharacter stores
 * one and passes on the DAO's boolean, and saveCharacters stores a list without reporting a
 * result.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.CharacterDao;
import com.quanefen.sight.dto.CharacterDto;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CharacterMethods {
    /**
     * DB からキャラ情報を取得
     *
     * @param cid 取得するキャラ ID
     * @return DB から取れれば Character DTO, 存在しなければ null
     */
    public static CharacterDto.Character readCharacter(final String cid) {
        // The Transaction's type parameter matches the Runner's, so run hands back the
        // CharacterDto.Character the Runner returns.
        Transaction<CharacterDto.Character> runner = new Transaction<>();
        return runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<CharacterDto.Character>() {
            @Override
            public CharacterDto.Character run(SQLiteDatabase db) {
                CharacterDao dao = new CharacterDao(db);
                return dao.find(cid);
            }
        });
    }

    /**
     * キャラ情報を DB へ保存
     *
     * @param character 保存するキャラ情報
     * @return 保存に成功したら true, 失敗したら false
     */
    public static boolean saveCharacter(final CharacterDto.Character character) {
        Transaction<Boolean> runner = new Transaction<>();
        return runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                CharacterDao dao = new CharacterDao(db);
                // The DAO's boolean becomes the Runner's Boolean and is unboxed to the method's
                // boolean return.
                return dao.registerCharacter(character);
            }
        });
    }

    /**
     * キャラ情報を DB に複数件保存
     *
     * @param characters 保存するキャラリスト
     */
    public static void saveCharacters(final List<CharacterDto.Character> characters) {
        Transaction<Boolean> runner = new Transaction<>();
        runner.run(SightApplication.getInstance().getApplicationContext(), "app.db", new Transaction.Runner<Boolean>() {
            @Override
            public Boolean run(SQLiteDatabase db) {
                CharacterDao dao = new CharacterDao(db);
                // Nothing is taken from registerCharacters, so the Runner returns true whenever it
                // completes, and the method itself returns nothing.
                dao.registerCharacters(characters);
                return true;
            }
        });
    }
}
