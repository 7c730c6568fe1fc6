/*
 * Fills the four dependency fields of an InteractivesInterface instance from Dagger providers. A
 * caller gets an injector from create or the constructor, which only stores the providers.
 * injectMembers then asks each provider for a value at that moment and assigns them in a fixed
 * order: app, network manager, channels manager, database manager. Each assignment goes through a
 * static setter that can also be called on its own to set a single field.
 */
package com.zenveria.android.interactives;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractivesInterface_MembersInjector
    implements MembersInjector<InteractivesInterface> {
  /**
   * Providers are kept instead of values, so each injectMembers call gets whatever the binding
   * yields at that time, whether a new or a scoped instance.
   */
  private final Provider<IZenveria> appProvider;
  private final Provider<INetworkManager> networkManagerProvider;
  private final Provider<ChannelsManager> channelsManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public InteractivesInterface_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<InteractivesInterface> create(
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new InteractivesInterface_MembersInjector(
        appProvider, networkManagerProvider, channelsManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(InteractivesInterface instance) {
    injectApp(instance, appProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Writes straight to the field, so the field must be visible from this package; a null value is
   * stored as is.
   */
  public static void injectApp(InteractivesInterface instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectNetworkManager(
      InteractivesInterface instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectChannelsManager(
      InteractivesInterface instance, ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }

  public static void injectDatabaseManager(
      InteractivesInterface instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
