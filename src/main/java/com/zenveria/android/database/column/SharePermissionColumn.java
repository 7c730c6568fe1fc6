/*
 * Each constant pairs a column name of the share permission table with its SQL definition. The
 * ColumnEx methods hand these back: column() and toString() give the name, getColumnDefinitions()
 * gives the definition text, and index() gives the declaration position.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the table of permissions of collection shares.
 */
public enum SharePermissionColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    SHARE_SLUG("shareSlug", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    USER("user", "text not null"),
    SLUG("slug", "text"),
    NAME("name", "text"),
    EMAIL("email", "text"),
    DISPLAY_NAME("displayName", "text"),
    TYPE("type", "text");

    private final String columnName;
    private final String columnDefinitions;

    SharePermissionColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // This is the declaration order, so inserting or moving a constant shifts the index of
        // every constant after it.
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
