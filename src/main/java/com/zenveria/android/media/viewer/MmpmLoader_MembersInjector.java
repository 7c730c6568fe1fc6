/*
 * Sets the four injected fields of an MmpmLoader. injectMembers asks each stored provider for a
 * value and hands it to the matching static setter, in the order app, database manager, drawable
 * manager, network manager. The static setters write the package-visible fields directly and can
 * be used one at a time.
 */
package com.zenveria.android.media.viewer;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MmpmLoader_MembersInjector implements MembersInjector<MmpmLoader> {
  /**
   * Providers are kept rather than values, so each injectMembers call gets values again, according
   * to each provider's scoping.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public MmpmLoader_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Factory that does the same as the constructor and takes the providers in the same order.
   */
  public static MembersInjector<MmpmLoader> create(
      Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new MmpmLoader_MembersInjector(
        appProvider, databaseManagerProvider, drawableManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(MmpmLoader instance) {
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * No null check is made, so a null app is stored as given.
   */
  public static void injectApp(MmpmLoader instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(
      MmpmLoader instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectDrawableManager(
      MmpmLoader instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }

  public static void injectNetworkManager(
      MmpmLoader instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
