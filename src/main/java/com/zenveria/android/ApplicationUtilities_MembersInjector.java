/*
 * Fills the database manager and network manager fields of ApplicationUtilities from two Dagger
 * providers. injectMembers asks each provider once per call, so how long a value lives depends on
 * the binding. The static methods set one field each and let a caller inject a field without a
 * provider.
 */
package com.zenveria.android;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationUtilities_MembersInjector implements MembersInjector<ApplicationUtilities> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public ApplicationUtilities_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<ApplicationUtilities> create(Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new ApplicationUtilities_MembersInjector(databaseManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(ApplicationUtilities instance) {
    // The database manager is set first. If its provider throws, the network manager field is left
    // unset.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectDatabaseManager(ApplicationUtilities instance, IDatabaseManager databaseManager) {
    // Needs package access because the field is package-private and not a bean property.
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(ApplicationUtilities instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
