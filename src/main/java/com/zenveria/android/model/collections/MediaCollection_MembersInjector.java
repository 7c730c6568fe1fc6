/*
 * Sets MediaCollection's mediaManager field from a Dagger provider; it writes the field directly,
 * so the field must stay visible within the package.
 */
package com.zenveria.android.model.collections;

import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaCollection_MembersInjector implements MembersInjector<MediaCollection> {
    private final Provider<BaseMediaManager> mediaManagerProvider;

    public MediaCollection_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider) {
        this.mediaManagerProvider = mediaManagerProvider;
    }

    public static MembersInjector<MediaCollection> create(Provider<BaseMediaManager> mediaManagerProvider) {
        return new MediaCollection_MembersInjector(mediaManagerProvider);
    }

    @Override
    public void injectMembers(MediaCollection instance) {
        // Asks the provider for a value on each call.
        injectMediaManager(instance, mediaManagerProvider.get());
    }

    /**
     * Also lets callers set the field without a provider.
     */
    public static void injectMediaManager(MediaCollection instance, BaseMediaManager mediaManager) {
        instance.mediaManager = mediaManager;
    }
}
