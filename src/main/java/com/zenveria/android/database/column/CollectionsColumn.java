/*
 * Defines the columns of a collections table, mapping each constant to a name and a full SQL
 * definition with the type included. Name and user are required, item count and the two share
 * flags default to 0, and dates and position are stored as integers.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

public enum CollectionsColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    SLUG("slug", "text"),
    NAME("name", "text not null"),
    POSITION("position", "integer"),
    USER("user", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    ITEMS_COUNT("itemsCount", "integer default 0"),
    CREATED_DATE("createdDate", "integer"),
    MODIFIED_DATE("modifiedDate", "integer"),
    SHARE_COUNT("shareCount", "integer"),
    /**
     * Both share flags are integers defaulting to 0, so a row inserted without them reads 0.
     */
    CAN_SHARE_WITH_EMAIL("canShareWithEmail", "integer default 0"),
    CAN_SHARE_WITH_IN_APP("canShareWithInApp", "integer default 0");

    private final String columnName;
    private final String columnDefinitions;

    CollectionsColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // POSITION is 3 here; this index tracks declaration order, not the value stored in the
        // position column.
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
