/*
 * Supplies the Dagger bindings for the app's managers. Each @Provides method returns one object
 * for an interface or class, and @Singleton makes the component keep the first result and hand it
 * to every later injection. No method takes parameters, so the bindings have no dependencies on
 * each other and can be built in any order.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.ContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.DatabaseManager;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.MediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.manager.SettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class ZenveriaModule {

    @Provides
    @Singleton
    public IZenveria provideZenveria() {
        // This object is not constructed here: it comes from Zenveria's static accessor, and the
        // scope then caches whatever that first call returned.
        return Zenveria.getInstance();
    }

    @Provides
    @Singleton
    public IDatabaseManager provideDatabaseManager() {
        // Callers depend on the interface, so swapping the implementation changes only this line.
        return new DatabaseManager();
    }

    @Provides
    @Singleton
    public BaseContentSourceManager provideContentSourceManager() {
        return new ContentSourceManager();
    }

    @Provides
    @Singleton
    public ISettingsManager provideSettingsManager() {
        return new SettingsManager();
    }

    @Provides
    @Singleton
    public INetworkManager provideNetworkManager() {
        return new NetworkManager();
    }

    @Provides
    @Singleton
    public SecretManager provideSecretManager() {
        return new SecretManager();
    }

    @Provides
    @Singleton
    public BaseMediaManager provideMediaManager() {
        return new MediaManager();
    }

    @Provides
    @Singleton
    public ChannelsManager provideChannelManager() {
        // Bound as its own concrete type, so injection sites must ask for ChannelsManager itself.
        return new ChannelsManager();
    }

    @Provides
    @Singleton
    public DrawableManager provideDrawableManager() {
        return new DrawableManager();
    }

    @Provides
    @Singleton
    public MetricsProvider provideMetricsProvider() {
        return new MetricsProvider();
    }
}
