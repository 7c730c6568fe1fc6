/*
 * Fills the four injected fields of ContentSourcesHandler from Dagger providers. injectMembers
 * asks each provider for a value in turn: app, settings manager, database manager, network
 * manager. Whether repeated calls share instances depends on how each provider is scoped. The
 * static inject methods assign the fields directly, which works because those fields are
 * non-private and in the same package.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentSourcesHandler_MembersInjector implements MembersInjector<ContentSourcesHandler> {
  /**
   * Only the provider is stored here, so no value is resolved until injectMembers runs.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public ContentSourcesHandler_MembersInjector(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * This factory is equivalent to calling the constructor with the same four providers.
   */
  public static MembersInjector<ContentSourcesHandler> create(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new ContentSourcesHandler_MembersInjector(
        appProvider, settingsManagerProvider, databaseManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(ContentSourcesHandler instance) {
    // Each get() happens at injection time, so every handler instance receives whatever the
    // providers return at that moment.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * These static setters let a single field be assigned without building a full injector.
   */
  public static void injectApp(ContentSourcesHandler instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(ContentSourcesHandler instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(ContentSourcesHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(ContentSourcesHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
