/*
 * Lists the columns of a collection-share table, each constant holding its name and a complete SQL
 * definition that already includes the type word. Only _id and user carry constraints; every other
 * column accepts null.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

public enum CollectionShareColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    USER("user", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    COLLECTION_SLUG("collectionSlug", "text"),
    SLUG("slug", "text"),
    NAME("name", "text"),
    EXPIRATION("expiration", "integer"),
    MESSAGE("message", "text"),
    ACCESS_TYPE("accessType", "text"),
    LINK("link", "text");

    private final String columnName;
    private final String columnDefinitions;

    CollectionShareColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Follows declaration order, so ID is 0 and LINK is 9.
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        // Returned as written, with no type prefix added, unlike the ColumnExTypeinfo enums.
        return columnDefinitions;
    }
}
