/*
 * Fills DataModel's databaseManager field from a provider. injectMembers takes one value from the
 * provider per call and assigns it directly. The static helper lets the assignment be done without
 * an instance of this injector.
 */
package com.zenveria.android.database;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataModel_MembersInjector implements MembersInjector<DataModel> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public DataModel_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DataModel> create(
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new DataModel_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(DataModel instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(
      DataModel instance, IDatabaseManager databaseManager) {
    // Direct field access works because the field is package-private and this class shares
    // DataModel's package.
    instance.databaseManager = databaseManager;
  }
}
