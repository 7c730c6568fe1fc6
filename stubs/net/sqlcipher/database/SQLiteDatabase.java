/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabase of SQLCipher for Android, whose native libraries
 * do not load on a JVM. android.database.sqlite.SQLiteDatabase (final) does the work: this class wraps
 * one, hands out net.sqlcipher cursors and statements, and raises the net.sqlcipher exception types.
 * The database is not encrypted: the passphrase given to SQLiteOpenHelper is accepted and not used.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(final android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native libraries here. android.database.sqlite needs none, so there is
     * nothing to load.
     */
    public static void loadLibs(final Context context) {
    }

    /** The Android database underneath. */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }

    /** The net.sqlcipher type for an error that android.database.sqlite raised. */
    static SQLException translate(final android.database.SQLException e) {
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            return new SQLiteConstraintException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteDoneException) {
            return new SQLiteDoneException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteException) {
            return new SQLiteException(e.getMessage(), e);
        }
        return new SQLException(e.getMessage(), e);
    }

    public void execSQL(final String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Runs one SQL statement that returns no rows, with its ? arguments bound. */
    public void execSQL(final String sql, final Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        try {
            return CursorWrapper.wrap(db.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy) {
        try {
            return CursorWrapper.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy, final String limit) {
        try {
            return CursorWrapper.wrap(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    /** Inserts a row; returns its row id, or -1 on an error (which is logged by Android, not thrown). */
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /** Inserts a row; returns its row id, or throws on an error. */
    public long insertOrThrow(final String table, final String nullColumnHack, final ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public long insertWithOnConflict(final String table, final String nullColumnHack, final ContentValues values,
                                     final int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int update(final String table, final ContentValues values, final String whereClause,
                      final String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public int delete(final String table, final String whereClause, final String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public SQLiteStatement compileStatement(final String sql) {
        try {
            return new SQLiteStatement(db.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
