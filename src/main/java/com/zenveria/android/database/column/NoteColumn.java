/*
 * Describes a note table keyed by _id, where each note belongs to a content source and user and
 * carries a required slug. Constants supply name, type and constraint through ColumnExTypeinfo,
 * and each definition is built by prefixing the type word. Timestamps, bookmark and the annotated
 * and deleted flags are integers, and COMPOSITE_UNIQUE_CONSTRAINT groups slug, content source and
 * user.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;
import static com.zenveria.android.database.column.TypeColumn.STRING;

public enum NoteColumn implements ColumnExTypeinfo{
    ID("_id", INT, "primary key autoincrement"),
    CONTENT_SOURCE_SLUG("contentsource", STRING, "not null"),
    SLUG("slug", STRING, "not null"),
    PARENT_SLUG("parentslug", STRING, ""),
    USER("user", STRING, "not null"),
    CREATED("created", INT, ""),
    MODIFIED("modified", INT, ""),
    BOOKMARK("bookmark", INT, ""),
    TEXT("text", STRING, ""),
    IMAGE_URL("imageUrl", STRING, ""),
    IS_ANNOTATED("annotated", INT, ""),
    IS_DELETED("deleted", INT, ""),
    DISPLAY_NAME("displayName", STRING, "");

    /**
     * Order is SLUG, CONTENT_SOURCE_SLUG, USER, not the declaration order.
     */
    public static final NoteColumn[] COMPOSITE_UNIQUE_CONSTRAINT = new NoteColumn[]{
            SLUG, CONTENT_SOURCE_SLUG, USER
    };

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    NoteColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // ID is 0 and DISPLAY_NAME, the last constant, is 12; inserting a constant renumbers every
        // one after it.
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        // Lets a constant stand in for its column name, e.g. concatenating IS_DELETED gives
        // deleted.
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
