/*
 * Fills the two injected fields of a BaseMediaManager through the Dagger MembersInjector contract.
 * The providers are kept from construction, and each injectMembers call takes one value from each
 * provider and writes it into the instance, app first and then databaseManager.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMediaManager_MembersInjector implements MembersInjector<BaseMediaManager> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  public BaseMediaManager_MembersInjector(
      Provider<IZenveria> appProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<BaseMediaManager> create(
      Provider<IZenveria> appProvider, Provider<IDatabaseManager> databaseManagerProvider) {
    return new BaseMediaManager_MembersInjector(appProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(BaseMediaManager instance) {
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Assigns the package-private app field directly, which works because this class is in the same
   * package as BaseMediaManager.
   */
  public static void injectApp(BaseMediaManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(
      BaseMediaManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
