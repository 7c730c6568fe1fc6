/*
 * Column names, types and constraints for the table of document page counts. getColumnDefinitions
 * joins the type's text and the constraint text with a space, and index() is the ordinal, so
 * constant order must follow the table's column order.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

/**
 * Columns of the table of page counts of documents. A document (slug) is stored once:
 * writing its count again replaces it.
 */
public enum DocumentPagesColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    /**
     * The unique constraint makes a slug appear only once in the table, whatever its content
     * source or user.
     */
    SLUG("slug", STRING, "not null unique"),
    CONTENT_SOURCE("contentsource", STRING, "not null"),
    USER("user", STRING, "not null"),
    /**
     * A row written without a count starts at 0.
     */
    PAGES_COUNT("pagesCount", INT, "not null default 0");

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    DocumentPagesColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    /**
     * Inserting a constant in the middle shifts the indices of every column after it.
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
    public TypeColumn getColumnType() {
        return columnType;
    }

    /**
     * For example, PAGES_COUNT gives INT's type text followed by " not null default 0".
     */
    @Override
    public String getColumnDefinitions() {
        return columnType.getType() + " " + columnDefinitions;
    }
}
