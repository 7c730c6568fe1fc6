/*
 * Stand-in for net.sqlcipher.DatabaseUtils of SQLCipher for Android: the helpers the project calls,
 * handed on to android.database.DatabaseUtils.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    /** Appends the string to the builder as an SQL string literal, quotes escaped. */
    public static void appendEscapedSQLString(final StringBuilder sb, final String sqlString) {
        android.database.DatabaseUtils.appendEscapedSQLString(sb, sqlString);
    }

    /** Number of rows in the table. */
    public static long queryNumEntries(final SQLiteDatabase db, final String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.getAndroidDatabase(), table);
    }
}
