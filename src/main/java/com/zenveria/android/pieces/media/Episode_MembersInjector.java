/*
 * Fills the injected fields of an Episode from seven separate providers, covering fields declared
 * by MediaItem, by AbstractDocumentEpisode and by Episode itself. It implements Dagger's
 * MembersInjector: create wraps the providers, and injectMembers draws one value from each
 * provider and assigns it through the matching static inject method of each class. The static
 * methods on this class also let a caller set one of Episode's own fields directly.
 */
package com.zenveria.android.pieces.media;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.pieces.AbstractDocumentEpisode_MembersInjector;
import com.zenveria.android.pieces.MediaItem_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Episode_MembersInjector implements MembersInjector<Episode> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider2;
  private final Provider<IZenveria> appProvider;
  private final Provider<IZenveria> appProvider2;
  private final Provider<IDatabaseManager> databaseManagerProvider2;
  private final Provider<BaseMediaManager> mediaManagerProvider3;

  /**
   * Each provider is stored under its own field and is used for exactly one assignment in
   * injectMembers, so the argument order must match the order of the fields listed above.
   */
  public Episode_MembersInjector(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider2,
      Provider<IZenveria> appProvider,
      Provider<IZenveria> appProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<BaseMediaManager> mediaManagerProvider3) {
    this.mediaManagerProvider = mediaManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.mediaManagerProvider2 = mediaManagerProvider2;
    this.appProvider = appProvider;
    this.appProvider2 = appProvider2;
    this.databaseManagerProvider2 = databaseManagerProvider2;
    this.mediaManagerProvider3 = mediaManagerProvider3;
  }

  public static MembersInjector<Episode> create(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider2,
      Provider<IZenveria> appProvider,
      Provider<IZenveria> appProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<BaseMediaManager> mediaManagerProvider3) {
    return new Episode_MembersInjector(
        mediaManagerProvider,
        databaseManagerProvider,
        mediaManagerProvider2,
        appProvider,
        appProvider2,
        databaseManagerProvider2,
        mediaManagerProvider3);
  }

  @Override
  public void injectMembers(Episode instance) {
    MediaItem_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    AbstractDocumentEpisode_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    AbstractDocumentEpisode_MembersInjector.injectMediaManager(instance, mediaManagerProvider2.get());
    AbstractDocumentEpisode_MembersInjector.injectApp(instance, appProvider.get());
    injectApp(instance, appProvider2.get());
    injectDatabaseManager(instance, databaseManagerProvider2.get());
    injectMediaManager(instance, mediaManagerProvider3.get());
  }

  /**
   * These setters assign the field directly without any check, so a null value is stored as it is.
   */
  public static void injectApp(Episode instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(Episode instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(Episode instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
