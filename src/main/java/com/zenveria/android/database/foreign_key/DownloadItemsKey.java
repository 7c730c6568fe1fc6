/*
 * Declares the one foreign key that points at the downloader items table through the itemId
 * column. It exposes the column, the referenced table and a delete rule that never cascades
 * through the ForeignKey interface.
 */
package com.zenveria.android.database.foreign_key;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.IDatabaseManager;

/**
 * Keys referencing {@link DatabaseTables#TABLE_DOWNLOADER_ITEMS}
 */
public enum DownloadItemsKey implements IDatabaseManager.ForeignKey {
    DOWNLOAD_ITEM_ID("itemId", DatabaseTables.TABLE_DOWNLOADER_ITEMS);

    private final String keyColumnName;
    private final DatabaseTables referenceTableName;

    DownloadItemsKey(String keyColumnName, DatabaseTables referenceTableName) {
        this.keyColumnName = keyColumnName;
        this.referenceTableName = referenceTableName;
    }

    @Override
    public String column() {
        return keyColumnName;
    }

    @Override
    public String toString() {
        // Yields "itemId REF " followed by the table's string form; column() alone returns the
        // bare column name.
        return keyColumnName + " REF " + referenceTableName;
    }

    @Override
    public DatabaseTables table() {
        return referenceTableName;
    }

    @Override
    public boolean shouldDeleteCascade() {
        return false;
    }
}
