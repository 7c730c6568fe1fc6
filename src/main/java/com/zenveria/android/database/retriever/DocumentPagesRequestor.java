/*
 * Stores and reads the page count of a document, keyed by item slug, user and content source from
 * an ItemId. setPagesCount writes with REPLACE, so a row that conflicts with the new one is
 * replaced rather than causing a failure.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.DocumentPagesColumn;
import com.zenveria.android.model.ItemId;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DocumentPagesRequestor extends BaseDatabaseRequestor {

    public DocumentPagesRequestor(SQLiteDatabase database) {
    }

    public void setPagesCount(ItemId itemId, final int count) {
        final ContentValues values = new ContentValues();
        values.put(DocumentPagesColumn.SLUG.column(), itemId.getItemSlug());
        values.put(DocumentPagesColumn.USER.column(), itemId.getUserId());
        values.put(DocumentPagesColumn.CONTENT_SOURCE.column(), itemId.getContentSourceSlug());
        values.put(DocumentPagesColumn.PAGES_COUNT.column(), count);
        
        database.insertWithOnConflict(DatabaseTables.TABLE_DOCUMENT_PAGES.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getPagesCount(ItemId itemId) {
        Cursor cursor = null;
        try {
            cursor = database.query(DatabaseTables.TABLE_DOCUMENT_PAGES.getTableName(), new String[]{ DocumentPagesColumn.PAGES_COUNT.column() }, 
              "slug=? AND contentsource=? and user=?", new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()}, null, null, null);
            
            // With no stored row the result is 0, so an unknown document reads the same as one
            // saved with a count of 0.
            if (!cursor.moveToFirst()) {
              return 0;
            }
            
            // The column index is looked up by name, from a projection that holds only the
            // pages-count column.
            return cursor.getInt(cursor.getColumnIndex(DocumentPagesColumn.PAGES_COUNT.column()));
        } finally {
            // The finally block runs on both returns. The null check covers the case where query
            // throws before the cursor is assigned.
            if (cursor != null)
                cursor.close();
        }
        
    }

}
