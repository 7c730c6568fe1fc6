/*
 * Stand-in for net.sqlcipher.database.SQLiteDoneException of SQLCipher for Android:
 * a simple query of a statement returned no row. Raised in place of
 * android.database.sqlite.SQLiteDoneException.
 */
package net.sqlcipher.database;

public class SQLiteDoneException extends SQLiteException {

    public SQLiteDoneException() {
        super();
    }

    public SQLiteDoneException(final String message) {
        super(message);
    }

    public SQLiteDoneException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
