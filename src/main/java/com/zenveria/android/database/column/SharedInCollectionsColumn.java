/*
 * Defines the columns of a shared-in collections table, mapping each constant to a name and a
 * complete SQL definition. Name and user are required, item count and the message-shown flag
 * default to 0, and COMPOSITE_UNIQUE_CONSTRAINT groups slug, content source and user.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

public enum SharedInCollectionsColumn implements ColumnEx {
    ID("_id", "integer primary key autoincrement"),
    SLUG("slug", "text"),
    NAME("name", "text not null"),
    USER("user", "text not null"),
    CONTENTSOURCE("contentsource", "text"),
    ITEMS_COUNT("itemsCount", "integer default 0"),
    CREATED_DATE("createdDate", "integer"),
    MODIFIED_DATE("modifiedDate", "integer"),
    SHARED_BY("sharedBy", "text"),
    /**
     * MESSAGE and MESSAGE_SHOWN are stored under sharedMessage and sharedMessageShown, not under
     * their constant names.
     */
    MESSAGE("sharedMessage", "text"),
    MESSAGE_SHOWN("sharedMessageShown", "integer default 0");

    public static final SharedInCollectionsColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new SharedInCollectionsColumn[]{
            SLUG, CONTENTSOURCE, USER
    };
    private final String columnName;
    private final String columnDefinitions;

    SharedInCollectionsColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Follows declaration order, so ID is 0 and MESSAGE_SHOWN is 10.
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
