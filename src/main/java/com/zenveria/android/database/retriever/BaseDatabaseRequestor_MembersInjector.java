/*
 * Dagger members injector that fills the two @Inject fields of BaseDatabaseRequestor from the
 * providers it was built with. The static inject methods assign the fields directly, which works
 * because this class shares their package. The base class reads databaseManager right after
 * calling the component's inject, so these assignments must happen before that read.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDatabaseRequestor_MembersInjector implements MembersInjector<BaseDatabaseRequestor> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  public BaseDatabaseRequestor_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<BaseDatabaseRequestor> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new BaseDatabaseRequestor_MembersInjector(
        databaseManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(BaseDatabaseRequestor instance) {
    // Each call asks its provider for an instance, so the provider's scope decides whether a
    // shared object is returned. The database manager is set first, then the settings manager.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectDatabaseManager(BaseDatabaseRequestor instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(BaseDatabaseRequestor instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
