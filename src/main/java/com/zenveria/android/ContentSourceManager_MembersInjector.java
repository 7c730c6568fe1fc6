/*
 * Dagger members injector that fills a ContentSourceManager's app, database, settings and network
 * fields from four providers held since construction. injectMembers calls each provider's get()
 * once per call. It sets app through BaseContentSourceManager's injector before the three fields
 * declared on the subclass. The static inject methods assign one given value without touching any
 * provider. Whether get() returns a shared or a fresh object depends on how each binding is
 * scoped.
 */
package com.zenveria.android;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentSourceManager_MembersInjector implements MembersInjector<ContentSourceManager> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public ContentSourceManager_MembersInjector(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Static factory with the same effect as the constructor; no instance is cached.
   */
  public static MembersInjector<ContentSourceManager> create(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new ContentSourceManager_MembersInjector(
        appProvider, databaseManagerProvider, settingsManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(ContentSourceManager instance) {
    // The app field belongs to the superclass, so that class's injector assigns it.
    BaseContentSourceManager_MembersInjector.injectApp(instance, appProvider.get());
    instance.databaseManager = databaseManagerProvider.get();
    instance.settingsManager = settingsManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
  }

  public static void injectDatabaseManager(
      ContentSourceManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(
      ContentSourceManager instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectNetworkManager(
      ContentSourceManager instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
