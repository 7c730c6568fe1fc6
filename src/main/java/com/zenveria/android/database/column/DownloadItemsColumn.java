package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;

/**
 * Columns of the ordered lists of items to download (top, data, document, episode and bottom lists),
 * each a reference to a row of the downloader items table.
 */
public enum DownloadItemsColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    ITEM_ID("itemId", INT, "not null");

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    DownloadItemsColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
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

    @Override
    public String getColumnDefinitions() {
        return columnType.getType() + " " + columnDefinitions;
    }
}
