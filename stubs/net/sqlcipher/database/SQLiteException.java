/*
 * Stand-in for net.sqlcipher.database.SQLiteException of SQLCipher for Android: an SQLite error.
 * net.sqlcipher.database.SQLiteDatabase and SQLiteStatement raise it in place of
 * android.database.sqlite.SQLiteException.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(final String message) {
        super(message);
    }

    public SQLiteException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
