/*
 * Serves the collections that other users have shared with the current user, and their items,
 * preferring network data and falling back to the local database. A single instance exists, and
 * every public method is synchronized on it, so reads and removals through it do not interleave.
 * When requiredSync() is true, lists fetched through networkManager are written into
 * databaseManager before being returned. When it is false, or the network yields nothing, the
 * stored copy is returned instead.
 */
package com.zenveria.android.network.collections.provider;

import com.zenveria.android.database.retriever.SharedInCollectionsRequestor;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.network.provider.ZenveriaProvider;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Provider for collections which user receives from other users
 */
public class SharedInCollectionsProvider extends ZenveriaProvider {
    private static final Logger L = Logger.getLogger(SharedInCollectionsProvider.class);
    private static final SharedInCollectionsProvider instance = new SharedInCollectionsProvider();

    private SharedInCollectionsProvider() {
    }

    public static SharedInCollectionsProvider getInstance() {
        return instance;
    }

    public synchronized List<SharedInMediaCollection> getCollections() {
        Utils.preventRunningOnMainThread();

        List<SharedInMediaCollection> collections = null;
        // A null network list or a CollectionsNotAvailableException leaves collections null, which
        // sends control to the database read below.
        if (requiredSync()) {
            List<CollectionInfo> sharedCollections = networkManager.getSharedInCollections();
            if (sharedCollections != null) {
                try {
                    collections = databaseManager.getUpdatedSharedInCollections(sharedCollections);
                } catch (SharedInCollectionsRequestor.CollectionsNotAvailableException e) {
                    L.e(e);
                }
            }
        }

        if (collections == null) {
            collections = databaseManager.getSharedInCollections();
        }

        // Sorts the returned list in place by the collections' natural order.
        Collections.sort(collections);
        return collections;
    }

    public synchronized List<ItemId> getCollectionItems(MediaCollection collection) {
        Utils.preventRunningOnMainThread();

        List<ItemId> items = null;
        if (requiredSync()) {
            items = networkManager.getCollectionItems(collection.getSlug());
        }

        if (items != null) {
            databaseManager.updateSharedInCollections(collection, items);
        } else {
            items = databaseManager.getSharedInCollectionItems(collection);
        }

        return items;
    }


    /**
     * The local row is removed first, and its result is returned whatever the server call does; if
     * the server removal throws IOException, the slug is recorded through
     * addDeletedSharedInCollection.
     */
    public synchronized boolean removeCollection(String slug) {
        boolean successful = databaseManager.removeSharedInCollection(slug);

        try {
            networkManager.removeSharedInCollection(slug);
        } catch (IOException e) {
            L.w(e);
            databaseManager.addDeletedSharedInCollection(slug);
        }

        return successful;
    }
}
