/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper of SQLCipher for Android: creates, upgrades and
 * opens the database, handed on to android.database.sqlite.SQLiteOpenHelper. The passphrase is accepted
 * and not used (the Android database is not encrypted).
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final Helper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(final Context context, final String name,
                            final android.database.sqlite.SQLiteDatabase.CursorFactory factory, final int version) {
        helper = new Helper(context, name, factory, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(final String password) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getWritableDatabase(final char[] password) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(final String password) {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }

    /** One wrapper per open Android database, so callers holding it see the same object. */
    private synchronized SQLiteDatabase wrap(final android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.getAndroidDatabase() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    private final class Helper extends android.database.sqlite.SQLiteOpenHelper {

        Helper(final Context context, final String name,
               final android.database.sqlite.SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(final android.database.sqlite.SQLiteDatabase db, final int oldVersion, final int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }
    }
}
