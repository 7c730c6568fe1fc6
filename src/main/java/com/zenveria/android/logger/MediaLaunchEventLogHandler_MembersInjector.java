/*
 * Sets the media manager and database manager fields of a MediaLaunchEventLogHandler from two
 * stored providers. Each injectMembers call runs get on both providers, media manager first, then
 * database manager, and hands the results to the static setters. Those setters assign the
 * package-private fields directly, so they depend on the handler staying in this package. Each
 * setter can also be used alone to set one field.
 */
package com.zenveria.android.logger;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaLaunchEventLogHandler_MembersInjector
    implements MembersInjector<MediaLaunchEventLogHandler> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public MediaLaunchEventLogHandler_MembersInjector(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.mediaManagerProvider = mediaManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  /**
   * Static factory that gives the same result as calling the constructor with the two providers.
   */
  public static MembersInjector<MediaLaunchEventLogHandler> create(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new MediaLaunchEventLogHandler_MembersInjector(
        mediaManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(MediaLaunchEventLogHandler instance) {
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectMediaManager(
      MediaLaunchEventLogHandler instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDatabaseManager(
      MediaLaunchEventLogHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
