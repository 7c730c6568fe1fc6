/*
 * Assigns the settings manager and database manager of a ClearDownloaderEventLogHandler from two
 * Dagger providers. create and the constructor only store the providers. injectMembers takes one
 * value from each at call time and passes it to the matching static setter, settings manager
 * first.
 */
package com.zenveria.android.logger;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ClearDownloaderEventLogHandler_MembersInjector
    implements MembersInjector<ClearDownloaderEventLogHandler> {
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public ClearDownloaderEventLogHandler_MembersInjector(
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<ClearDownloaderEventLogHandler> create(
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new ClearDownloaderEventLogHandler_MembersInjector(
        settingsManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(ClearDownloaderEventLogHandler instance) {
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectSettingsManager(
      ClearDownloaderEventLogHandler instance, ISettingsManager settingsManager) {
    // A direct field write; being transient has no effect on this assignment, and a null from the
    // provider is stored unchanged.
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(
      ClearDownloaderEventLogHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
