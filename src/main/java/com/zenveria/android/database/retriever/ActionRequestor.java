/*
 * Stores and reads rows of the experienced-actions table, using the database handle that the base
 * class constructor takes from the injected database manager. createAction inserts a row keyed by
 * an item id, along with the action name, url, timing values, a when string and an optional
 * referrer. updateAction rewrites the other columns of rows that match an action and item slug.
 * getActions returns a raw cursor over every row, and the caller must close it.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class ActionRequestor extends BaseDatabaseRequestor {

    private static final String DELETE_ACTION_WHERE = "_id=?";
    /**
     * Rows match on action and item slug only, so every row with that pair is updated, whatever
     * its user or content source columns hold; the update then overwrites those columns.
     */
    private static final String UPDATE_ACTION_WHERE = "action=? AND slug=?";

    public ActionRequestor(SQLiteDatabase database) {
    }

    public Cursor getActions() {
        // All columns and all rows come back, with no filter or ordering.
        return database.query(DatabaseTables.TABLE_EXPERIENCED.getTableName(), null, null, null, null, null, null);
    }

    public int deleteAction(final long rowId) {
        // The row id is bound as its decimal string, for example 42 becomes "42"; the call returns
        // the number of rows removed, or 0 if none matched.
        return database.delete(DatabaseTables.TABLE_EXPERIENCED.getTableName(), DELETE_ACTION_WHERE,
                    DatabaseData.toArray(Long.toString(rowId)));
    }

    public int deleteAllActions() {
        // A null where clause removes every row of the table.
        return database.delete(DatabaseTables.TABLE_EXPERIENCED.getTableName(), null, null);
    }

    public long createAction(final ItemId itemId, final String name, final String action, final String url,
                                                           final long time, final long length, final String when, Referrer referrer) {
        final ContentValues values = new ContentValues();
        values.put("slug", itemId.getItemSlug());
        values.put("contentsource", itemId.getContentSourceSlug());
        values.put("user", itemId.getUserId());
        values.put("type", name);
        values.put("action", action);
        values.put("url", url);
        values.put("time", time);
        values.put("length", length);
        values.put("whentime", when);
        // Without a referrer, both referrer columns are left out of the insert.
        if (referrer != null) {
            // The enum ordinal is stored rather than its name, so reordering the enum's constants
            // changes what existing rows mean.
            values.put("referrerType", referrer.getType().ordinal());
            values.put("referrerValue", referrer.getValue());
        }

        return database.insert(DatabaseTables.TABLE_EXPERIENCED.getTableName(), null, values);
    }

    public int updateAction(final ItemId itemId, final String name, final String action, final String url,
                                                          final long time, final long length, final String when) {
        // Slug and action are not written because they are the match keys, and the referrer
        // columns are left as they are.
        final ContentValues cv = new ContentValues();
        cv.put("contentsource", itemId.getContentSourceSlug());
        cv.put("user", itemId.getUserId());
        cv.put("type", name);
        cv.put("url", url);
        cv.put("time", time);
        cv.put("length", length);
        cv.put("whentime", when);

        return database.update(DatabaseTables.TABLE_EXPERIENCED.getTableName(), cv, UPDATE_ACTION_WHERE,
                    new String[] {action, itemId.getItemSlug()});
    }

}
