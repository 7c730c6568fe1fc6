/*
 * Each constant describes one column of the shared-in collection items table by its name and SQL
 * definition, laid out the same way as the share permission columns. index() is the declaration
 * position, so ID is 0 and COLLECTION_SLUG is 4.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the items of the shared-in collections table.
 */
public enum SharedInCollectionItemsColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    SLUG("slug", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    USER("user", "text not null"),
    COLLECTION_SLUG("collectionSlug", "text not null");

    private final String columnName;
    private final String columnDefinitions;

    SharedInCollectionItemsColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        // Returning the column name lets a constant be concatenated straight into SQL text.
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        return columnDefinitions;
    }
}
