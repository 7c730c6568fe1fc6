/*
 * Fills the three injected fields of a PdfLoader. It holds one provider per field, and
 * injectMembers takes a fresh value from each provider on every call. It writes the
 * package-visible fields directly, which is why it lives in PdfLoader's package.
 */
package com.zenveria.android.media.viewer;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PdfLoader_MembersInjector implements MembersInjector<PdfLoader> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  public PdfLoader_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<PdfLoader> create(
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    // Keeps only the providers; nothing is read from them until injectMembers runs.
    return new PdfLoader_MembersInjector(appProvider, databaseManagerProvider, mediaManagerProvider);
  }

  @Override
  public void injectMembers(PdfLoader instance) {
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  /**
   * Each static setter writes one field, so a caller can inject a single dependency without the
   * providers.
   */
  public static void injectApp(PdfLoader instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(PdfLoader instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(PdfLoader instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
