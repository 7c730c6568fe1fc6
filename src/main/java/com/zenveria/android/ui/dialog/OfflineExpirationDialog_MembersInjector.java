/*
 * Fills the two injected fields of OfflineExpirationDialog from Dagger providers. injectMembers
 * takes one value from each provider on every call, database manager first, and passes them to the
 * static setters. The setters write the package-visible fields directly and can also be called
 * alone to set a single field.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OfflineExpirationDialog_MembersInjector implements MembersInjector<OfflineExpirationDialog> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<IZenveria> appProvider;

  public OfflineExpirationDialog_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider,
      Provider<IZenveria> appProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<OfflineExpirationDialog> create(
      Provider<IDatabaseManager> databaseManagerProvider, Provider<IZenveria> appProvider) {
    return new OfflineExpirationDialog_MembersInjector(databaseManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(OfflineExpirationDialog instance) {
    // Each provider is queried on every call, so whether instances are shared between dialogs
    // depends on how the provider is scoped.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectDatabaseManager(OfflineExpirationDialog instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectApp(OfflineExpirationDialog instance, IZenveria app) {
    instance.app = app;
  }
}
