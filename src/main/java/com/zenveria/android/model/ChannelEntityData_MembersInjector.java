/*
 * Fills the databaseManager field of a ChannelEntityData from a provider. A new value is taken
 * from the provider on every injectMembers call. The static injectDatabaseManager lets a caller
 * set that field directly without a provider.
 */
package com.zenveria.android.model;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelEntityData_MembersInjector
    implements MembersInjector<ChannelEntityData> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public ChannelEntityData_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<ChannelEntityData> create(
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new ChannelEntityData_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(ChannelEntityData instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(
      ChannelEntityData instance, IDatabaseManager databaseManager) {
    // Direct field write; this works because the injector shares ChannelEntityData's package.
    instance.databaseManager = databaseManager;
  }
}
