/*
 * Stand-in for net.sqlcipher.database.SQLiteQueryBuilder of SQLCipher for Android: the SELECT builder
 * the project calls, handed on to android.database.sqlite.SQLiteQueryBuilder.
 */
package net.sqlcipher.database;

public class SQLiteQueryBuilder {

    /** Builds a SELECT statement from its parts; null parts are left out. */
    public static String buildQueryString(final boolean distinct, final String tables, final String[] columns,
                                          final String where, final String groupBy, final String having,
                                          final String orderBy, final String limit) {
        return android.database.sqlite.SQLiteQueryBuilder.buildQueryString(
                distinct, tables, columns, where, groupBy, having, orderBy, limit);
    }
}
