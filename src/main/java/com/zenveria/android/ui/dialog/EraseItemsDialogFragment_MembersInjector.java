/*
 * Fills the two injected fields of an EraseItemsDialogFragment, databaseManager and app, from
 * their providers, fetching each one once per injectMembers call. The static inject methods assign
 * the package-visible fields directly and can also be used on their own.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EraseItemsDialogFragment_MembersInjector
    implements MembersInjector<EraseItemsDialogFragment> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<IZenveria> appProvider;

  /**
   * Only stores the providers; nothing is fetched here.
   */
  public EraseItemsDialogFragment_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<IZenveria> appProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.appProvider = appProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor.
   */
  public static MembersInjector<EraseItemsDialogFragment> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<IZenveria> appProvider) {
    return new EraseItemsDialogFragment_MembersInjector(databaseManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(EraseItemsDialogFragment instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectDatabaseManager(EraseItemsDialogFragment instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectApp(EraseItemsDialogFragment instance, IZenveria app) {
    instance.app = app;
  }
}
