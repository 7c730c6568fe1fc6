/*
 * Dagger member injector for MmpmHandler. It fills the handler's two package-private fields, the
 * database manager and the network manager, from providers it holds from construction on.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MmpmHandler_MembersInjector implements MembersInjector<MmpmHandler> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<INetworkManager> networkManagerProvider;

  public MmpmHandler_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<MmpmHandler> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new MmpmHandler_MembersInjector(databaseManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(MmpmHandler instance) {
    // Both fields belong to MmpmHandler itself, because it extends DefaultHandler rather than
    // NetworkHandler, so no superclass injector is called here.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Each static setter assigns one field directly and can be called on its own for a given
   * instance.
   */
  public static void injectDatabaseManager(MmpmHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(MmpmHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
