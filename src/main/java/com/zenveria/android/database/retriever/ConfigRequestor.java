/*
 * Keeps a device id in a single config row, fixed at _id 1, and reads it back.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;

import net.sqlcipher.database.SQLiteDatabase;

public class ConfigRequestor extends BaseDatabaseRequestor {

    private static final String SELECT_CONFIG_BY_ROWID_LIMIT1 = "_id=?";

    public long updateDeviceId(final String deviceId) {
        final ContentValues values = new ContentValues();
        // With a fixed _id of 1 and REPLACE on conflict, there is never more than one config row;
        // a replace drops the old row, so any other columns in it go back to their defaults.
        values.put("_id", "1");
        values.put("deviceId", deviceId);

        return database.insertWithOnConflict(DatabaseTables.TABLE_CONFIG.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getDeviceId() {
        String deviceId = null;
        final Cursor cursor =
            database.query(DatabaseTables.TABLE_CONFIG.getTableName(), null, SELECT_CONFIG_BY_ROWID_LIMIT1,
                DatabaseData.toArray("1"), null, null, null);

        try {
            // With no config row yet, the method returns null.
            if (cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex("deviceId");
                deviceId = cursor.getString(columnIndex);
            }

        } finally {
            cursor.close();
        }

        return deviceId;
    }
}
