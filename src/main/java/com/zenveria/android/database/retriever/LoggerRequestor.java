/*
 * Keeps a bounded log of text messages in a table. Each insert first trims the oldest rows once
 * the count passes 1000, then writes the new message in its own transaction. getLoggerText joins
 * all stored messages into one string.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.LoggedDataColumn;
import com.zenveria.android.logger.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;

class LoggerRequestor extends BaseDatabaseRequestor {
    private static final Logger L = Logger.getLogger(LoggerRequestor.class);
    private static final int DELETE_ROWS_COUNT_IF_NECESSARY = 20;

    /**
     * Selects the ids of the oldest rows ordered by timestamp, with the row limit bound as the
     * query argument.
     */
    private static final String WHERE_FIRST_LOGGER_MESSAGES = LoggedDataColumn.ID.column() + " in (select "
            + LoggedDataColumn.ID + " from " + DatabaseTables.TABLE_LOGGED_DATA + " order by "
            + LoggedDataColumn.TIMESTAMP.column() + " LIMIT ? );";

    public void insertLoggerMessage(String message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LoggedDataColumn.MESSAGE.column(), message);
        // Trimming runs before the insert transaction and outside it. At 1001 rows it deletes 20,
        // leaving 981, and the insert then makes 982.
        deleteExcessRowsIfNecessary();

        database.beginTransaction();
        try {
            long newRowId = database.insertOrThrow(DatabaseTables.TABLE_LOGGED_DATA.getTableName(), null, contentValues);
            if (newRowId == -1) {
                L.e("Can't insert logger data");
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            L.e(e);
        } finally {
            database.endTransaction();
        }
    }

    private void deleteExcessRowsIfNecessary() {
        if (DatabaseUtils.queryNumEntries(database, DatabaseTables.TABLE_LOGGED_DATA.getTableName()) > 1000L) {
            database.delete(DatabaseTables.TABLE_LOGGED_DATA.getTableName(), WHERE_FIRST_LOGGER_MESSAGES, new String[]{String.valueOf(DELETE_ROWS_COUNT_IF_NECESSARY)});
        }
    }

    public String getLoggerText() {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    DatabaseTables.TABLE_LOGGED_DATA.getTableName(),
                    new String[]{LoggedDataColumn.MESSAGE.column()},
                    null, null, null, null, null);

            // An empty table returns an empty string. Otherwise messages are joined with a newline
            // between each pair and no trailing newline.
            if (cursor.getCount() == 0) {
                return "";
            }

            cursor.moveToFirst();
            int messageIndex = cursor.getColumnIndex(LoggedDataColumn.MESSAGE.column());
            StringBuilder content = new StringBuilder(cursor.getString(messageIndex));
            while (cursor.moveToNext()) {
                String message = cursor.getString(messageIndex);
                content.append('\n').append(message);
            }
            return content.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
