/*
 * Dagger members injector for ZenveriaActivity. It is built with eight providers and keeps them
 * for its lifetime. Each injectMembers call asks every provider for one value and assigns it to
 * the matching package-visible field of the activity through a static helper. Those helpers can
 * also be called on their own to set a single field.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaActivity_MembersInjector implements MembersInjector<ZenveriaActivity> {
  /**
   * Each provider is queried again on every injectMembers call, so whether an activity gets a
   * shared or a new instance depends on how the provider is bound.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  /**
   * Keeps the providers exactly as given and calls none of them here; values are drawn only when
   * injectMembers runs.
   */
  public ZenveriaActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider) {  
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  /**
   * Static factory that produces the same result as calling the constructor with these eight
   * providers.
   */
  public static MembersInjector<ZenveriaActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider) {  
      return new ZenveriaActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider);
  }

  /**
   * Fields are assigned in a fixed order, from the content source manager through to the channels
   * manager; a provider that throws leaves the earlier fields set and the later ones untouched.
   */
  @Override
  public void injectMembers(ZenveriaActivity instance) {  
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectApp(instance, appProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectMediaUtils(instance, mediaUtilsProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  /**
   * Each static helper only assigns the field, with no null check, so a null from a provider is
   * stored as is.
   */
  public static void injectContentSourceManager(ZenveriaActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  /**
   * Sets the application-level field that the activity reads through its app reference.
   */
  public static void injectApp(ZenveriaActivity instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectNetworkManager(ZenveriaActivity instance, INetworkManager networkManager) {  
    instance.networkManager = networkManager;
  }

  public static void injectDatabaseManager(ZenveriaActivity instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(ZenveriaActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  /**
   * Assigns the media manager field the same way, allowing a single dependency to be replaced
   * without running the full injector.
   */
  public static void injectMediaManager(ZenveriaActivity instance, BaseMediaManager mediaManager) {  
    instance.mediaManager = mediaManager;
  }

  public static void injectMediaUtils(ZenveriaActivity instance, MediaUtils mediaUtils) {  
    instance.mediaUtils = mediaUtils;
  }

  /**
   * Last assignment in injectMembers, so the channels manager is set after every other dependency.
   */
  public static void injectChannelsManager(ZenveriaActivity instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }
}
