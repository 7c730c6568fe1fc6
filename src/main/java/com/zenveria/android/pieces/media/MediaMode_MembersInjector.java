/*
 * Fills the two manager fields of a MediaMode from providers. The constructor or create keeps the
 * providers, and each injectMembers call asks both for a value and stores it. The static inject
 * methods set one field each without a provider, so they can be called on their own; they assign
 * the fields directly, so those fields must stay visible to this package.
 */
package com.zenveria.android.pieces.media;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaMode_MembersInjector implements MembersInjector<MediaMode> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public MediaMode_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<MediaMode> create(Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new MediaMode_MembersInjector(databaseManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(MediaMode instance) {
    // The database manager is set before the network manager. Each call asks both providers again,
    // so whether a second call yields the same objects is up to the providers.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectDatabaseManager(MediaMode instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(MediaMode instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
