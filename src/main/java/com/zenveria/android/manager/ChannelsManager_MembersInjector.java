/*
 * Fills the five injectable fields of a ChannelsManager from providers kept by the constructor or
 * by create. injectMembers asks each provider for a value and passes it to the matching static
 * inject method, which only assigns that field. The static inject methods can also be called alone
 * to set a single field, the way MmpmCacher sets the secret manager of a ReliableImageStore
 * through its injector.
 */
package com.zenveria.android.manager;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChannelsManager_MembersInjector implements MembersInjector<ChannelsManager> {
  // Providers are kept instead of values, so each injectMembers call asks them again.
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  public ChannelsManager_MembersInjector(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    // No null check: a null provider fails only later, when injectMembers calls get on it.
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<ChannelsManager> create(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {
    return new ChannelsManager_MembersInjector(appProvider, settingsManagerProvider, databaseManagerProvider, contentSourceManagerProvider, mediaManagerProvider);
  }

  @Override
  public void injectMembers(ChannelsManager instance) {
    // Providers are asked in this order; if one throws, the fields before it are already set and
    // the fields after it keep their old values.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
  }

  // Each static setter writes the field directly, so ChannelsManager's fields must stay visible in
  // this package. A null value is stored as is.
  public static void injectApp(ChannelsManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(ChannelsManager instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(ChannelsManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectContentSourceManager(ChannelsManager instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectMediaManager(ChannelsManager instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
