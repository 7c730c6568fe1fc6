/*
 * Refreshes cached collection data in the background. When the app is online, one task on the
 * shared network executor walks three groups in turn: the user's own collections, the collections
 * shared with the user, and the collections the user shares out. For each collection it asks the
 * matching provider to load its items or shares. The returned values are discarded, so the refresh
 * works only through whatever the providers do when called.
 */
package com.zenveria.android.network.collections.sync;

import android.os.Process;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;
import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;

import javax.inject.Inject;

public class CollectionsUpdater {

    private final static Logger L = Logger.getLogger(CollectionsUpdater.class);
    /**
     * Filled by the constructor's injection call and used only for the offline check.
     */
    @Inject
    transient IZenveria app;

    /**
     * Singleton providers taken when the field initializers run, which happens before the
     * constructor body injects app.
     */
    private final UserCollectionsProvider userCollectionsProvider = UserCollectionsProvider.getInstance();
    private final SharedInCollectionsProvider sharedInCollectionsProvider = SharedInCollectionsProvider.getInstance();
    private final SharedOutCollectionsProvider sharedOutCollectionsProvider = SharedOutCollectionsProvider.getInstance();

    public CollectionsUpdater() {
        Zenveria.getComponent().inject(this);
    }

    public void runFullUpdate() {
        if (app.isOffline()) {
            return;
        }

        Zenveria.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Lowers this worker thread's priority so the refresh yields to foreground work.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Each stage has its own catch, so a failure in one, such as an error thrown by a
                // provider, still lets the later stages run.
                try {
                    updateUserCollections();
                } catch (Throwable e) {
                    L.e(e);
                }
                try {
                    updateSharedInCollections();
                } catch (Throwable e) {
                    L.e(e);
                }
                try {
                    updateSharedOutCollections();
                } catch (Throwable e) {
                    L.e(e);
                }
            }
        });
    }

    private void updateUserCollections() {
        for (final MediaCollection collection : userCollectionsProvider.getCollections()) {
            userCollectionsProvider.getCollectionItems(collection);
        }
    }

    private void updateSharedInCollections() {
        for (final MediaCollection sharedCollection : sharedInCollectionsProvider.getCollections()) {
            sharedInCollectionsProvider.getCollectionItems(sharedCollection);
        }
    }

    private void updateSharedOutCollections() {
        for (final MediaCollection collection : sharedOutCollectionsProvider.getCollections()) {
            // Outgoing shares are looked up by the collection's slug rather than by the collection
            // object.
            sharedOutCollectionsProvider.getShares(collection.getSlug());
        }
    }

}
