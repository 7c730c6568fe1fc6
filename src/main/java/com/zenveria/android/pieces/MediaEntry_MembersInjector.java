/*
 * Dagger members injector for MediaEntry. It fills the three package-private transient dependency
 * fields from providers, and MediaEntry's constructor triggers it through the application
 * component.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaEntry_MembersInjector implements MembersInjector<MediaEntry> {

    private final Provider<IZenveria> appProvider;

    private final Provider<IDatabaseManager> databaseManagerProvider;

    private final Provider<MediaUtils> mediaUtilsProvider;

    public MediaEntry_MembersInjector(Provider<IZenveria> appProvider,
            Provider<IDatabaseManager> databaseManagerProvider,
            Provider<MediaUtils> mediaUtilsProvider) {
        this.appProvider = appProvider;
        this.databaseManagerProvider = databaseManagerProvider;
        this.mediaUtilsProvider = mediaUtilsProvider;
    }

    public static MembersInjector<MediaEntry> create(Provider<IZenveria> appProvider,
            Provider<IDatabaseManager> databaseManagerProvider,
            Provider<MediaUtils> mediaUtilsProvider) {
        return new MediaEntry_MembersInjector(appProvider, databaseManagerProvider,
                mediaUtilsProvider);
    }

    /**
     * Takes a value from each provider on every call, in the order app, databaseManager,
     * mediaUtils.
     */
    @Override
    public void injectMembers(MediaEntry instance) {
        injectApp(instance, appProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
        injectMediaUtils(instance, mediaUtilsProvider.get());
    }

    /**
     * The static injectors let a single field be set without the providers, for example on an
     * instance whose transient fields are null.
     */
    public static void injectApp(MediaEntry instance, IZenveria app) {
        instance.app = app;
    }

    public static void injectDatabaseManager(MediaEntry instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }

    public static void injectMediaUtils(MediaEntry instance, MediaUtils mediaUtils) {
        instance.mediaUtils = mediaUtils;
    }
}
