/*
 * Dagger member injector for the abstract NetworkHandler. Its field setter is static, and the
 * MfaHandler and NotesHandler injectors call it to set the inherited databaseManager.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkHandler_MembersInjector implements MembersInjector<NetworkHandler> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public NetworkHandler_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<NetworkHandler> create(
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new NetworkHandler_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(NetworkHandler instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Accepts any NetworkHandler subclass instance and writes the package-private field declared on
   * NetworkHandler.
   */
  public static void injectDatabaseManager(
      NetworkHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
