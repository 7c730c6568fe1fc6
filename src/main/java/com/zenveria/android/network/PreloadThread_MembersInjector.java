/*
 * Fills the three @Inject fields of a PreloadThread from Dagger providers. injectMembers takes one
 * value from each provider and assigns app, databaseManager and mediaManager in that order through
 * the static inject methods, which can also set a single field on their own.
 */
package com.zenveria.android.network;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreloadThread_MembersInjector implements MembersInjector<PreloadThread> {
  private final Provider<IZenveria> appProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;

  public PreloadThread_MembersInjector(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<PreloadThread> create(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    return new PreloadThread_MembersInjector(appProvider, databaseManagerProvider, mediaManagerProvider);
  }

  @Override
  public void injectMembers(PreloadThread instance) {
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  /**
   * Writes the package-private field directly, which is why this class must sit in the same
   * package as PreloadThread.
   */
  public static void injectApp(PreloadThread instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(PreloadThread instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(PreloadThread instance,
      BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
