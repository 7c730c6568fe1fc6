/*
 * Column names and SQL definitions for collection items changed on the device but not yet sent to
 * the server. index() is the ordinal, so constant order must match the table.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the table of collection items added or removed on the device and not yet sent to the server.
 */
public enum NotSynchronizedCollectionItems implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    /**
     * Each pending change refers to its collection by numeric id, with a nullable slug next to it.
     */
    COLLECTION_ID("collectionId", "integer not null"),
    COLLECTION_SLUG("collectionSlug", "text"),
    SLUG("slug", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    USER("user", "text not null"),
    /**
     * STATUS is a required integer, so every row must state its change.
     */
    STATUS("status", "integer not null");

    private final String columnName;
    private final String columnDefinitions;

    NotSynchronizedCollectionItems(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    /**
     * Adding a constant anywhere but the end shifts the index of every column after it.
     */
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
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        return columnDefinitions;
    }
}
