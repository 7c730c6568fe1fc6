/*
 * Sets the two @Inject fields of DownloaderItemsAdapter. The constructor and create only store the
 * providers. injectMembers takes one object from each provider and writes it through the static
 * helpers, which assign the package-private fields directly, so each call asks the providers
 * again.
 */
package com.zenveria.android.ui.adapter;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloaderItemsAdapter_MembersInjector implements MembersInjector<DownloaderItemsAdapter> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<DrawableManager> drawableManagerProvider;

  public DownloaderItemsAdapter_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider, Provider<DrawableManager> drawableManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<DownloaderItemsAdapter> create(Provider<IDatabaseManager> databaseManagerProvider, Provider<DrawableManager> drawableManagerProvider) {  
    return new DownloaderItemsAdapter_MembersInjector(databaseManagerProvider, drawableManagerProvider);
  }

  /**
   * The database manager is set before the drawable manager, and both fields are overwritten on
   * each call.
   */
  @Override
  public void injectMembers(DownloaderItemsAdapter instance) {  
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static void injectDatabaseManager(DownloaderItemsAdapter instance, IDatabaseManager databaseManager) {  
     instance.databaseManager = databaseManager;
  }

  public static void injectDrawableManager(DownloaderItemsAdapter instance, DrawableManager drawableManager) {  
     instance.drawableManager = drawableManager;
  }
}
