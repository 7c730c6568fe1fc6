/*
 * Fills five injected fields of a DownloadService through the Dagger MembersInjector contract.
 * Providers are kept from construction, and injectMembers resolves each one and assigns it through
 * a static per-field setter. The order is app first, then mediaManager, settingsManager,
 * contentSourceManager and databaseManager.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  /**
   * The constructor and create take the providers in the same order that injectMembers assigns
   * them. Two arguments cannot be swapped by mistake, because each provider has a distinct type
   * parameter and a swap would not compile.
   */
  public DownloadService_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DownloadService> create(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new DownloadService_MembersInjector(
        appProvider,
        mediaManagerProvider,
        settingsManagerProvider,
        contentSourceManagerProvider,
        databaseManagerProvider);
  }

  /**
   * Provider get is called at injection time, not at construction, so each injected value reflects
   * the binding as it is when the instance is injected.
   */
  @Override
  public void injectMembers(DownloadService instance) {
    injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectApp(DownloadService instance, IZenveria app) {
    instance.app = app;
  }

  /**
   * The field takes the abstract BaseMediaManager type, so the service works with whichever
   * subclass the provider is bound to.
   */
  public static void injectMediaManager(DownloadService instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectSettingsManager(DownloadService instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * contentSourceManager is the one dependency this injector adds beyond those given to
   * DownloaderItems.
   */
  public static void injectContentSourceManager(DownloadService instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectDatabaseManager(DownloadService instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
