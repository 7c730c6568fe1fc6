/*
 * Sets the app, media manager and database manager fields of a DownloaderEventLogHandler from
 * three Dagger providers. create and the constructor only store the providers. injectMembers takes
 * a value from each at call time and assigns them through the static setters in the order app,
 * media manager, database manager. The handler's constructor uses app to register its receiver
 * right after injection, so the app provider must yield a usable value.
 */
package com.zenveria.android.logger;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloaderEventLogHandler_MembersInjector
    implements MembersInjector<DownloaderEventLogHandler> {
  /**
   * One provider per injected field of the handler.
   */
  private final Provider<IZenveria> appProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public DownloaderEventLogHandler_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DownloaderEventLogHandler> create(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new DownloaderEventLogHandler_MembersInjector(
        appProvider, mediaManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(DownloaderEventLogHandler instance) {
    injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectApp(DownloaderEventLogHandler instance, IZenveria app) {
    // A plain field write with no null check, so a null from a provider is stored as is.
    instance.app = app;
  }

  public static void injectMediaManager(
      DownloaderEventLogHandler instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDatabaseManager(
      DownloaderEventLogHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
