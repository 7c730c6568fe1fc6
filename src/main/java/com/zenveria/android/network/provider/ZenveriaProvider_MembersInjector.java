/*
 * Dagger MembersInjector that fills ZenveriaProvider's five injected fields from their Providers.
 * injectMembers calls get() on each Provider at injection time, in field order, so an instance
 * gets whatever each Provider yields at that moment. Each static inject method writes one field
 * and can be called on its own. The direct assignments reach protected and package-private fields
 * because this class shares ZenveriaProvider's package.
 */
package com.zenveria.android.network.provider;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaProvider_MembersInjector implements MembersInjector<ZenveriaProvider> {
  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  /**
   * Only stores the Providers; no dependency is resolved until injectMembers runs.
   */
  public ZenveriaProvider_MembersInjector(Provider<INetworkManager> networkManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  /**
   * Static factory that only forwards to the constructor.
   */
  public static MembersInjector<ZenveriaProvider> create(
      Provider<INetworkManager> networkManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new ZenveriaProvider_MembersInjector(
        networkManagerProvider,
        zenveriaApiProvider,
        appProvider,
        databaseManagerProvider,
        settingsManagerProvider);
  }

  /**
   * get() is called afresh on every injection, so whether two instances share a dependency depends
   * on how that binding is scoped.
   */
  @Override
  public void injectMembers(ZenveriaProvider instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
    injectZenveriaApi(instance, zenveriaApiProvider.get());
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectNetworkManager(ZenveriaProvider instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectZenveriaApi(ZenveriaProvider instance, ZenveriaApiHelper zenveriaApi) {
    instance.zenveriaApi = zenveriaApi;
  }

  /**
   * app is package-private in ZenveriaProvider, so this setter only works from the same package.
   */
  public static void injectApp(ZenveriaProvider instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(ZenveriaProvider instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(ZenveriaProvider instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
