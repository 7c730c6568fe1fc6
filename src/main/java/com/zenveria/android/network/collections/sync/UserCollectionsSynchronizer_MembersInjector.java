/*
 * Fills UserCollectionsSynchronizer's network and database managers. injectMembers draws one value
 * from each provider per call and passes them to the two static setters. The fields are
 * package-private rather than private so these setters in the same package can assign them
 * directly.
 */
package com.zenveria.android.network.collections.sync;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserCollectionsSynchronizer_MembersInjector implements MembersInjector<UserCollectionsSynchronizer> {
  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  public UserCollectionsSynchronizer_MembersInjector(Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  /**
   * Only wraps the two providers; no values are drawn from them until injectMembers runs.
   */
  public static MembersInjector<UserCollectionsSynchronizer> create(Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    return new UserCollectionsSynchronizer_MembersInjector(networkManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(UserCollectionsSynchronizer instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectNetworkManager(UserCollectionsSynchronizer instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  /**
   * Either setter can be called alone when only one manager has to be replaced.
   */
  public static void injectDatabaseManager(UserCollectionsSynchronizer instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
