/*
 * Enumerates the foreign keys of the channel data table. Each constant pairs the column that holds
 * the key with the table it references, and the IDatabaseManager.ForeignKey methods hand both back
 * to callers.
 */
package com.zenveria.android.database.foreign_key;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.IDatabaseManager;

/**
 * Keys used in table {@link DatabaseTables#TABLE_CHANNEL_DATA}
 */
public enum ChannelDataKey implements IDatabaseManager.ForeignKey {
    ELEMENTS_COUNT_CHANNEL_ID("elCountId", DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT);

    private final String keyColumnName;
    private final DatabaseTables referenceTableName;

    ChannelDataKey(String keyColumnName, DatabaseTables referenceTableName) {
        this.keyColumnName = keyColumnName;
        this.referenceTableName = referenceTableName;
    }

    @Override
    public String column() {
        return keyColumnName;
    }

    @Override
    public String toString() {
        // ELEMENTS_COUNT_CHANNEL_ID prints as "elCountId REF " followed by the referenced table's
        // string form, while column() returns only the bare column name.
        return keyColumnName + " REF " + referenceTableName;
    }

    @Override
    public DatabaseTables table() {
        return referenceTableName;
    }

    @Override
    public boolean shouldDeleteCascade() {
        // Fixed to false, so no key in this enum asks for cascading deletes.
        return false;
    }
}
