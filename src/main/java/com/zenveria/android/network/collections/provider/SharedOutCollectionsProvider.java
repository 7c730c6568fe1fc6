/*
 * Manages the collections the current user has shared with others, and the shares on each, keeping
 * the database in step with the server. A single synchronized instance is used; its constructor
 * injects its own app field, while networkManager and databaseManager come from ZenveriaProvider.
 * Share reads go to the server when online and are saved to the database. Writes are refused
 * offline and are stored locally only after the server reports success, so this class never stores
 * a share the server rejected.
 */
package com.zenveria.android.network.collections.provider;

import android.util.Pair;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.AccessType;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.network.provider.ZenveriaProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Provider for collections shared with other users
 */
public class SharedOutCollectionsProvider extends ZenveriaProvider {
    private static final SharedOutCollectionsProvider instance = new SharedOutCollectionsProvider();

    private SharedOutCollectionsProvider() {
        Zenveria.getComponent().inject(this);
    }

    @Inject IZenveria app;


    public static SharedOutCollectionsProvider getInstance() {
        return instance;
    }


    public synchronized List<MediaCollection> getCollections() {
        // Database only; no network sync happens here. The list is sorted in place before it is
        // returned.
        List<MediaCollection> collections = databaseManager.getSharedOutCollections();
        Collections.sort(collections);
        return collections;
    }


    public synchronized List<CollectionShare> getShares(String collectionSlug) {
        if (app.isOffline()) {
            return databaseManager.getShares(collectionSlug);
        }

        // Online, a null server result is returned as is and the stored shares are left untouched.
        List<CollectionShare> shares = networkManager.getCollectionShares(collectionSlug);
        if (shares != null) {
            databaseManager.saveCollectionShares(collectionSlug, shares);
        }
        // TODO: check, what should we return if shares == null
        return shares;
    }


    public synchronized Pair<String, Boolean> updateCollectionShare(String collectionSlug, String email, String shareSlug, long timeExpire, String message,
                                                                    AccessType access, Collection<SharePermission> permissions, String emailMessage) {
        if (app.isOffline()) {
            // Offline, the call returns an empty string with false and leaves both the server and
            // the database unchanged.
            return new Pair<>("", false);
        }

        Pair<String, Boolean> result = networkManager.updateCollectionShare(collectionSlug, email, shareSlug, timeExpire, message, access, permissions, emailMessage);
        if (result.second) {
            CollectionShare share = new CollectionShare(shareSlug, email, timeExpire, message, access);
            // Permissions are attached only for PERMISSIONS access; for other access types the
            // passed permissions are left out of the stored share.
            if (share.getAccessType() == AccessType.PERMISSIONS) {
                share.addPermissions(permissions);
            }
            databaseManager.saveCollectionShare(collectionSlug, share);
        }
        return result;
    }


    public synchronized boolean removeShare(String collectionSlug, String shareSlug) {
        if (app.isOffline()) {
            return false;
        }
        boolean result = networkManager.removeShare(collectionSlug, shareSlug);
        if (result) {
            databaseManager.deleteShare(collectionSlug, shareSlug);
        }
        return result;
    }
}
