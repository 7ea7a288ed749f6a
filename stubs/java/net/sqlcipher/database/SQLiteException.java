// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: thrown when a database cannot be opened.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String message) {
        super(message);
    }
}
