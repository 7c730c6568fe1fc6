/*
 * Sets the injected fields of AbstractDocumentEpisode from four providers. injectMembers pulls one
 * value from each provider in turn. The first BaseMediaManager is passed to MediaItem's injector,
 * and the database manager, the second media manager and the app are then assigned through the
 * static setters below.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractDocumentEpisode_MembersInjector implements MembersInjector<AbstractDocumentEpisode> {
  private final Provider<BaseMediaManager> episodeMediaManagerProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> mDatabaseManagerProvider;
  private final Provider<IZenveria> mAppProvider;

  /**
   * The parameter order differs from the field order, and create takes the same order, so callers
   * must pass the database manager second and the second media manager third.
   */
  public AbstractDocumentEpisode_MembersInjector(
      Provider<BaseMediaManager> episodeMediaManagerProvider, Provider<IDatabaseManager> mDatabaseManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<IZenveria> mAppProvider) {
    this.episodeMediaManagerProvider = episodeMediaManagerProvider;
    this.mDatabaseManagerProvider = mDatabaseManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mAppProvider = mAppProvider;
  }

  public static MembersInjector<AbstractDocumentEpisode> create(
       Provider<BaseMediaManager> episodeMediaManagerProvider, Provider<IDatabaseManager> mDatabaseManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<IZenveria> mAppProvider) {
    return new AbstractDocumentEpisode_MembersInjector(episodeMediaManagerProvider, mDatabaseManagerProvider, mediaManagerProvider, mAppProvider);
  }

  @Override
  public void injectMembers(AbstractDocumentEpisode instance) {
    // The superclass injection runs before this class's own fields are assigned.
    MediaItem_MembersInjector.injectMediaManager(instance, episodeMediaManagerProvider.get());
    injectDatabaseManager(instance, mDatabaseManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectApp(instance, mAppProvider.get());
  }

  /**
   * These static setters assign fields directly and can be called without a provider.
   */
  public static void injectDatabaseManager(
      AbstractDocumentEpisode instance, IDatabaseManager databaseManager) {  instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(
      AbstractDocumentEpisode instance, BaseMediaManager mediaManager) {  instance.mediaManager = mediaManager;
  }

  public static void injectApp(
      AbstractDocumentEpisode instance, IZenveria app) {  instance.app = app;
  }
}
