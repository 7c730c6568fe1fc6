/*
 * Column names and SQL definitions for the interactives' key-value table. index() is the ordinal,
 * so the constant order must match the table's columns.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the key-value store of interactives. A key is stored once: writing it again replaces it.
 */
public enum InteractiveDataColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    /**
     * Because of the unique constraint, a key appears at most once across all users and content
     * sources.
     */
    KEY("key", "text not null unique"),
    /**
     * Value is the only nullable text apart from content source, so a key can be stored with no
     * value.
     */
    VALUE("value", "text"),
    USER("user", "text not null"),
    CONTENTSOURCE("contentsource", "text");

    private final String columnName;
    private final String columnDefinitions;

    InteractiveDataColumn(String columnName, String columnDefinitions) {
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
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        return columnDefinitions;
    }
}
