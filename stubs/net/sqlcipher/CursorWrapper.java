/*
 * Part of the stand-in for SQLCipher for Android (net.sqlcipher): the net.sqlcipher.Cursor that
 * net.sqlcipher.database.SQLiteDatabase hands out, over the android.database.sqlite cursor that does the work.
 */
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(final android.database.Cursor cursor) {
        super(cursor);
    }

    /** Wraps an Android cursor, passing null and cursors that are already net.sqlcipher cursors through. */
    public static Cursor wrap(final android.database.Cursor cursor) {
        if (cursor == null || cursor instanceof Cursor) {
            return (Cursor) cursor;
        }
        return new CursorWrapper(cursor);
    }
}
