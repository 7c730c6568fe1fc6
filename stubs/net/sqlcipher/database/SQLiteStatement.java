/*
 * Stand-in for net.sqlcipher.database.SQLiteStatement of SQLCipher for Android: a compiled statement,
 * handed on to android.database.sqlite.SQLiteStatement. Errors come out as the net.sqlcipher types.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(final android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(final int index, final String value) {
        statement.bindString(index, value);
    }

    public void bindLong(final int index, final long value) {
        statement.bindLong(index, value);
    }

    /** Runs a statement that returns no rows (INSERT, UPDATE, ...). */
    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /** Runs a query for one value in one row; SQLiteDoneException if there is no row. */
    public long simpleQueryForLong() {
        try {
            return statement.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /** Runs a query for one value in one row; SQLiteDoneException if there is no row. */
    public String simpleQueryForString() {
        try {
            return statement.simpleQueryForString();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public void close() {
        statement.close();
    }
}
