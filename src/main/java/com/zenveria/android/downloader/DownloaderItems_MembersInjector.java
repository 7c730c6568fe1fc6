/*
 * Fills the four injected fields of a DownloaderItems through the Dagger MembersInjector contract.
 * The providers are stored at construction and read once per injectMembers call. Each value is
 * written through its own static setter in the order app, mediaManager, settingsManager,
 * databaseManager.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloaderItems_MembersInjector implements MembersInjector<DownloaderItems> {
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  /**
   * Construction only stores the providers and resolves nothing until injectMembers, so a failing
   * binding shows up at injection rather than here.
   */
  public DownloaderItems_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DownloaderItems> create(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new DownloaderItems_MembersInjector(
        appProvider, mediaManagerProvider, settingsManagerProvider, databaseManagerProvider);
  }

  /**
   * Injecting the same instance twice overwrites all four fields with whatever the providers
   * return at that moment.
   */
  @Override
  public void injectMembers(DownloaderItems instance) {
    injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectApp(DownloaderItems instance, IZenveria app) {
    instance.app = app;
  }

  /**
   * mediaManager takes the abstract BaseMediaManager, so the concrete type comes from the
   * provider's binding.
   */
  public static void injectMediaManager(DownloaderItems instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectSettingsManager(DownloaderItems instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * Writes only databaseManager and leaves the other three fields untouched.
   */
  public static void injectDatabaseManager(DownloaderItems instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
