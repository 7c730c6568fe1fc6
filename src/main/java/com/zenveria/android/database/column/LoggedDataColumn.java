/*
 * Column names and SQL definitions for the table of logger messages. index() is the ordinal, so
 * constant order must follow the table's columns.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

/**
 * Columns of the table of logger messages.
 */
public enum LoggedDataColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    MESSAGE("message", "text"),
    /**
     * The CURRENT_TIMESTAMP default fills the time when an insert gives only the message.
     */
    TIMESTAMP("timestamp", "datetime not null default CURRENT_TIMESTAMP");

    private final String columnName;
    private final String columnDefinitions;

    LoggedDataColumn(String columnName, String columnDefinitions) {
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

    /**
     * Returns the column name, so a constant can be concatenated straight into SQL.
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
