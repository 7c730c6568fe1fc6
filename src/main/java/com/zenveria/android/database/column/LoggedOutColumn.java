package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the table of users logged out on the device and not yet logged out on the server.
 */
public enum LoggedOutColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    CONTENT_SOURCE("contentsource", "text not null"),
    USER("user", "text not null");

    private final String columnName;
    private final String columnDefinitions;

    LoggedOutColumn(String columnName, String columnDefinitions) {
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
