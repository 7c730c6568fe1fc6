/*
 * Sets the four injected fields of NotificationSubscribedChannelsActivity from providers, one
 * provider per field. injectMembers calls get once on each provider and passes the result to a
 * static helper that assigns the matching field. The helpers can also be called alone to set a
 * single field.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSubscribedChannelsActivity_MembersInjector implements MembersInjector<NotificationSubscribedChannelsActivity> {

    private final Provider<IZenveria> appProvider;
    private final Provider<INetworkManager> networkManagerProvider;
    private final Provider<ISettingsManager> settingsManagerProvider;
    private final Provider<IDatabaseManager> databaseManagerProvider;

    /**
     * The constructor and create take the providers in the same order: app, network, settings,
     * database.
     */
    public NotificationSubscribedChannelsActivity_MembersInjector(Provider<IZenveria> appProvider,
                                                                  Provider<INetworkManager> networkManagerProvider,
                                                                  Provider<ISettingsManager> settingsManagerProvider,
                                                                  Provider<IDatabaseManager> databaseManagerProvider) {
        this.appProvider = appProvider;
        this.networkManagerProvider = networkManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.databaseManagerProvider = databaseManagerProvider;
    }

    public static MembersInjector<NotificationSubscribedChannelsActivity> create(Provider<IZenveria> appProvider,
                                                                                 Provider<INetworkManager> networkManagerProvider,
                                                                                 Provider<ISettingsManager> settingsManagerProvider,
                                                                                 Provider<IDatabaseManager> databaseManagerProvider) {
        return new NotificationSubscribedChannelsActivity_MembersInjector(appProvider,
                networkManagerProvider,
                settingsManagerProvider,
                databaseManagerProvider);
    }

    @Override
    public void injectMembers(NotificationSubscribedChannelsActivity instance) {
        // Each call writes only its own field, so the order of these four assignments has no
        // effect on the others.
        injectApp(instance, appProvider.get());
        injectNetworkManager(instance, networkManagerProvider.get());
        injectSettingsManager(instance, settingsManagerProvider.get());
        injectDatabaseManager(instance, databaseManagerProvider.get());
    }

    /**
     * Writes the package-visible field directly, which works because this class shares the
     * activity's package.
     */
    public static void injectApp(NotificationSubscribedChannelsActivity instance, IZenveria app) {
        instance.app = app;
    }

    public static void injectNetworkManager(NotificationSubscribedChannelsActivity instance, INetworkManager networkManager) {
        instance.networkManager = networkManager;
    }

    public static void injectSettingsManager(NotificationSubscribedChannelsActivity instance, ISettingsManager settingsManager) {
        instance.settingsManager = settingsManager;
    }

    public static void injectDatabaseManager(NotificationSubscribedChannelsActivity instance, IDatabaseManager databaseManager) {
        instance.databaseManager = databaseManager;
    }
}
