/*
 * Stores and reads a user's media collections in the local database: the collection rows, the
 * items in each collection, the slugs of collections deleted on this device, and item changes not
 * yet sent to the server. Most queries are limited to the user id and content source slug held in
 * contextId, which initContextId copies from the settings. While contextId is null, those methods
 * return null or an empty list, or do nothing. Adding items writes the item rows, raises
 * itemsCount and sets modifiedDate in one transaction, so the stored count moves with the item
 * rows. Methods marked synchronized share this object's lock; the others do not take it.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Internal class for synchronized work with collection-related inside database
 * 
 */
class UserCollectionsRequestor extends BaseDatabaseRequestor {

    /**
     * User id and content source slug that limit most queries; only initContextId assigns it, so
     * it keeps the value read at that call until initContextId runs again.
     */
    private ContextId                contextId;

    /**
     * For internal use in DatabaseManager
     */
    public UserCollectionsRequestor() {
        // empty
    }

    /**
     * Call this before any method that depends on the context, and call it again after the active
     * context changes, because the value is not reloaded on its own.
     */
    public void initContextId() {
        contextId = settingsManager.getLastActiveContextId();
    }

    /**
     * Looks in the user's own collections first and falls back to the shared-in table only when
     * the first query finds no row. Returns null when there is no context or neither table has the
     * slug. Share count and share permissions are not read here, so they keep the defaults of a
     * new MediaCollection.
     */
    public synchronized MediaCollection getCollectionBySlug(String slug) {
        Cursor c = null;
        if (null == contextId) {
            return null;
        }
        try {
            c = database.query(DatabaseTables.TABLE_COLLECTIONS.getTableName(), null, "slug=? AND contentsource=? and user=?", new String[]{
                    slug, this.contextId.getContentSourceSlug(), this.contextId.getUserId()}, null, null, null);
            if (c.getCount() == 0) {
                // The first cursor must be closed here because c is reassigned next, and the
                // finally block only closes whichever cursor c holds last.
                c.close();
                c = database.query(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), null, "slug=? AND contentsource=? and user=?",
                        new String[]{slug, this.contextId.getContentSourceSlug(), this.contextId.getUserId()}, null, null, null);
                if (c.getCount() == 0) {
                    // The finally block still runs on this return and closes the shared-in cursor.
                    return null;
                }
            }

            int nameIndex = c.getColumnIndex("name");
            int idIndex = c.getColumnIndex("_id");
            int itemsCountIndex = c.getColumnIndex("itemsCount");
            int slugIndex = c.getColumnIndex("slug");
            int modifiedDateIndex = c.getColumnIndex("modifiedDate");
            int createdDateIndex = c.getColumnIndex("createdDate");

            c.moveToFirst(); //There is maximum one collection with one slug (we know at least 1)
            // Only the first matching row is read; any further rows with the same slug are
            // ignored.
            MediaCollection collection = new MediaCollection(c.getString(nameIndex), c.getInt(idIndex), c.getInt(itemsCountIndex));
            collection.setSlug(c.getString(slugIndex));
            collection.setModifiedDate(c.getLong(modifiedDateIndex));
            collection.setCreatedDate(c.getLong(createdDateIndex));
            return collection;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Collections come back in the order the query returns them; no orderBy is passed, so the
     * stored position column does not decide the order. Without a context the result is
     * Collections.emptyList(), which cannot be added to. Otherwise it is a new ArrayList that the
     * caller may change.
     */
    public synchronized List<MediaCollection> getUserCollections() {
        Cursor c = null;
        List<MediaCollection> collections = Collections.emptyList();
        if (null == contextId) {
            return collections;
        }
        try {
            c = database.query(DatabaseTables.TABLE_COLLECTIONS.getTableName(), null, "user=? AND contentsource=?", new String[]{contextId.getUserId(),
                    contextId.getContentSourceSlug()}, null, null, null);
            collections = new ArrayList<MediaCollection>(c.getCount());

            int nameIndex = c.getColumnIndex("name");
            int idIndex = c.getColumnIndex("_id");
            int itemsCountIndex = c.getColumnIndex("itemsCount");
            int slugIndex = c.getColumnIndex("slug");
            int modifiedDateIndex = c.getColumnIndex("modifiedDate");
            int createdDateIndex = c.getColumnIndex("createdDate");
            int shareCountIndex = c.getColumnIndex("shareCount");
            int canShareWithEmailIndex = c.getColumnIndex("canShareWithEmail");
            int canShareWithInAppIndex = c.getColumnIndex("canShareWithInApp");

            while (c.moveToNext()) {
                MediaCollection collection = new MediaCollection(c.getString(nameIndex), c.getInt(idIndex), c.getInt(itemsCountIndex));
                collection.setSlug(c.getString(slugIndex));
                collection.setModifiedDate(c.getLong(modifiedDateIndex));
                collection.setCreatedDate(c.getLong(createdDateIndex));
                collection.setShareCount(c.getInt(shareCountIndex));
                // Flags are stored as 1 or 0 (see updateCollectionInfo), so any positive value
                // reads as true.
                collection.setCanShareWithEmail(c.getInt(canShareWithEmailIndex) > 0);
                collection.setCanShareWithInApp(c.getInt(canShareWithInAppIndex) > 0);
                collections.add(collection);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return collections;
    }

    /**
     * Uses the current context's user and content source, and returns null when there is none.
     */
    public MediaCollection insertNewCollection(String title) {
        if (null == contextId) {
            return null;
        }
        return insertNewCollection(title, contextId.getUserId(), contextId.getContentSourceSlug());
    }

    /**
     * Does not check contextId, so it can create a collection for any user and source. The new row
     * gets position 0, itemsCount 0 and the same timestamp for created and modified. No slug is
     * written; getCollectionBySlug cannot find the row until updateCollectionInfo stores one. The
     * row id returned by insert becomes the collection id, so a failed insert, which insert
     * reports as -1, yields a collection with id -1.
     */
    public MediaCollection insertNewCollection(String title, String userId, String contentSourceSlug) {
        // Locking on this takes the same lock as the synchronized methods, so this insert cannot
        // overlap them.
        synchronized (this) {
            ContentValues initialValues = new ContentValues();
            long now = System.currentTimeMillis();
            initialValues.put("name", title);
            initialValues.put("position", 0);
            initialValues.put("user", userId);
            initialValues.put("contentsource", contentSourceSlug);
            initialValues.put("itemsCount", 0);
            initialValues.put("createdDate", now);
            initialValues.put("modifiedDate", now);
            long rowId = database.insert(DatabaseTables.TABLE_COLLECTIONS.getTableName(), null, initialValues);

            MediaCollection collection = new MediaCollection(title, rowId, 0);
            collection.setCreatedDate(now);
            collection.setModifiedDate(now);
            return collection;
        }
    }

    /**
     * Makes the stored collections of the current context match the given list. First it deletes
     * every row for this user and source whose _id is not in the list, then it writes each row's
     * list index as its position. For example, ids [7, 3] delete everything except 7 and 3, then
     * set position 0 on 7 and 1 on 3. A null or empty list deletes all of the context's
     * collections. Ids that have no row are not inserted; their update simply changes zero rows.
     */
    public synchronized void updateCollections(List<MediaCollection> collections) {
        if (null == contextId) {
            return;
        }
        StringBuilder whereClause = new StringBuilder("user=? AND contentsource=?");
        if (null != collections && !collections.isEmpty()) {
            whereClause.append(" AND ").append("_id").append(" not in (");
            // Ids are numbers, so they are written into the SQL text instead of being bound as
            // arguments; only user and content source are bound.
            whereClause.append(collections.get(0).getId());
            for (int i = 1; i < collections.size(); ++i) {
                whereClause.append(',').append(collections.get(i).getId());
            }
            whereClause.append(')');
            database.delete(DatabaseTables.TABLE_COLLECTIONS.getTableName(), whereClause.toString(), new String[]{contextId.getUserId(),
                    contextId.getContentSourceSlug()});
        } else {
            database.delete(DatabaseTables.TABLE_COLLECTIONS.getTableName(), whereClause.toString(), new String[]{contextId.getUserId(),
                    contextId.getContentSourceSlug()});
        }
        // A null list has already removed every row for the context above, so there is nothing
        // left to position.
        if (null == collections) {
            return;
        }

        int i = 0;
        ContentValues updateValues = new ContentValues();
        StringBuilder idWhereClause = new StringBuilder("_id").append("=?");
        for (MediaCollection collection : collections) {
            updateValues.clear();
            updateValues.put("position", i++);
            // The position update matches on _id alone, without the user and source filter used by
            // the delete.
            database.update(DatabaseTables.TABLE_COLLECTIONS.getTableName(), updateValues, idWhereClause.toString(),
                    new String[]{String.valueOf(collection.getId())});
        }
    }

    /**
     * Changes only the name and the caller's modifiedDate, matching the row by local _id; it does
     * not check the context.
     */
    public synchronized void updateCollectionName(MediaCollection collection, long modifiedDate) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("name", collection.getName());
        updateValues.put("modifiedDate", modifiedDate);
        database.update(DatabaseTables.TABLE_COLLECTIONS.getTableName(), updateValues, "_id=?", new String[]{String.valueOf(collection.getId())});
    }

    public synchronized void updateModifiedDate(MediaCollection collection, long modifiedDate) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("modifiedDate", modifiedDate);
        database.update(DatabaseTables.TABLE_COLLECTIONS.getTableName(), updateValues, "_id=?", new String[]{String.valueOf(collection.getId())});
    }

    /**
     * Copies the server-side details onto the local row with the given id, storing the two share
     * flags as 1 or 0 so the readers' > 0 test turns them back into booleans.
     */
    public synchronized void updateCollectionInfo(long collectionId, CollectionInfo collectionInfo) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("slug", collectionInfo.getSlug());
        updateValues.put("name", collectionInfo.getName());
        updateValues.put("itemsCount", collectionInfo.getItemCount());
        updateValues.put("modifiedDate", collectionInfo.getModifiedDate());
        updateValues.put("createdDate", collectionInfo.getCreatedDate());
        updateValues.put("shareCount", collectionInfo.getShareCount());
        updateValues.put("canShareWithEmail", collectionInfo.isCanShareWithEmail() ? 1 : 0);
        updateValues.put("canShareWithInApp", collectionInfo.isCanShareWithInApp() ? 1 : 0);
        database.update(DatabaseTables.TABLE_COLLECTIONS.getTableName(), updateValues, "_id=?", new String[]{String.valueOf(collectionId)});
    }

