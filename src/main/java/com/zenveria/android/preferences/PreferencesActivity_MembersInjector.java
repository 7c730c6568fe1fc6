/*
 * Sets six injected fields of a PreferencesActivity from six providers of different types. The
 * constructor or create keeps the providers. Each injectMembers call asks every provider once and
 * passes the value to the matching static inject method, which assigns the field directly. The
 * static methods need no provider, so a single field can be set on its own.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesActivity_MembersInjector implements MembersInjector<PreferencesActivity> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  /**
   * Arguments follow the order of the fields. Each provider has its own type, so mixing two of
   * them up fails to compile instead of sending a value to the wrong field.
   */
  public PreferencesActivity_MembersInjector(Provider<IZenveria> appProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ChannelsManager> channelsManagerProvider) {  
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  /**
   * Forwards its arguments to the constructor unchanged.
   */
  public static MembersInjector<PreferencesActivity> create(Provider<IZenveria> appProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<ChannelsManager> channelsManagerProvider) {  
      return new PreferencesActivity_MembersInjector(appProvider, settingsManagerProvider, databaseManagerProvider, networkManagerProvider, contentSourceManagerProvider, channelsManagerProvider);
  }

  @Override
  public void injectMembers(PreferencesActivity instance) {  
    // Fields are set in the order app, settings, database, network, content source, channels. A
    // provider that throws leaves the later fields unset and the earlier ones as already set.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  /**
   * Each static method assigns a field of PreferencesActivity directly, so those fields can't be
   * private. A null argument is stored as given.
   */
  public static void injectApp(PreferencesActivity instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectSettingsManager(PreferencesActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(PreferencesActivity instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(PreferencesActivity instance, INetworkManager networkManager) {  
    instance.networkManager = networkManager;
  }

  public static void injectContentSourceManager(PreferencesActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectChannelsManager(PreferencesActivity instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }
}
