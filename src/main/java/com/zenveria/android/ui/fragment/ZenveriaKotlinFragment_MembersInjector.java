/*
 * Fills ten injectable fields of a ZenveriaKotlinFragment from matching Dagger providers.
 * Providers are captured at construction and resolved only inside injectMembers. That method pulls
 * one value per provider and assigns each through a static inject method in a fixed order. The
 * static methods are public, so other code can set one field at a time. The injector holds no
 * state beyond the provider references.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.rest.ZenveriaApiHelper;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaKotlinFragment_MembersInjector implements MembersInjector<ZenveriaKotlinFragment> {
    /**
     * Each field holds a provider, not a value, so every dependency is fetched again on each
     * injectMembers call. Whether the same instance comes back depends on how the binding is
     * scoped.
     */
    private final Provider<IZenveria> appProvider;
    private final Provider<INetworkManager> networkManagerProvider;
    private final Provider<ZenveriaApiHelper> zenveriaApiProvider;
    private final Provider<BaseContentSourceManager> contentSourceManagerProvider;
    private final Provider<ChannelsManager> channelsManagerProvider;
    private final Provider<IDatabaseManager> databaseManagerProvider;
    private final Provider<BaseMediaManager> mediaManagerProvider;
    private final Provider<MediaUtils> mediaUtilsProvider;
    private final Provider<DrawableManager> drawableManagerProvider;
    private final Provider<ISettingsManager> settingsManagerProvider;

    /**
     * Only stores the ten providers in parameter order. Every parameter has a distinct type, so
     * swapping two arguments would fail to compile.
     */
    public ZenveriaKotlinFragment_MembersInjector(Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<ZenveriaApiHelper> zenveriaApiProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<DrawableManager> drawableManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
        this.appProvider = appProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.zenveriaApiProvider = zenveriaApiProvider;
        this.contentSourceManagerProvider = contentSourceManagerProvider;
        this.channelsManagerProvider = channelsManagerProvider;
        this.databaseManagerProvider = databaseManagerProvider;
        this.mediaManagerProvider = mediaManagerProvider;
        this.mediaUtilsProvider = mediaUtilsProvider;
        this.drawableManagerProvider = drawableManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
    }

    /**
     * Static factory that forwards its arguments unchanged to the constructor.
     */
    public static MembersInjector<ZenveriaKotlinFragment> create(Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<ZenveriaApiHelper> zenveriaApiProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<DrawableManager> drawableManagerProvider, Provider<ISettingsManager> settingsManagerProvider) {
        return new ZenveriaKotlinFragment_MembersInjector(appProvider, networkManagerProvider, zenveriaApiProvider, contentSourceManagerProvider, channelsManagerProvider, databaseManagerProvider, mediaManagerProvider, mediaUtilsProvider, drawableManagerProvider, settingsManagerProvider);
    }

    @Override
    public void injectMembers(ZenveriaKotlinFragment instance) {
        // None of the inject methods reads another field of the fragment, so this order carries no
        // dependency between assignments. Reordering these calls changes only the order in which
        // providers are queried.
        injectApp(instance, appProvider.get());
        injectNetworkManager(instance, networkManagerProvider.get());
        injectZenveriaApi(instance, zenveriaApiProvider.get());
        injectContentSourceManager(instance, contentSourceManagerProvider.get());
        injectChannelsManager(instance, channelsManagerProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
        injectMediaManager(instance, mediaManagerProvider.get());
        injectMediaUtils(instance, mediaUtilsProvider.get());
        injectDrawableManager(instance, drawableManagerProvider.get());
        injectSettingsManager(instance, settingsManagerProvider.get());
    }

    public static void injectApp(ZenveriaKotlinFragment instance, IZenveria app) {
        // Writes app directly on the Kotlin fragment instead of going through another injector's
        // method, so the field must be visible from this package.
        instance.app = app;
    }

    public static void injectNetworkManager(ZenveriaKotlinFragment instance, INetworkManager networkManager) {
        // Like every static inject method here, this is a bare assignment with no null check.
        instance.networkManager = networkManager;
    }

    public static void injectZenveriaApi(ZenveriaKotlinFragment instance, ZenveriaApiHelper zenveriaApi) {
        instance.zenveriaApi = zenveriaApi;
    }

    public static void injectContentSourceManager(ZenveriaKotlinFragment instance, BaseContentSourceManager contentSourceManager) {
        instance.contentSourceManager = contentSourceManager;
    }

    public static void injectChannelsManager(ZenveriaKotlinFragment instance, ChannelsManager channelsManager) {
        instance.channelsManager = channelsManager;
    }

    public static void injectDatabaseManager(ZenveriaKotlinFragment instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }

    public static void injectMediaManager(ZenveriaKotlinFragment instance, BaseMediaManager mediaManager) {
        instance.mediaManager = mediaManager;
    }

    public static void injectMediaUtils(ZenveriaKotlinFragment instance, MediaUtils mediaUtils) {
        instance.mediaUtils = mediaUtils;
    }

    public static void injectDrawableManager(ZenveriaKotlinFragment instance, DrawableManager drawableManager) {
        instance.drawableManager = drawableManager;
    }

    public static void injectSettingsManager(ZenveriaKotlinFragment instance, ISettingsManager settingsManager) {
        // Last assignment made by injectMembers; once it returns, each of the ten injectable
        // fields holds a value taken from its provider.
        instance.settingsManager = settingsManager;
    }
}
