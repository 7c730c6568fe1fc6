/*
 * Fills a MediaManager's injected fields from five providers. The constructor, or the static
 * create, only stores the providers, and no value is fetched until injectMembers runs.
 * injectMembers then calls get() on each provider in a fixed order. It sets app and
 * databaseManager through BaseMediaManager_MembersInjector's static setters and the other three
 * fields through this class's own static setters. Each setter writes one field directly, so it can
 * also be called alone to set or replace a single dependency.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaManager_MembersInjector implements MembersInjector<MediaManager> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  // Keeps the five providers as given. None is called here, so a binding that cannot yet be
  // resolved only fails later, when injectMembers runs.
  public MediaManager_MembersInjector(
      Provider<IZenveria> appProvider, Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  // Builds an injector exactly as the constructor does, returning it typed as the MembersInjector
  // interface.
  public static MembersInjector<MediaManager> create(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new MediaManager_MembersInjector(appProvider, databaseManagerProvider, settingsManagerProvider, contentSourceManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(MediaManager instance) {
    // The first two fields go through BaseMediaManager_MembersInjector's setters, so the
    // base-class part of the instance is filled before the three MediaManager-specific fields.
    BaseMediaManager_MembersInjector.injectApp(instance, appProvider.get());
    BaseMediaManager_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  // Writes the field directly, which requires it to be visible from this package; the same holds
  // for the two setters below.
  public static void injectSettingsManager(MediaManager instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(MediaManager instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectNetworkManager(MediaManager instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
