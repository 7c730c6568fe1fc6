/*
 * Dagger member injector for NotesHandler. It sets the inherited database manager and the
 * handler's own settings manager from two providers.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotesHandler_MembersInjector implements MembersInjector<NotesHandler> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;

  public NotesHandler_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<NotesHandler> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new NotesHandler_MembersInjector(databaseManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(NotesHandler instance) {
    // databaseManager lives on NetworkHandler, so its static injector is reused instead of
    // duplicating the assignment here.
    NetworkHandler_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  /**
   * Writes the package-private field directly, so this class must stay in the handler package.
   */
  public static void injectSettingsManager(
      NotesHandler instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
