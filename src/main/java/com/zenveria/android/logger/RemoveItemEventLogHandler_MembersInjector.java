/*
 * Sets the media manager and database manager fields of a RemoveItemEventLogHandler. The two
 * providers are kept from construction or create. Every injectMembers call fetches one value from
 * each provider, media manager then database manager, and assigns them through static setters that
 * write the package-private fields directly. This works only while the handler stays in this
 * package, and each setter can also be called alone to set one field.
 */
package com.zenveria.android.logger;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoveItemEventLogHandler_MembersInjector
    implements MembersInjector<RemoveItemEventLogHandler> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public RemoveItemEventLogHandler_MembersInjector(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.mediaManagerProvider = mediaManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<RemoveItemEventLogHandler> create(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new RemoveItemEventLogHandler_MembersInjector(
        mediaManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(RemoveItemEventLogHandler instance) {
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectMediaManager(
      RemoveItemEventLogHandler instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDatabaseManager(
      RemoveItemEventLogHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
