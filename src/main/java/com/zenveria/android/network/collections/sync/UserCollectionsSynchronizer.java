/*
 * Reconciles the user's collection list between the local database and the server. One pass,
 * guarded by a class-wide lock, first pushes pending item changes and local collection deletions,
 * then fetches the server's collection infos. It matches those infos against local collections by
 * slug: local ones missing on the server are deleted, slug-less ones are created on the server,
 * server ones missing locally are inserted, and renamed ones are resolved by modification date.
 * Finally each matched pair is written to the database and returned. The instance fields carry
 * state between these private steps within a pass.
 */
package com.zenveria.android.network.collections.sync;

import android.util.SparseIntArray;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.network.INetworkManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class UserCollectionsSynchronizer {

    private final static Logger L = Logger.getLogger(UserCollectionsSynchronizer.class);
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient IDatabaseManager databaseManager;
    /**
     * Collects the collections matched to a server info in the final merge; it is the result of a
     * pass that got a server list.
     */
    private List<MediaCollection> synchronizedCollections = new LinkedList<>();
    private List<CollectionInfo> collectionInfoList;
    private List<MediaCollection> mediaCollectionsList;

    public UserCollectionsSynchronizer() {
        Zenveria.getComponent().inject(this);
    }

    public List<MediaCollection> syncAndGetCollections() {
        // Locks on the class, so passes from separate instances never run this block at the same
        // time.
        synchronized (UserCollectionsSynchronizer.class) {
            mediaCollectionsList = databaseManager.getUserCollections();

            // Pending changes and deletions go out before the server list is fetched, so the
            // fetched list can reflect them.
            syncNotSynchronizedItems();
            removeDeletedSlugs();

            collectionInfoList = networkManager.getCollections();

            // Without a server list the local collections come back as read, with no slug matching
            // done.
            if (collectionInfoList == null) {
                return mediaCollectionsList;
            }

            syncMediaCollections();

            mergeMediaCollectionsWithInfo();

            return synchronizedCollections;
        }
    }

    private void syncMediaCollections() {
        // An explicit iterator lets cleanDatabaseCollection remove entries without breaking the
        // loop.
        for (Iterator<MediaCollection> iterator = mediaCollectionsList.iterator(); iterator.hasNext();) {
            MediaCollection collection = iterator.next();

            if (collection.getSlug() != null) {
                cleanDatabaseCollection(collection, iterator);
            } else {
                addServerCollection(collection);
            }
        }

        for (final CollectionInfo info : collectionInfoList) {
            boolean isFound = false;
            MediaCollection collectionToChange = null;
            for (MediaCollection p : mediaCollectionsList) {
                if (info.getSlug().equals(p.getSlug())) {
                    isFound = true;
                    collectionToChange = p;
                    break;
                }
            }

            if (!isFound) {
                MediaCollection newCollection = databaseManager.insertNewCollection(info.getName());
                newCollection.updateInfo(info);
                // Keeps the server's order where possible: an info at index 2 is inserted at
                // position 2 if the local list has more than 2 entries, otherwise it is appended.
                int position = collectionInfoList.indexOf(info);
                if (position < mediaCollectionsList.size()) {
                    mediaCollectionsList.add(position, newCollection);
                } else {
                    mediaCollectionsList.add(newCollection);
                }
            } else if (!info.getName().equals(collectionToChange.getName())) {
                // Only on a name mismatch: if the local copy was modified later, it is sent to the
                // server and the response is merged into info; in either case the local copy then
                // takes info's values.
                if (collectionToChange.getModifiedDate() > info.getModifiedDate()) {
                    final CollectionInfo newInfo = networkManager.updateCollection(collectionToChange);
                    info.update(newInfo);
                }
                collectionToChange.updateInfo(info);
            }
        }
    }

    private void cleanDatabaseCollection(MediaCollection collection, Iterator<MediaCollection> iterator) {
        boolean isFound = false;
        for (CollectionInfo info : collectionInfoList) {
            if (collection.getSlug().equals(info.getSlug())) {
                isFound = true;
                break;
            }
        }

        // A slugged local collection with no server counterpart is dropped from the list and
        // deleted from the database.
        if (!isFound) {
            iterator.remove();
        }

        if (!isFound) {
            databaseManager.deleteCollection(collection);
        }
    }

    private void addServerCollection(MediaCollection collection) {
        final CollectionInfo serverPlaylist = networkManager.addCollection(collection);
        if (serverPlaylist != null) {
            // Appended to the server list so the later loops see the newly created collection.
            collectionInfoList.add(serverPlaylist);
            collection.updateInfo(serverPlaylist);
        }
    }

    private void mergeMediaCollectionsWithInfo() {
        for (CollectionInfo collectionInfo : collectionInfoList) {
            for (MediaCollection mediaCollection : mediaCollectionsList) {
                // local collections that could not be added on the server still have no slug
                if (collectionInfo.getSlug().equals(mediaCollection.getSlug())) {
                    mediaCollection.updateInfo(collectionInfo);
                    databaseManager.updateCollectionInfo(mediaCollection.getId(), collectionInfo);
                    synchronizedCollections.add(mediaCollection);
                }
            }
        }
    }

    private void removeDeletedSlugs() {
        final List<String> deletedCollectionSlugs = databaseManager.getDeletedSlugs();
        for (String slug : deletedCollectionSlugs) {
            boolean success = false;
            try {
                success = networkManager.deleteCollection(slug);
            } catch (IOException e) {
                L.e(e);
            }

            // A failed or refused delete keeps the slug recorded, so it is tried again on the next
            // pass.
            if (success) {
                databaseManager.deleteDeletedUserCollection(slug);
            }
        }
    }

    /**
     * @return Returns map with the collection id's as the keys
     * and the number of ADD items minus the number of other items in the collection
     */
    private SparseIntArray syncNotSynchronizedItems() {
        final SparseIntArray array = new SparseIntArray();
        final List<NotSynchronizedCollectionItem> notSyncItems = databaseManager.getNotSynchronizedItems();
        for (NotSynchronizedCollectionItem notSyncItem : notSyncItems) {
            // REORDER and any other status reach default: no network call is made, yet they still
            // count as -1 below.
            switch (notSyncItem.getStatus()) {
                case ADD:
                    if (networkManager.addCollectionContent(notSyncItem.getCollectionSlug(),
                            notSyncItem.getItemSlug())) {
                        databaseManager.deleteNotSynchronizedCollectionItem(notSyncItem);
                    }
                    break;
                case DELETE:
                    try {
                        if (networkManager.removeCollectionContent(notSyncItem.getCollectionSlug(),
                                notSyncItem.getItemSlug())) {
                            databaseManager.deleteNotSynchronizedCollectionItem(notSyncItem);
                        }
                    } catch (IOException e) {
                        L.e(e);
                    }
                    break;
                default:
                    break;
            }
            final int id = notSyncItem.getCollectionId();
            // Example: collection 7 with entries ADD, ADD, DELETE ends at 1 + 1 - 1 = 1. The count
            // does not depend on whether the network calls succeeded.
            if (array.indexOfKey(id) >= 0) {
                final int prev = array.get(id);
                final NotSynchronizedStatus s = notSyncItem.getStatus();
                array.put(id, prev + ((s == NotSynchronizedStatus.ADD) ? 1 : -1));
            } else {
                array.put(id, (notSyncItem.getStatus() == NotSynchronizedStatus.ADD) ? 1 : -1);
            }
        }

        return array;
    }

}
