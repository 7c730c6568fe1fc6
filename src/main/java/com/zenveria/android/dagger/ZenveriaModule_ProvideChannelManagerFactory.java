/*
 * Adapts ZenveriaModule.provideChannelManager to Dagger's Factory interface: get delegates to the
 * static helper, which calls the module and fails with a NullPointerException if the module
 * returns null.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.manager.ChannelsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideChannelManagerFactory implements Factory<ChannelsManager> {
  private final ZenveriaModule module;
  public ZenveriaModule_ProvideChannelManagerFactory(ZenveriaModule module) { this.module = module; }
  @Override
  public ChannelsManager get() {
    // Nothing is cached here, so each get calls the module method again.
    return provideChannelManager(module);
  }
  public static ZenveriaModule_ProvideChannelManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideChannelManagerFactory(module);
  }
  public static ChannelsManager provideChannelManager(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideChannelManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
