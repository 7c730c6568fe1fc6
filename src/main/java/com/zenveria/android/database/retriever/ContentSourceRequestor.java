/*
 * Queries, inserts, updates and deletes content source rows by mcode or slug. Rows are built from
 * a ContentSource through ContentSource.ContentSources.toContentValues.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.ContentSource;

import net.sqlcipher.Cursor;

class ContentSourceRequestor extends BaseDatabaseRequestor {

    private static final Logger L = Logger.getLogger(ContentSourceRequestor.class);

    public ContentSourceRequestor() {
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getContentSourceByMCode(final String mcode) {
        return database.query(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), null, "mcode=?",
                new String[] {mcode}, null, null, null);
    }

    public int deleteContentSource(final String slug) {
        // The content source's binding methods are removed through the database manager before the
        // content source row itself is deleted; the return value counts only the deleted content
        // source rows.
        databaseManager.deleteBindingMethods(slug);
        return database.delete(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), "slug=?",
            DatabaseData.toArray(slug));
    }

    public long createContentSource(final ContentSource source) {
        if (source != null) {
            final ContentValues cv = ContentSource.ContentSources.toContentValues(source);
            L.d("IDatabaseManager.createContentSource: source=%s", source);
            return database.insert(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), null, cv);
        }

        // A null source gives -1, the same value insert returns when it fails, so callers cannot
        // tell the two cases apart.
        return -1;
    }

    public int updateContentSource(final ContentSource source) {
        if (source != null) {
            final ContentValues cv = ContentSource.ContentSources.toContentValues(source);
            L.d("IDatabaseManager.updateContentSource: slug=%s  source=%s", source.slug, source);
            return database.update(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), cv, "slug=?",
                DatabaseData.toArray(source.slug));
        }

        // A null source gives -1, while a real update returns a row count of zero or more, so a
        // negative result here always means a null source.
        return -1;
    }

}
