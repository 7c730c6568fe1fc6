/*
 * Column names and SQL definitions for the collection items table. index() returns the ordinal, so
 * declaration order must match column order in the table.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the items of the user collections table.
 */
public enum CollectionItemsColumn implements ColumnEx {
    /**
     * Each row points to its collection through its numeric id and a nullable collection slug.
     */
    ID("_id", "integer primary key autoincrement"),
    COLLECTION_ID("collectionId", "integer not null"),
    SLUG("slug", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    USER("user", "text"),
    COLLECTION_SLUG("collectionSlug", "text");

    private final String columnName;
    private final String columnDefinitions;

    CollectionItemsColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    /**
     * Adding or reordering constants shifts every index after the change.
     */
    @Override
    public int index() {
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    /**
     * Returns the column name, so a constant can be concatenated straight into SQL text.
     */
    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        return columnDefinitions;
    }
}
