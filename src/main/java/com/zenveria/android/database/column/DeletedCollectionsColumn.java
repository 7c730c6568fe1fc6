package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the tables of collections deleted on the device and not yet deleted on the server
 * (user collections and shared-in collections).
 */
public enum DeletedCollectionsColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    SLUG("slug", "text not null"),
    USER("user", "text not null"),
    CONTENTSOURCE("contentsource", "text");

    private final String columnName;
    private final String columnDefinitions;

    DeletedCollectionsColumn(String columnName, String columnDefinitions) {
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
