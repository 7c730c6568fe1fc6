/*
 * Creates, edits, reorders and deletes the current user's own collections, writing changes to the
 * database and pushing them to the server through networkManager. A single synchronized instance
 * serializes these calls. When isUserDefault() is true, the server is skipped and update times
 * come from the system clock. Otherwise a failed server call is recorded locally, either as a
 * not-synchronized item with ADD, REORDER or DELETE status or as a deleted collection, and the
 * local change still stands. Reads return database data unless requiredSync() calls for a sync,
 * which is handed to UserCollectionsSynchronizer or MediaCollectionItemsSynchronizer.
 */
package com.zenveria.android.network.collections.provider;

import android.text.TextUtils;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.network.collections.sync.MediaCollectionItemsSynchronizer;
import com.zenveria.android.network.collections.sync.UserCollectionsSynchronizer;
import com.zenveria.android.network.provider.ZenveriaProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provider for collections which user created
 */
public class UserCollectionsProvider extends ZenveriaProvider {
    private static final Logger L = Logger.getLogger(UserCollectionsProvider.class);
    private static final UserCollectionsProvider instance = new UserCollectionsProvider();


    private UserCollectionsProvider() {
    }


    public static UserCollectionsProvider getInstance() {
        return instance;
    }


    public synchronized List<MediaCollection> getCollections() {
        // The database list is read even when a sync follows; in that case it is discarded, and
        // the synchronizer's result is sorted and returned instead.
        List<MediaCollection> collections = databaseManager.getUserCollections();
        if (requiredSync()) {
            UserCollectionsSynchronizer synchronizer = new UserCollectionsSynchronizer();
            collections = synchronizer.syncAndGetCollections();
        }
        Collections.sort(collections);
        return collections;
    }


    public synchronized MediaCollection insertNewCollection(String title) {
        // The new row is inserted locally before updateCollection runs, so the collection exists
        // in the database even if the server call returns no info.
        MediaCollection collection = databaseManager.insertNewCollection(title);
        updateCollection(collection);
        return collection;
    }


    public synchronized void updateCollection(MediaCollection collection) {
        if (isUserDefault()) {
            return;
        }

        // update collection info
        CollectionInfo info = networkManager.addCollection(collection);
        // A null info leaves both the stored row and the in-memory collection unchanged.
        if (info != null) {
            databaseManager.updateCollectionInfo(collection.getId(), info);
            collection.updateInfo(info);
        }
    }


    public synchronized List<ItemId> getCollectionItems(MediaCollection collection) {
        List<ItemId> dbItems = databaseManager.getDatabaseItemsForCollection(collection.getId());
        if (!requiredSync()) {
            return dbItems;
        }
        // The database items are handed to the synchronizer, whose result becomes the returned
        // list.
        MediaCollectionItemsSynchronizer single = new MediaCollectionItemsSynchronizer(collection, dbItems);
        return single.syncAndGetCollectionItems();
    }


    public synchronized boolean addItemToCollection(MediaCollection collection, ItemId item) {
        // Computed before the database write; for a non-default user it makes a server
        // updateCollection call, so the stored update time can be the server's modified date.
        final long updateTime = getUpdateTime(collection);
        boolean result = databaseManager.addItemToCollection(item, collection, updateTime);
        if (isUserDefault()) {
            return result;
        }
        if (result) {
            synchronizeAddItem(item, collection);
        }
        return result;
    }


    public synchronized boolean addAllItemsToCollection(List<ItemId> items, MediaCollection collection) {
        final long updateTime = getUpdateTime(collection);
        boolean result = databaseManager.addAllItemsToCollection(items, collection, updateTime);
        if (isUserDefault()) {
            return result;
        }
        if (result) {
            // One server call per item; any item that fails is recorded with ADD status while the
            // rest still go through.
            for (ItemId item : items) {
                synchronizeAddItem(item, collection);
            }
        }

        return result;
    }


    private void synchronizeAddItem(ItemId item, MediaCollection collection) {
        boolean isSynchronized = networkManager.addCollectionContent(collection.getSlug(), item.getItemSlug());
        if (!isSynchronized) {
            databaseManager.addNotSynchronizedCollectionItem(collection, item, NotSynchronizedStatus.ADD);
        }
    }


    public synchronized boolean reorderItemsInCollection(List<ItemId> items, MediaCollection collection) {
        // Reordering deletes all stored items and re-adds them in the new order, with the
        // in-memory count reset to 0 in between. Both steps call getUpdateTime, so a non-default
        // user makes two server updateCollection calls here.
        deleteAllItemsFromCollection(collection);
        collection.setItemsCount(0);
        boolean result = databaseManager.addAllItemsToCollection(items, collection, getUpdateTime(collection));
        if (!result) {
            return false;
        }
        if (isUserDefault()) {
            return true;
        }

        result = false;
        List<String> slugs = new ArrayList<>(items.size());
        for (ItemId item : items) {
            slugs.add(item.getItemSlug());
        }

        try {
            result = networkManager.reorderCollectionContent(collection.getSlug(), slugs);
        } catch (IOException e) {
            L.e(e);
        }

        if (!result) {
            for (ItemId item : items) {
                databaseManager.addNotSynchronizedCollectionItem(collection, item, NotSynchronizedStatus.REORDER);
            }
        }

        // Returns true once the local reorder has succeeded, even when the server reorder failed
        // and every item was marked REORDER.
        return true;
    }


    public synchronized void deleteCollection(MediaCollection collection) {
        databaseManager.deleteCollection(collection);
        if (isUserDefault()) {
            return;
        }

        // An empty slug skips both the server call and the deleted-collection record, so only the
        // local delete happens.
        if (!TextUtils.isEmpty(collection.getSlug())) {
            boolean success = false;
            try {
                success = networkManager.deleteCollection(collection.getSlug());
            } catch (IOException e) {
                L.e(e);
            }

            if (!success) {
                databaseManager.addDeletedUserCollection(collection);
            }
        }
    }


    public synchronized boolean deleteItemFromCollection(MediaCollection collection, ItemId item) {
        int result = databaseManager.deleteItemFromCollection(collection, item, getUpdateTime(collection));
        // When no row was deleted, the server is not contacted and false is returned.
        if (result == 0) {
            return false;
        }
        if (isUserDefault()) {
            return true;
        }

        boolean success = false;
        try {
            success = networkManager.removeCollectionContent(collection.getSlug(), item.getItemSlug());
        } catch (IOException e) {
            L.e(e);
        }
        if (!success) {
            databaseManager.addNotSynchronizedCollectionItem(collection, item, NotSynchronizedStatus.DELETE);
        }

        return true;
    }


    private synchronized void deleteAllItemsFromCollection(MediaCollection collection) {
        databaseManager.deleteAllItemsForCollection(collection, getUpdateTime(collection));
    }


    public synchronized void updateCollectionName(MediaCollection collection) {
        databaseManager.updateCollectionName(collection, getUpdateTime(collection));
    }


    /**
     * For a non-default user, the time is the modified date from networkManager.updateCollection,
     * or the current time when that call returns null. For example, info with modified date 5000
     * yields 5000, and null info yields System.currentTimeMillis().
     */
    private long getUpdateTime(MediaCollection collection) {
        long updatedTime;
        if (isUserDefault()) {
            updatedTime = System.currentTimeMillis();
        } else {
            CollectionInfo info = networkManager.updateCollection(collection);
            updatedTime = info != null ? info.getModifiedDate() : System.currentTimeMillis();
        }

        return updatedTime;
    }
}
