/*
 * Stand-in for net.sqlcipher.SQLException of SQLCipher for Android: an error in the database.
 * net.sqlcipher.database.SQLiteDatabase and SQLiteStatement raise it (or its subclasses) in place of
 * the android.database.SQLException that android.database.sqlite throws underneath.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
        super();
    }

    public SQLException(final String message) {
        super(message);
    }

    public SQLException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
