/*
 * Fills the injectable fields of a SharedInMediaCollection from two providers. The media manager
 * field belongs to MediaCollection and is set through that class's injector; the database manager
 * field is declared on SharedInMediaCollection itself.
 */
package com.zenveria.android.model.collections;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharedInMediaCollection_MembersInjector implements MembersInjector<SharedInMediaCollection> {
    public SharedInMediaCollection_MembersInjector(Provider<BaseMediaManager> provider, Provider<IDatabaseManager> provider2) {
        this.mediaManagerProvider = provider;
        this.databaseManagerProvider = provider2;
    }

    private final Provider<BaseMediaManager> mediaManagerProvider;
    private final Provider<IDatabaseManager> databaseManagerProvider;

    public static MembersInjector<SharedInMediaCollection> create(Provider<BaseMediaManager> mediaManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
        return new SharedInMediaCollection_MembersInjector(mediaManagerProvider, databaseManagerProvider);
    }

    @Override
    public void injectMembers(SharedInMediaCollection instance) {
        // Calls get on each provider for every injection, setting the superclass field first. A
        // provider that builds new objects therefore hands each instance its own copy.
        MediaCollection_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
    }

    public static void injectDatabaseManager(SharedInMediaCollection instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }
}
