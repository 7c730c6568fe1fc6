/*
 * Copies four dependencies into the fields of a PlayerManagerService. injectMembers asks each
 * stored provider for one value and hands it to the matching static setter, which writes the field
 * directly. The static setters can also be called on their own to fill a single field.
 */
package com.zenveria.android.media;

import com.zenveria.android.IZenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerManagerService_MembersInjector
    implements MembersInjector<PlayerManagerService> {
  /**
   * Providers are stored rather than values, so each injectMembers call asks every provider again.
   * Whether instances are shared therefore depends on how each provider is scoped.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public PlayerManagerService_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<PlayerManagerService> create(
      Provider<IZenveria> appProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new PlayerManagerService_MembersInjector(
        appProvider, mediaManagerProvider, drawableManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(PlayerManagerService instance) {
    injectApp(instance, appProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so the target field must not be private and
   * must be visible in this package.
   */
  public static void injectApp(PlayerManagerService instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectMediaManager(
      PlayerManagerService instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDrawableManager(
      PlayerManagerService instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }

  public static void injectNetworkManager(
      PlayerManagerService instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
