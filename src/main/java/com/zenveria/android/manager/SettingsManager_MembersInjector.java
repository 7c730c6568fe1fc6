/*
 * Sets the two injected fields of a SettingsManager from providers. The constructor or create
 * keeps one provider for IDatabaseManager and one for IZenveria, and injectMembers takes one value
 * from each and assigns it. The static inject methods write the package-visible fields directly,
 * so this class must stay in the same package as SettingsManager.
 */
package com.zenveria.android.manager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsManager_MembersInjector
    implements MembersInjector<SettingsManager> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<IZenveria> appProvider;

  public SettingsManager_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider, Provider<IZenveria> appProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SettingsManager> create(
      Provider<IDatabaseManager> databaseManagerProvider, Provider<IZenveria> appProvider) {
    return new SettingsManager_MembersInjector(databaseManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(SettingsManager instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectDatabaseManager(SettingsManager instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectApp(SettingsManager instance, IZenveria app) {
    instance.app = app;
  }
}
