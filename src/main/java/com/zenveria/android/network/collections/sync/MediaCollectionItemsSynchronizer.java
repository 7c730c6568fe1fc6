/*
 * Replays locally queued edits of one collection to the server, then merges the server's item list
 * into the local database. syncAndGetCollectionItems sends pending DELETE, ADD and REORDER entries
 * in stored order and batches consecutive REORDER entries into one request. It then fetches the
 * remote list and stores items missing locally. It returns the remote list, or the stored list
 * when the fetch yields null.
 */
package com.zenveria.android.network.collections.sync;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.network.INetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class MediaCollectionItemsSynchronizer {

    private final static Logger L = Logger.getLogger(MediaCollectionItemsSynchronizer.class);

    private final MediaCollection collection;
    private final List<ItemId> items;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient IDatabaseManager databaseManager;

    public MediaCollectionItemsSynchronizer(final MediaCollection collection, final List<ItemId> storedItems) {
        // Injection fills networkManager and databaseManager, which syncAndGetCollectionItems
        // needs.
        Zenveria.getComponent().inject(this);
        this.collection = collection;
        items = storedItems;
    }

    @SuppressWarnings("Duplicates")
    public List<ItemId> syncAndGetCollectionItems() {
        final String collectionSlug = collection.getSlug();
        final List<ItemId> result = new ArrayList<>();
        final List<String> removedSlugs = new ArrayList<>();

        //Sync not synchronized items
        final List<NotSynchronizedCollectionItem> notSyncItems =
                databaseManager.getNotSynchronizedItems(collection.getId());
        final List<String> reorderItemsSluds = new ArrayList<>();
        final List<NotSynchronizedCollectionItem> reorderItems = new ArrayList<>();
        // A queue entry is removed from the database only after its request succeeds, so failed
        // DELETE or ADD entries stay queued for a later sync.
        for (NotSynchronizedCollectionItem notSyncItem : notSyncItems) {
            if (notSyncItem.getStatus() == NotSynchronizedStatus.REORDER) {
                reorderItemsSluds.add(notSyncItem.getItemSlug());
                reorderItems.add(notSyncItem);
                continue;
            } else {
                // Pending reorders are sent before any other change to keep server operations in
                // queued order; REORDER a, REORDER b, DELETE c sends one reorder [a, b] and then
                // deletes c.
                if (!reorderItemsSluds.isEmpty()) {
                    sendReorder(collectionSlug, reorderItemsSluds, reorderItems);
                }
                if (notSyncItem.getStatus() == NotSynchronizedStatus.DELETE) {
                    // The slug is recorded before the request, so even a failed delete keeps that
                    // item from being reinserted below.
                    removedSlugs.add(notSyncItem.getItemSlug());
                    try {
                        networkManager.removeCollectionContent(collectionSlug, notSyncItem.getItemSlug());
                    } catch (IOException e) {
                        L.e(e);
                        continue;
                    }
                }
                if (notSyncItem.getStatus() == NotSynchronizedStatus.ADD
                        && !networkManager.addCollectionContent(collectionSlug, notSyncItem.getItemSlug())) {
                    continue;
                }
            }

            databaseManager.deleteNotSynchronizedCollectionItem(notSyncItem);
        }
        // Sends a trailing run of REORDER entries that no other status followed.
        if (!reorderItemsSluds.isEmpty()) {
            sendReorder(collectionSlug, reorderItemsSluds, reorderItems);
        }
        //Sync collection items
        final List<ItemId> itemsResult = networkManager.getCollectionItems(collectionSlug);

        if (itemsResult != null) {
            for (ItemId itemId : itemsResult) {
                // Only items that are new locally and were not deleted in this run are inserted,
                // yet result still gets every remote item.
                if (!items.contains(itemId) && !removedSlugs.contains(itemId.getItemSlug())) {
                    databaseManager.insertItemToCollection(itemId, collection);
                }
                result.add(itemId);
            }
        } else {
            // A null response falls back to the stored list unchanged.
            return items;
        }
        return result;
    }

    private void sendReorder(final String collectionSlug, final List<String> slugs,
                             final List<NotSynchronizedCollectionItem> entries) {
        try {
            networkManager.reorderCollectionContent(collectionSlug, slugs);
            for (NotSynchronizedCollectionItem entry : entries) {
                databaseManager.deleteNotSynchronizedCollectionItem(entry);
            }
        } catch (IOException e) {
            L.e(e);
        }
        // Both lists are cleared whatever the outcome, so entries of a failed reorder stay in the
        // database but are not resent in this run.
        slugs.clear();
        entries.clear();
    }

}
