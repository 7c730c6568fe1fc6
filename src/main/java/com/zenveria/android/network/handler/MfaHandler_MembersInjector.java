/*
 * Dagger member injector for MfaHandler. It keeps one provider per injected field, and
 * injectMembers asks each provider for a value and writes it into the handler.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MfaHandler_MembersInjector implements MembersInjector<MfaHandler> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;

  public MfaHandler_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<MfaHandler> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new MfaHandler_MembersInjector(databaseManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(MfaHandler instance) {
    // databaseManager is declared on NetworkHandler, so it is set through that class's static
    // injector rather than a method of this class.
    NetworkHandler_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  /**
   * Writes the package-private field directly, which only works because this class is in the same
   * package as MfaHandler.
   */
  public static void injectSettingsManager(MfaHandler instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
