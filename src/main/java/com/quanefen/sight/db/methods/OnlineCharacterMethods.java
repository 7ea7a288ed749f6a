/*
 * Keeps one cached snapshot of online characters in "app.db" and records when it was refreshed.
 * Saving replaces the whole table, then stores a timestamp under the key "online_character"
 * through UpdateDao. Reading returns whatever the DAO's findAll assembles.
 */
package com.quanefen.sight.db.methods;

import com.quanefen.sight.SightApplication;
import com.quanefen.sight.db.Transaction;
import com.quanefen.sight.db.dao.app.OnlineCharacterDao;
import com.quanefen.sight.db.dao.app.UpdateDao;
import com.quanefen.sight.dto.OnlineCharactersDto;

import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

public class OnlineCharacterMethods {

    // Online characters ----------------------------------------------------

    public static void saveOnlineCharacter(final OnlineCharactersDto charactersDto) {
        // The Runner's true result is discarded, so callers get no success value.
        new Transaction<Boolean>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<Boolean>() {
                    @Override
                    public Boolean run(SQLiteDatabase database) {
                        OnlineCharacterDao onlineCharacterDao = new OnlineCharacterDao(database);
                        // Truncate runs before register, so the table holds only the new snapshot
                        // afterwards. All three writes share one Runner and database handle.
                        onlineCharacterDao.truncate();
                        onlineCharacterDao.register(charactersDto);
                        UpdateDao updateDao = new UpdateDao(database);
                        // The timestamp is the current time in epoch milliseconds, taken from
                        // Calendar.
                        updateDao.register("online_character", Calendar.getInstance().getTimeInMillis());
                        return true;
                    }
                });
    }

    public static OnlineCharactersDto readOnlineCharacter() {
        return new Transaction<OnlineCharactersDto>().run(
                SightApplication.getInstance().getApplicationContext(), "app.db",
                new Transaction.Runner<OnlineCharactersDto>() {
                    @Override
                    public OnlineCharactersDto run(SQLiteDatabase database) {
                        OnlineCharacterDao onlineCharacterDao = new OnlineCharacterDao(database);
                        OnlineCharactersDto charactersDto = onlineCharacterDao.findAll();
                        return charactersDto;
                    }
                });
    }
}
