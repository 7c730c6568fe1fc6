/*
 * Dagger members injector that fills six fields of a Zenveria instance from providers handed to
 * the constructor: the network, drawable, content-source, channels and database managers and the
 * workspace provider. No provider is queried until injectMembers, which calls each get() once and
 * assigns the results in field order. The static inject methods set a single field from a given
 * value without using any provider. Whether get() returns shared objects depends on each binding's
 * scope.
 */
package com.zenveria.android;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.features.workspace.WorkspaceProvider;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Zenveria_MembersInjector implements MembersInjector<Zenveria> {
  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  /**
   * Typed as BaseContentSourceManager, so the binding decides the concrete class. If it is
   * ContentSourceManager, that constructor calls Zenveria.getComponent().inject itself, so the
   * component must be reachable when get() runs here.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<WorkspaceProvider> workspaceProvider;

  public Zenveria_MembersInjector(
      Provider<INetworkManager> networkManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.workspaceProvider = workspaceProvider;
  }

  /**
   * Builds a new injector on each call; nothing is cached.
   */
  public static MembersInjector<Zenveria> create(
      Provider<INetworkManager> networkManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider) {
    return new Zenveria_MembersInjector(
        networkManagerProvider,
        drawableManagerProvider,
        contentSourceManagerProvider,
        channelsManagerProvider,
        databaseManagerProvider,
        workspaceProvider);
  }

  @Override
  public void injectMembers(Zenveria instance) {
    instance.networkManager = networkManagerProvider.get();
    instance.drawableManager = drawableManagerProvider.get();
    // A get() that constructs its object runs that constructor at this point, partway through
    // filling this instance. The fields assigned above are already set and those below are not.
    instance.contentSourceManager = contentSourceManagerProvider.get();
    instance.channelsManager = channelsManagerProvider.get();
    instance.databaseManager = databaseManagerProvider.get();
    instance.workspaceProvider = workspaceProvider.get();
  }

  public static void injectNetworkManager(
      Zenveria instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectDrawableManager(
      Zenveria instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }

  public static void injectContentSourceManager(
      Zenveria instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectChannelsManager(
      Zenveria instance, ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }

  public static void injectDatabaseManager(
      Zenveria instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectWorkspaceProvider(
      Zenveria instance, WorkspaceProvider workspaceProvider) {
    instance.workspaceProvider = workspaceProvider;
  }
}
