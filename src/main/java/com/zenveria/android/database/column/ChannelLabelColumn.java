/*
 * Describes a channel label table whose rows pair an integer channel id and an element-count id
 * with a text label, all required. Constants expose name, type and constraint through
 * ColumnExTypeinfo, and COMPOSITE_UNIQUE_CONSTRAINT names the channel id and label as one group.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

public enum ChannelLabelColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    CHANNEL_ID("channelId", INT, "not null"),
    ELEMENTS_COUNT_ID("elCountId", INT, "not null"),
    LABEL("channelLabel", STRING, "not null");

    public static final ChannelLabelColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new ChannelLabelColumn[] {
            CHANNEL_ID, LABEL
    };

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    ChannelLabelColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Follows declaration order, so ID is 0 and LABEL is 3.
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
        // e.g. LABEL yields 'text not null' and CHANNEL_ID yields 'integer not null'.
        return columnType.getType() + " " + columnDefinitions;
    }

}
