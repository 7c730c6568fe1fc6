/*
 * Fills the app, database-manager and network-manager fields of an InfoRequestProcessor from
 * Dagger providers. The constructor or create stores one provider per dependency, and
 * injectMembers then takes a value from each provider and passes it to the matching static setter,
 * which writes it into the instance.
 */
package com.zenveria.android.interactives;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InfoRequestProcessor_MembersInjector implements MembersInjector<InfoRequestProcessor> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public InfoRequestProcessor_MembersInjector(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Does the same as the constructor.
   */
  public static MembersInjector<InfoRequestProcessor> create(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new InfoRequestProcessor_MembersInjector(appProvider, databaseManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(InfoRequestProcessor instance) {
    // Each injection calls get() on every provider again, so whether processors share these
    // objects depends on each provider's scoping.
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * These static setters assign one field without a provider, so that field must be reachable from
   * this package.
   */
  public static void injectApp(InfoRequestProcessor instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(InfoRequestProcessor instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(InfoRequestProcessor instance,
      INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
