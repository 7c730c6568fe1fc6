/*
 * Dagger Factory that supplies a ZenveriaApiHelper by passing the current IZenveria and
 * INetworkManager from its Providers to ZenveriaAPIModule.provideAPIHelper. Each get() resolves
 * both Providers and calls the module again. A null result is turned into an exception by
 * Preconditions.checkNotNull, carrying the message shown.
 */
package com.zenveria.android.network.rest;

import com.zenveria.android.IZenveria;
import com.zenveria.android.network.INetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ZenveriaAPIModule_ProvideAPIHelperFactory implements Factory<ZenveriaApiHelper> {
  private final ZenveriaAPIModule module;

  private final Provider<IZenveria> zenveriaProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public ZenveriaAPIModule_ProvideAPIHelperFactory(ZenveriaAPIModule module,
      Provider<IZenveria> zenveriaProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.module = module;
    this.zenveriaProvider = zenveriaProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public ZenveriaApiHelper get() {
    // No caching here, so repeated get() calls can return different helpers.
    return provideAPIHelper(module, zenveriaProvider.get(), networkManagerProvider.get());
  }

  public static ZenveriaAPIModule_ProvideAPIHelperFactory create(ZenveriaAPIModule module,
      Provider<IZenveria> zenveriaProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new ZenveriaAPIModule_ProvideAPIHelperFactory(module, zenveriaProvider, networkManagerProvider);
  }

  /**
   * Static form used by get(); it can also be called directly with dependencies already resolved.
   */
  public static ZenveriaApiHelper provideAPIHelper(ZenveriaAPIModule module, IZenveria zenveria,
      INetworkManager networkManager) {
    return Preconditions.checkNotNull(
        module.provideAPIHelper(zenveria, networkManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
