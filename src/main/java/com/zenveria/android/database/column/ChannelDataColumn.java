/*
 * Describes each column of a channel data table as an enum constant carrying its SQL name,
 * TypeColumn and constraint text, exposed through the ColumnExTypeinfo accessors. Declaration
 * order fixes each column's index, and COMPOSITE_UNIQUE_CONSTRAINT names three of the columns as
 * one group.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

public enum ChannelDataColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    ELEMENTS_COUNT_ID("elCountId", INT, "not null"),
    CONTENT_SOURCE_SLUG("sourceSlug", STRING, "not null"),
    CHANNEL_SLUG("channelSlug", STRING, "not null"),
    PARENT_SLUG("parentSlug", STRING, ""),
    USER("user", STRING, "not null"),
    SYNC_TIME("syncTime", INT, "not null default 0");

    /**
     * Order here is CHANNEL_SLUG, CONTENT_SOURCE_SLUG, USER, which differs from the declaration
     * order above.
     */
    public static final ChannelDataColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new ChannelDataColumn[] {
            CHANNEL_SLUG, CONTENT_SOURCE_SLUG, USER
    };

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    ChannelDataColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Index equals declaration position, so ID is 0 and SYNC_TIME is 6; inserting or moving a
        // constant shifts every later index.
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
        // Joins the type word and constraint text with a space, e.g. ID gives 'integer primary key
        // autoincrement' and PARENT_SLUG, whose text is empty, gives 'text ' with a trailing
        // space.
        return columnType.getType() + " " + columnDefinitions;
    }

}
