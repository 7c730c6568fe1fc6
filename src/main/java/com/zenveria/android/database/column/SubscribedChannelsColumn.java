/*
 * Each constant describes one column of the subscribed-channels table with a column name, a
 * TypeColumn and its constraint text. getColumnDefinitions() joins the type's getType() string and
 * the constraints with a space, and index() is the declaration position.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

/**
 * Columns of the table of the user's notification subscriptions to channels.
 */
public enum SubscribedChannelsColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    SLUG("slug", STRING, "not null"),
    CHANNEL_SLUG("channelSlug", STRING, "not null"),
    USER("user", STRING, "not null"),
    /**
     * The stored value is an int code, and when an insert gives no value the column default fills
     * in 0.
     */
    NOTIFICATION_TYPE("notificationType", INT, "not null default 0");

    /**
     * Holds SLUG, CHANNEL_SLUG and USER, in that order; ID and NOTIFICATION_TYPE are not part of
     * it.
     */
    public static final SubscribedChannelsColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new SubscribedChannelsColumn[]{
            SLUG, CHANNEL_SLUG, USER
    };

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    SubscribedChannelsColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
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
        // For NOTIFICATION_TYPE the result is INT's type string, then a space, then "not null
        // default 0".
        return columnType.getType() + " " + columnDefinitions;
    }
}