    /**
     * The decrement runs in SQL on the stored value and matches by slug alone, across every user
     * and source. It has no lower bound: a count of 0 becomes -1, and a row at 0 or below no
     * longer appears in getSharedOutCollections, which needs shareCount > 0.
     */
    public void decrementCollectionShareCount(String collectionSlug) {
        database.execSQL("UPDATE " + DatabaseTables.TABLE_COLLECTIONS + " SET shareCount=shareCount-1  WHERE slug=?",
                new String[]{collectionSlug});
    }

    /**
     * Calls Utils.preventRunningOnMainThread before querying. Builds an ItemId from each item
     * row's slug, content source and user, found by local collection id; the result is not limited
     * to the current context.
     */
    public List<ItemId> getItemsForCollection(long collectionId) {
        Utils.preventRunningOnMainThread();
        List<ItemId> itemIds = Collections.emptyList();

        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), new String[]{"slug", "contentsource", "user"}, "collectionId=?",
                    new String[]{String.valueOf(collectionId)}, null, null, null);
            int slugIndex = c.getColumnIndex("slug");
            int contentSourceIndex = c.getColumnIndex("contentsource");
            int userIndex = c.getColumnIndex("user");
            itemIds = new ArrayList<ItemId>(c.getCount());
            while (c.moveToNext()) {
                itemIds.add(ItemId.make(c.getString(slugIndex), c.getString(contentSourceIndex), c.getString(userIndex)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return itemIds;
    }

    /**
     * Same as getItemsForCollection but matches the collectionSlug copied onto each item row when
     * the item was inserted, so it depends on the collection having had its slug at that time.
     */
    public List<ItemId> getItemsForCollectionBySlug(String collectionSlug) {
        Utils.preventRunningOnMainThread();
        List<ItemId> itemIds;

        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), new String[]{"slug", "contentsource", "user"}, "collectionSlug=?",
                    new String[]{String.valueOf(collectionSlug)}, null, null, null);
            int slugIndex = c.getColumnIndex("slug");
            int contentSourceIndex = c.getColumnIndex("contentsource");
            int userIndex = c.getColumnIndex("user");
            itemIds = new ArrayList<ItemId>(c.getCount());
            while (c.moveToNext()) {
                itemIds.add(ItemId.make(c.getString(slugIndex), c.getString(contentSourceIndex), c.getString(userIndex)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return itemIds;
    }

    /**
     * Insert full details of item to collection and update collection modified date.
     * 
     * @param id
     *            full contentId for item.
     * @param collection
     * @param modifiedDate
     *            new value for modified date.
     * @return true if item was saved.
     */
    public boolean addItemToCollection(ItemId id, MediaCollection collection, long modifiedDate) {
        long collectionId = collection.getId();
        // The duplicate check runs before the transaction starts; if the item is already there,
        // the method returns false and changes nothing.
        if (itemExistsInCollection(id, collectionId)) {
            return false;
        }

        try {
            // Item insert, count increment and modifiedDate update commit together. If any of them
            // throws, endTransaction runs without setTransactionSuccessful and all three roll
            // back.
            database.beginTransaction();
            insertItemToCollection(collection, id);
            // The increment is applied in SQL to the stored count, not to the MediaCollection
            // object, whose own count is left as it was.
            database.execSQL("UPDATE " + DatabaseTables.TABLE_COLLECTIONS + " SET itemsCount=itemsCount+1 WHERE _id=?", new String[]{String
                    .valueOf(collectionId)});
            updateModifiedDate(collection, modifiedDate);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * An item counts as present only when collection id, item slug, content source and user all
     * match.
     */
    private boolean itemExistsInCollection(ItemId id, long collectionId) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = database.query(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), null,
                    "collectionId=? AND slug=? AND contentsource=? and user=?",
                    new String[]{String.valueOf(collectionId), id.getItemSlug(), id.getContentSourceSlug(), id.getUserId()}, null, null,
                    null);
            exists = cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Batch add insert full details for all items to collection and update collection modified date.
     * 
     * @param items
     *            full contentIds for all items.
     * @param collection
     * @param modifiedDate
     *            new value for modified date.
     * @return true if all items were saved.
     */
    public boolean addAllItemsToCollection(List<ItemId> items, MediaCollection collection, long modifiedDate) {
        long collectionId = collection.getId();
        // If any single item is already in the collection, the method returns false before the
        // transaction starts, and no item from the list is added. Items are checked only against
        // stored rows, not against each other, so a list holding the same ItemId twice inserts
        // both rows.
        for (ItemId id : items) {
            if (itemExistsInCollection(id, collectionId)) {
                return false;
            }
        }

        try {
            database.beginTransaction();
            for (ItemId id : items) {
                insertItemToCollection(collection, id);
            }
            // The count grows by the list size. For example, adding 3 items to a collection with
            // itemsCount 5 stores 8. An empty list inserts nothing and adds 0 but still sets
            // modifiedDate and returns true.
            database.execSQL("UPDATE " + DatabaseTables.TABLE_COLLECTIONS + " SET itemsCount=itemsCount+" + items.size() + " WHERE _id=?",
                    new String[]{String.valueOf(collectionId)});
            updateModifiedDate(collection, modifiedDate);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Writes only the item row and does not touch itemsCount or modifiedDate; callers that use it
     * directly must adjust those themselves. The collection's current slug is copied onto the row
     * for getItemsForCollectionBySlug.
     */
    public void insertItemToCollection(MediaCollection collection, ItemId id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("collectionId", collection.getId());
        initialValues.put("slug", id.getItemSlug());
        initialValues.put("contentsource", id.getContentSourceSlug());
        initialValues.put("user", id.getUserId());
        initialValues.put("collectionSlug", collection.getSlug());
        database.insert(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), null, initialValues);
    }

    /**
     * Delete collection locally, without updating collection remotely
     * 
     * @param collection
     *            the collection to be deleted
     */
    /* package local */void deleteCollection(MediaCollection collection) {
        // Delete collection
        database.delete(DatabaseTables.TABLE_COLLECTIONS.getTableName(), "_id=" + collection.getId(), null);
        // Delete collection's items
        deleteAllItemsForCollection(collection.getId());
    }

    /**
     * 
     * @param collection
     * @param id
     * @param modifiedDate
     * @return count of records which were deleted from database.
     */
    /* package local */int deleteItemFromCollection(MediaCollection collection, ItemId id, long modifiedDate) {
        long collectionId = collection.getId();
        // The delete runs before the count is checked and outside any transaction. When more than
        // one row matches, those rows are already gone when the exception is thrown, and
        // itemsCount is left unchanged. When nothing matches, 0 is returned and neither the count
        // nor the date changes.
        int itemsDeleted = database.delete(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), "collectionId=? AND slug=? AND contentsource=? and user=?",
                new String[]{String.valueOf(collectionId), id.getItemSlug(), id.getContentSourceSlug(), id.getUserId()});
        if (itemsDeleted > 1) {
            throw new UnsupportedOperationException("Several items with same itemId " + id + " in collection " + collectionId);
        } else if (itemsDeleted == 1) {
            // Exactly one row was removed, so the stored count drops by one and the modified date
            // is set to the caller's value.
            database.execSQL("UPDATE " + DatabaseTables.TABLE_COLLECTIONS + " SET itemsCount=itemsCount-1 WHERE _id=?", new String[]{String
                    .valueOf(collectionId)});
            updateModifiedDate(collection, modifiedDate);
        }
        return itemsDeleted;
    }

    /**
     * Delete all items locally, without updating collection remotely
     */
    /* package local */void deleteAllItemsForCollection(long collectionId) {
        // Removes the item rows only; the collection's itemsCount column keeps its old value.
        database.delete(DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), "collectionId=?", new String[]{String.valueOf(collectionId)});
    }

    /**
     * Delete all items locally, without updating collection remotely
     * 
     * @param collection
     *            collection which should be scanned and deleted
     * @param modifiedDate
     *            new value for modified date.
     */
    /* package local */void deleteAllItemsForCollection(MediaCollection collection, long modifiedDate) {
        // After the items are removed, only modifiedDate is updated; itemsCount is not reset here,
        // and updateCollectionItemsCount can set it.
        deleteAllItemsForCollection(collection.getId());
        updateModifiedDate(collection, modifiedDate);
    }

    /**
     * Records the collection's slug under the current context so getDeletedSlugs can report it
     * later. The collection row itself is not removed here.
     */
    public void addDeletedCollection(MediaCollection collection) {
        if (null == contextId) {
            return;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("slug", collection.getSlug());
        initialValues.put("user", contextId.getUserId());
        initialValues.put("contentsource", contextId.getContentSourceSlug());
        database.insert(DatabaseTables.TABLE_DELETED_COLLECTIONS.getTableName(), null, initialValues);
    }

    /**
     * return locally deleted collection's slugs
     */
    public List<String> getDeletedSlugs() {
        // Without a context an empty list is returned; otherwise the slugs recorded by
        // addDeletedCollection for this user and source.
        if (null == contextId) {
            return Collections.emptyList();
        }
        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_DELETED_COLLECTIONS.getTableName(), new String[]{"slug"}, "user=? AND contentsource=?",
                    new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
            List<String> deletedSlugs = new LinkedList<String>();
            int slugIndex = c.getColumnIndex("slug");
            while (c.moveToNext()) {
                deletedSlugs.add(c.getString(slugIndex));
            }
            return deletedSlugs;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void deleteDeletedCollection(String collectionSlug) {
        // Removes the deleted-collection record for this slug in the current context, which takes
        // it out of getDeletedSlugs.
        database.delete(DatabaseTables.TABLE_DELETED_COLLECTIONS.getTableName(), "slug=? AND contentsource=? and user=?", new String[]{
                collectionSlug, contextId.getContentSourceSlug(), contextId.getUserId()});
    }

    /**
     * Returns every pending item change for the current user and source. Each stored integer
     * status is turned back into a NotSynchronizedStatus by
     * NotSynchronizedStatus.getNotSynchronizedStatus.
     */
    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems() {
        List<NotSynchronizedCollectionItem> items = Collections.emptyList();
        if (null == contextId) {
            return items;
        }
        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS.getTableName(), null, "user=? AND contentsource=?", new String[]{contextId
                    .getUserId(), contextId.getContentSourceSlug()}, null, null, null);
            items = new ArrayList<NotSynchronizedCollectionItem>(c.getCount());
            int slugIndex = c.getColumnIndex("slug");
            int collectionSlugIndex = c.getColumnIndex("collectionSlug");
            int statusIndex = c.getColumnIndex("status");
            int collectionIdIndex = c.getColumnIndex("collectionId");
            while (c.moveToNext()) {
                items.add(new NotSynchronizedCollectionItem(c.getInt(collectionIdIndex), c.getString(collectionSlugIndex), c.getString(slugIndex),
                        NotSynchronizedStatus.getNotSynchronizedStatus(c.getInt(statusIndex))));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Same as the overload above, further limited to one local collection id.
     */
    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems(long collectionId) {
        List<NotSynchronizedCollectionItem> items = Collections.emptyList();
        if (null == contextId) {
            return items;
        }
        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS.getTableName(), null, "user=? AND contentsource=? AND collectionId=?",
                    new String[]{contextId.getUserId(), contextId.getContentSourceSlug(), String.valueOf(collectionId)}, null, null, null);
            int slugIndex = c.getColumnIndex("slug");
            int collectionSlugIndex = c.getColumnIndex("collectionSlug");
            int statusIndex = c.getColumnIndex("status");
            int collectionIdIndex = c.getColumnIndex("collectionId");
            items = new ArrayList<NotSynchronizedCollectionItem>(c.getCount());
            while (c.moveToNext()) {
                items.add(new NotSynchronizedCollectionItem(c.getInt(collectionIdIndex), c.getString(collectionSlugIndex), c.getString(slugIndex),
                        NotSynchronizedStatus.getNotSynchronizedStatus(c.getInt(statusIndex))));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * The user and content source come from the ItemId, not from contextId. The row shows up in
     * getNotSynchronizedItems only when they match the current context.
     */
    public void addNotSynchronizedCollectionItem(MediaCollection collection, ItemId id, NotSynchronizedStatus status) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("collectionId", collection.getId());
        initialValues.put("collectionSlug", collection.getSlug());
        initialValues.put("slug", id.getItemSlug());
        initialValues.put("contentsource", id.getContentSourceSlug());
        initialValues.put("user", id.getUserId());
        initialValues.put("status", status.status());
        //SQLiteDatabase.CONFLICT_REPLACE is equals to 5
        database.insertWithOnConflict(DatabaseTables.TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS.getTableName(), null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteNotSynchronizedCollectionItem(NotSynchronizedCollectionItem item) {
        // Matches on collection id and item slug only, so it removes rows for that pair whatever
        // their user or content source.
        database.delete(DatabaseTables.TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS.getTableName(), "collectionId=? AND slug=?", new String[]{
                String.valueOf(item.getCollectionId()), item.getItemSlug()});
    }

    /**
     * Sets the count to an absolute value, unlike the relative increments and decrements used when
     * single items are added or removed.
     */
    public void updateCollectionItemsCount(long collectionId, int itemsCount) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("itemsCount", itemsCount);
        database.update(DatabaseTables.TABLE_COLLECTIONS.getTableName(), updateValues, "_id=?", new String[]{String.valueOf(collectionId)});
    }

    /**
     * Only the context's collections with shareCount above zero are returned. The two
     * share-permission flags are not read, so they keep the defaults of a new MediaCollection.
     */
    public List<MediaCollection> getSharedOutCollections() {
        List<MediaCollection> collections = Collections.emptyList();
        if (null == contextId) {
            return collections;
        }
        Cursor c = null;
        try {
            c = database.query(DatabaseTables.TABLE_COLLECTIONS.getTableName(), null, "user=? AND contentsource=? AND shareCount>0", new String[]{
                    contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);

            int nameIndex = c.getColumnIndex("name");
            int idIndex = c.getColumnIndex("_id");
            int itemsCountIndex = c.getColumnIndex("itemsCount");
            int slugIndex = c.getColumnIndex("slug");
            int modifiedDateIndex = c.getColumnIndex("modifiedDate");
            int createdDateIndex = c.getColumnIndex("createdDate");
            int shareCountIndex = c.getColumnIndex("shareCount");
            collections = new ArrayList<MediaCollection>(c.getCount());
            while (c.moveToNext()) {
                MediaCollection collection = new MediaCollection(c.getString(nameIndex), c.getInt(idIndex), c.getInt(itemsCountIndex));
                collection.setSlug(c.getString(slugIndex));
                collection.setModifiedDate(c.getLong(modifiedDateIndex));
                collection.setCreatedDate(c.getLong(createdDateIndex));
                collection.setShareCount(c.getInt(shareCountIndex));
                collections.add(collection);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return collections;
    }
}
