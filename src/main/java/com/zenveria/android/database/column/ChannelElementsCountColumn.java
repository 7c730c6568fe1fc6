/*
 * Defines a table of per-kind element counters: an integer _id plus fifteen integer count columns,
 * each not null with default 0, so a row inserted without them reads zero. Each constant supplies
 * its column name, TypeColumn and constraint suffix through ColumnExTypeinfo, and the full SQL
 * definition is built by prefixing the type word.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnExTypeinfo;

import static com.zenveria.android.database.column.TypeColumn.INT;

public enum ChannelElementsCountColumn implements ColumnExTypeinfo {
    ID("_id", INT, "primary key autoincrement"),
    CHANNEL_COUNT("channelCount", INT, "not null default 0"),
    AUDIO_COUNT("audioCount", INT, "not null default 0"),
    VIDEO_COUNT("videoCount", INT, "not null default 0"),
    IMAGE_COUNT("imageCount", INT, "not null default 0"),
    WWW_COUNT("wwwCount", INT, "not null default 0"),
    PDF_COUNT("pdfCount", INT, "not null default 0"),
    YOUTUBE_COUNT("youtubeCount", INT, "not null default 0"),
    INTERACTIVE_COUNT("interactiveCount", INT, "not null default 0"),
    MSWORD_COUNT("mswordCount", INT, "not null default 0"),
    MSPOWERPOINT_COUNT("mspowerpointCount", INT, "not null default 0"),
    MSEXCEL_COUNT("msexcelCount", INT, "not null default 0"),
    UNKNOWN_COUNT("unknownCount", INT, "not null default 0"),
    IBOOK_COUNT("ibookCount", INT, "not null default 0"),
    KEYNOTE_COUNT("keynoteCount", INT, "not null default 0"),
    EXTERNAL_COUNT("externalCount", INT, "not null default 0");

    private final String columnName;
    private final TypeColumn columnType;
    private final String columnDefinitions;

    ChannelElementsCountColumn(String columnName, TypeColumn columnType, String columnDefinitions) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // Position in the declaration, so ID is 0 and EXTERNAL_COUNT is 15; adding a constant
        // anywhere but the end renumbers those after it.
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        // Returning the column name lets a constant be concatenated straight into SQL text, e.g.
        // AUDIO_COUNT becomes audioCount.
        return columnName;
    }

    @Override
    public TypeColumn getColumnType() {
        return columnType;
    }

    @Override
    public String getColumnDefinitions() {
        // e.g. VIDEO_COUNT yields 'integer not null default 0'.
        return columnType.getType() + " " + columnDefinitions;
    }


}
