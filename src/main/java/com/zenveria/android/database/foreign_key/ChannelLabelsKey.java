/*
 * Foreign keys of the channel labels table, each constant fixing its column name, referenced table
 * and cascade flag. Unlike the single-key enums, the cascade rule varies per constant. A label row
 * goes with its deleted channel-data row, but not with a deleted elements-count row.
 */
package com.zenveria.android.database.foreign_key;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.IDatabaseManager;

/**
 * Keys used in the channel labels table.
 */
public enum ChannelLabelsKey implements IDatabaseManager.ForeignKey {
    CHANNEL_LABEL_ID("channelId", DatabaseTables.TABLE_CHANNEL_DATA, true),
    ELEMENTS_COUNT_LABEL_ID("elCountId", DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT, false);

    private final String keyColumnName;
    private final DatabaseTables referenceTableName;
    private final boolean deleteCascade;

    ChannelLabelsKey(String keyColumnName, DatabaseTables referenceTableName, boolean deleteCascade) {
        this.keyColumnName = keyColumnName;
        this.referenceTableName = referenceTableName;
        this.deleteCascade = deleteCascade;
    }

    @Override
    public String column() {
        return keyColumnName;
    }

    @Override
    public String toString() {
        // CHANNEL_LABEL_ID prints as "channelId REF " followed by the string form of
        // TABLE_CHANNEL_DATA.
        return keyColumnName + " REF " + referenceTableName;
    }

    @Override
    public DatabaseTables table() {
        return referenceTableName;
    }

    @Override
    public boolean shouldDeleteCascade() {
        // Returns the per-constant flag set in the constructor: true only for CHANNEL_LABEL_ID.
        return deleteCascade;
    }
}
