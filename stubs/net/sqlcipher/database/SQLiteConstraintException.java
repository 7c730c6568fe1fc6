/*
 * Stand-in for net.sqlcipher.database.SQLiteConstraintException of SQLCipher for Android:
 * a constraint (unique, not null, ...) was broken. Raised in place of
 * android.database.sqlite.SQLiteConstraintException.
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException() {
        super();
    }

    public SQLiteConstraintException(final String message) {
        super(message);
    }

    public SQLiteConstraintException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
