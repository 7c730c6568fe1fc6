/*
 * Records user and content source pairs in a logged-out table and lets callers list, add or remove
 * them.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;

import net.sqlcipher.Cursor;

class LoggedOutRequestor extends BaseDatabaseRequestor {

    /**
     * Returns every row unfiltered; the caller owns the cursor and must close it.
     */
    Cursor getLoggedOutCursor() {
        return database.query(DatabaseTables.TABLE_LOGGED_OUT.getTableName(), null, null, null, null, null, null);
    }

    /**
     * The item argument is matched against the user column, and every row with that user and
     * content source pair is removed.
     */
    void deleteLoggedOut(String item, String contentSourceSlug) {
        database.delete(DatabaseTables.TABLE_LOGGED_OUT.getTableName(), "user=? AND contentsource=?", new String[]{item, contentSourceSlug});
    }

    void addLoggedOut(String item, String contentSourceSlug) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", item);
        contentValues.put("contentsource", contentSourceSlug);
        database.insert(DatabaseTables.TABLE_LOGGED_OUT.getTableName(), null, contentValues);
    }
}
