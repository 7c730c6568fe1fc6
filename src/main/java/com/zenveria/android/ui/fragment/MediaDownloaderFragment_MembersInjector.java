/*
 * Fills the four injectable fields of a MediaDownloaderFragment from Dagger providers. The
 * constructor, or the create factory, only stores the providers. Each injectMembers call pulls one
 * value from every provider and writes it into the fragment. The static inject methods let a
 * single field be set on its own.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaDownloaderFragment_MembersInjector implements MembersInjector<MediaDownloaderFragment> {
    private final Provider<IZenveria> appProvider;
    private final Provider<BaseMediaManager> mediaManagerProvider;
    private final Provider<DrawableManager> drawableManagerProvider;
    private final Provider<IDatabaseManager> databaseManagerProvider;

    public MediaDownloaderFragment_MembersInjector(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<DrawableManager> drawableManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
        this.appProvider = appProvider;
        this.mediaManagerProvider = mediaManagerProvider;
        this.drawableManagerProvider = drawableManagerProvider;
        this.databaseManagerProvider = databaseManagerProvider;
    }

    /**
     * Static factory that forwards its arguments unchanged to the constructor; nothing is resolved
     * until injectMembers runs.
     */
    public static MembersInjector<MediaDownloaderFragment> create(Provider<IZenveria> appProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<DrawableManager> drawableManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
        return new MediaDownloaderFragment_MembersInjector(appProvider, mediaManagerProvider, drawableManagerProvider, databaseManagerProvider);
    }

    @Override
    public void injectMembers(MediaDownloaderFragment instance) {
        // The app field is set through ZenveriaFragment's injector, which only compiles because
        // MediaDownloaderFragment is a ZenveriaFragment, so that field lives in the base class
        // rather than here.
        ZenveriaFragment_MembersInjector.injectApp(instance, appProvider.get());
        injectMediaManager(instance, mediaManagerProvider.get());
        injectDrawableManager(instance, drawableManagerProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
    }

    /**
     * Each static inject method writes straight to a field of the fragment with no null check.
     * Those fields must stay visible to this package for this class to compile.
     */
    public static void injectMediaManager(MediaDownloaderFragment instance, BaseMediaManager mediaManager) {
        instance.mediaManager = mediaManager;
    }

    public static void injectDrawableManager(MediaDownloaderFragment instance, DrawableManager drawableManager) {
        instance.drawableManager = drawableManager;
    }

    public static void injectDatabaseManager(MediaDownloaderFragment instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }
}
