/*
 * Adapts ZenveriaModule.provideNetworkManager to a Factory for INetworkManager. get() calls the
 * static helper, which invokes the module method. A null return is rejected with a
 * NullPointerException carrying the message shown. Only the module is stored, so the result of
 * each call is not kept.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.network.INetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideNetworkManagerFactory implements Factory<INetworkManager> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideNetworkManagerFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public INetworkManager get() {
    return provideNetworkManager(module);
  }

  public static ZenveriaModule_ProvideNetworkManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideNetworkManagerFactory(module);
  }

  public static INetworkManager provideNetworkManager(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideNetworkManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
