/*
 * Column names, types and constraints for the table of MMPM document pages, with one row for each
 * page index of a slug. getColumnDefinitions prefixes each constraint text with its type's text,
 * and index() is the ordinal, so constant order must follow the table.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

/**
 * Columns of the table of pages of MMPM documents.
 */
public enum MmpmPageColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    SLUG("slug", STRING, "not null"),
    CONTENT_SOURCE("contentsource", STRING, "not null"),
    USER("user", STRING, "not null"),
    PAGE_INDEX("pageIndex", INT, "not null"),
    /**
     * Because the constraint text is empty, this column's definition is only the type text
     * followed by a space.
     */
    PAGE_URL("pageUrl", STRING, "");

    /**
     * The four columns that together identify a page: the same slug may have one row for each page
     * index, per content source and user. The page URL is not part of the key.
     */
    public static final MmpmPageColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new MmpmPageColumn[]{
            SLUG, CONTENT_SOURCE, USER, PAGE_INDEX
    };

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    MmpmPageColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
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
    public TypeColumn getColumnType() {
        return columnType;
    }

    /**
     * For example, PAGE_INDEX gives INT's type text followed by " not null".
     */
    @Override
    public String getColumnDefinitions() {
        return columnType.getType() + " " + columnDefinitions;
    }
}
