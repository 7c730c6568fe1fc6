/*
 * Supplies the three collections providers (user, shared-in and shared-out) to the dependency
 * graph. Each method returns that class's own getInstance result and is marked singleton, so a
 * component keeps the first value it receives.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;
import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class CollectionsModule {

    @Provides
    @Singleton
    public UserCollectionsProvider provideUserCollectionsProvider() {
        // Delegates to the class's static accessor instead of constructing a new instance.
        return UserCollectionsProvider.getInstance();
    }

    @Provides
    @Singleton
    public SharedInCollectionsProvider provideSharedInCollectionsProvider() {
        return SharedInCollectionsProvider.getInstance();
    }

    @Provides
    @Singleton
    public SharedOutCollectionsProvider provideSharedOutCollectionsProvider() {
        return SharedOutCollectionsProvider.getInstance();
    }
}
