/*
 * Fills MediaCollectionItemsSynchronizer's network and database managers. injectMembers draws one
 * value from each provider per call and passes them to the two static setters. The fields are
 * package-private rather than private so these setters in the same package can assign them
 * directly.
 */
package com.zenveria.android.network.collections.sync;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaCollectionItemsSynchronizer_MembersInjector implements MembersInjector<MediaCollectionItemsSynchronizer> {
  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  public MediaCollectionItemsSynchronizer_MembersInjector(Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<MediaCollectionItemsSynchronizer> create(Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    return new MediaCollectionItemsSynchronizer_MembersInjector(networkManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(MediaCollectionItemsSynchronizer instance) {
    // Providers are queried on each injection, so whether instances are shared depends on how they
    // are bound.
    injectNetworkManager(instance, networkManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectNetworkManager(MediaCollectionItemsSynchronizer instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  /**
   * Either setter can be called alone when only one manager has to be replaced.
   */
  public static void injectDatabaseManager(MediaCollectionItemsSynchronizer instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
