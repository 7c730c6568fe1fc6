/*
 * Stores string key-value pairs in an interactive-data table, with each row scoped to the user and
 * content source of the current context. A separate queue table holds entries that are not yet
 * synchronized. initContextId must run before any scoped read, write or delete, because each of
 * them dereferences contextId and the constructor leaves it null. The put methods return
 * HTTP-style codes: 201 when the keys were new and 200 when at least one already existed. The
 * queue methods use the context carried by each entry instead of contextId, and queued rows are
 * removed only by their _id.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;
import android.util.Pair;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class InteractiveDataRequestor extends BaseDatabaseRequestor {

    /**
     * Scope for every keyed method: its user id and content source slug are bound into each query,
     * so rows written under another context are not returned or deleted.
     */
    private ContextId contextId;

    InteractiveDataRequestor(SQLiteDatabase database) {
    }

    /**
     * The context is cached here rather than read on each call, so a change of the active context
     * is not seen until this runs again.
     */
    public void initContextId() {
        this.contextId = settingsManager.getLastActiveContextId();
    }

    int putInteractiveData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("user", contextId.getUserId());
        values.put("contentsource", contextId.getContentSourceSlug());
        // The status is decided by a lookup before the write: an absent key gives 201 and an
        // existing one gives 200. For example, a first put of "score" returns 201 and a second put
        // of "score" returns 200.
        int httpStatus = 200;
        if (getInteractiveData(key) == null) {
            httpStatus = 201;
        }
        // With CONFLICT_REPLACE, a write that conflicts with an existing row replaces that row
        // instead of failing, so one call serves as both insert and update.
        database.insertWithOnConflict(DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return httpStatus;
    }

    int putBulkInteractiveData(Map<String, String> keyValuePairs){
        // if at least one pair exists in database, then return OK status.
        Map<String, String> existingKeyValuePairs = getInteractiveDataAll();
        // retainAll on the key-set view removes entries from the freshly built map itself, leaving
        // only keys present in both. Stored {a, b} with input {b, c} leaves {b}, so the status is
        // 200; input {c} leaves nothing and gives 201. An empty input also gives 201 and writes
        // nothing.
        existingKeyValuePairs.keySet().retainAll(keyValuePairs.keySet());
        int httpStatus = existingKeyValuePairs.isEmpty() ? 201 : 200;

        // All rows go in one transaction. setTransactionSuccessful is reached only after every
        // insert has returned, so an exception from any insert makes endTransaction roll back the
        // whole batch.
        database.beginTransaction();
        try {
            for (Map.Entry<String, String> keyValuePair : keyValuePairs.entrySet()) {

                ContentValues values = new ContentValues();
                values.put("key", keyValuePair.getKey());
                values.put("value", keyValuePair.getValue());
                values.put("user", contextId.getUserId());
                values.put("contentsource", contextId.getContentSourceSlug());
                database.insertWithOnConflict(DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return httpStatus;
    }

    String getInteractiveData(String key) {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(),
                    new String[]{"value"},
                    "user=? AND contentsource=? AND key=?",
                    new String[]{contextId.getUserId(), contextId.getContentSourceSlug(), key},
                    null, null, null);
            // moveToFirst is false when no row matches user, content source and key together; that
            // null result is how putInteractiveData detects a new key.
            if (!cursor.moveToFirst()) {
                return null;
            }

            int valueIndex = cursor.getColumnIndex("value");
            return cursor.getString(valueIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    Map<String, String> getInteractiveDataAll() {
        Cursor cursor = null;
        try {
            cursor = database.query(
                    DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(),
                    new String[]{"key", "value"},
                    "user=? AND contentsource=?",
                    new String[]{contextId.getUserId(), contextId.getContentSourceSlug()},
                    null, null, null);

            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");

            // Capacity is presized from the row count. The result is a new HashMap, so callers
            // such as putBulkInteractiveData can modify it without touching the table. A scope
            // with no rows gives an empty map, not null.
            Map<String, String> interactivesDataMap = new HashMap<String, String>(cursor.getCount());
            while (cursor.moveToNext()) {
                interactivesDataMap.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
            }

            return interactivesDataMap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    Map<String, String> getInteractiveDataByFirstChars(String firstChars) {
        Cursor cursor = null;
        try {
            // SQLite LIKE ignores ASCII case and treats % and _ inside firstChars as wildcards, so
            // this filter can return more keys than an exact prefix match would.
            String queryWhere = "user=? AND " +
                    "contentsource=? AND " +
                    "key LIKE ?";
            cursor = database.query(
                    DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(),
                    new String[]{
                            "key",
                            "value"
                    },
                    queryWhere,
                    new String[]{contextId.getUserId(), contextId.getContentSourceSlug(), firstChars + "%"},
                    null, null, null);

            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");

            Map<String, String> interactivesDataMap = new HashMap<String, String>(cursor.getCount());
            while (cursor.moveToNext()) {
                String key = cursor.getString(keyIndex);
                // The case-sensitive startsWith check drops the extra LIKE matches. For firstChars
                // "ab", LIKE also returns "AB1", which is discarded here; for "a_", LIKE returns
                // "ax", which is discarded too.
                if(key.startsWith(firstChars)){
                    interactivesDataMap.put(key, cursor.getString(valueIndex));
                }
            }

            return interactivesDataMap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when at least one row in the current scope had this key; a missing key returns
     * false.
     */
    public boolean deleteInteractiveData(String key) {
        return database.delete(
                DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(),
                "user=? AND contentsource=? AND key=?",
                new String[]{contextId.getUserId(), contextId.getContentSourceSlug(), key})> 0;
    }

    /**
     * Clears every key of the current user and content source only; rows of other contexts stay.
     */
    public boolean deleteInteractiveData(){
        return database.delete(
                DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(),
                "user=? AND contentsource=?",
                new String[]{contextId.getUserId(), contextId.getContentSourceSlug()})> 0;
    }

    /**
     * Queues the entry under the context it carries, not contextId, and stores the status as its
     * int code. It uses plain insert rather than a replace.
     */
    public void saveNotSynchronizedInteractiveDataToDatabase(NotSynchronizedInteractiveData data) {
        ContentValues values = new ContentValues();
        values.put("contentsource", data.getContextId().getContentSourceSlug());
        values.put("user", data.getContextId().getUserId());
        values.put("key", data.getKeyValue().first);
        values.put("value", data.getKeyValue().second);
        values.put("notSynchronizedStatus", data.getStatus().status());

        database.insert(DatabaseTables.TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA.getTableName(), null, values);
    }

    public List<NotSynchronizedInteractiveData> getNotSynchronizedInteractiveData() {
        Cursor cursor = null;
        try {
            // Reads the whole queue with no scope filter, so entries of every user and content
            // source are returned. Each entry keeps its _id for
            // deleteNotSynchronizedInteractiveData.
            cursor = database.query(DatabaseTables.TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA.getTableName(),
                    null, null, null, null, null, null);

            final int idIndex = cursor.getColumnIndex("_id");
            final int contentSourceSlugIndex = cursor.getColumnIndex("contentsource");
            final int userIndex = cursor.getColumnIndex("user");
            final int keyIndex = cursor.getColumnIndex("key");
            final int valueIndex = cursor.getColumnIndex("value");
            final int statusIndex = cursor.getColumnIndex("notSynchronizedStatus");

            List<NotSynchronizedInteractiveData> result = new ArrayList<NotSynchronizedInteractiveData>(cursor.getCount());
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(idIndex);
                final String contentSourceSlug = cursor.getString(contentSourceSlugIndex);
                final String user = cursor.getString(userIndex);
                final String key = cursor.getString(keyIndex);
                final String value = cursor.getString(valueIndex);
                // The stored int code is mapped back to a NotSynchronizedStatus, reversing the
                // status() call used when saving.
                NotSynchronizedStatus status =
                        NotSynchronizedStatus.getNotSynchronizedStatus(cursor.getInt(statusIndex));

                result.add(NotSynchronizedInteractiveData.createFromDBEntry(Pair.create(key, value), status,
                        ContextId.make(contentSourceSlug, user), id));
            }
            return result;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes a queued row by the _id read back in getNotSynchronizedInteractiveData; an unknown
     * id deletes nothing.
     */
    public void deleteNotSynchronizedInteractiveData(int id){
        database.delete(DatabaseTables.TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA.getTableName(), "_id=?",
                new String[]{String.valueOf(id)});
    }
}
