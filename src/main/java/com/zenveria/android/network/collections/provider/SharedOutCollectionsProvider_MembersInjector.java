/*
 * Injects a SharedOutCollectionsProvider. injectMembers first sets the five members handled by
 * ZenveriaProvider_MembersInjector through its static methods, then sets the class's own app
 * field. Each call takes one value from each of the six providers. Two IZenveria providers are
 * kept because the class declares an app field of its own, besides the app value set through
 * ZenveriaProvider_MembersInjector.injectApp, and each is filled separately.
 */
package com.zenveria.android.network.collections.provider;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.provider.ZenveriaProvider_MembersInjector;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharedOutCollectionsProvider_MembersInjector
    implements MembersInjector<SharedOutCollectionsProvider> {
  private final Provider<INetworkManager> networkManagerProvider;
  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;
  private final Provider<IZenveria> appProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  /**
   * Feeds the subclass's own app field; appProvider feeds the call through
   * ZenveriaProvider_MembersInjector.injectApp.
   */
  private final Provider<IZenveria> appProvider2;

  public SharedOutCollectionsProvider_MembersInjector(
      Provider<INetworkManager> networkManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> appProvider2) {
    this.networkManagerProvider = networkManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.appProvider2 = appProvider2;
  }

  /**
   * The six arguments are positional, and two share the type Provider<IZenveria>, so swapping
   * appProvider and appProvider2 still compiles but fills each app value from the other provider.
   */
  public static MembersInjector<SharedOutCollectionsProvider> create(
      Provider<INetworkManager> networkManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> appProvider2) {
    return new SharedOutCollectionsProvider_MembersInjector(
        networkManagerProvider,
        zenveriaApiProvider,
        appProvider,
        databaseManagerProvider,
        settingsManagerProvider,
        appProvider2);
  }

  @Override
  public void injectMembers(SharedOutCollectionsProvider instance) {
    ZenveriaProvider_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaProvider_MembersInjector.injectZenveriaApi(instance, zenveriaApiProvider.get());
    ZenveriaProvider_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaProvider_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaProvider_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    // The subclass's own field is set last and receives appProvider2's value, apart from the app
    // value handled by the injectApp call above.
    injectApp(instance, appProvider2.get());
  }

  public static void injectApp(
      SharedOutCollectionsProvider instance, IZenveria app) {
    instance.app = app;
  }
}
