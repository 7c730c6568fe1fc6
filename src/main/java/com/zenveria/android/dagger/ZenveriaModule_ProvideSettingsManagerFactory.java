/*
 * Adapts ZenveriaModule.provideSettingsManager to a Factory for ISettingsManager. get() passes
 * through the static helper, which calls the module method. A null return becomes a
 * NullPointerException with the message shown. Only the module reference is held, so repeated
 * get() calls each invoke the module method.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.manager.ISettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideSettingsManagerFactory implements Factory<ISettingsManager> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideSettingsManagerFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public ISettingsManager get() {
    return provideSettingsManager(module);
  }

  public static ZenveriaModule_ProvideSettingsManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideSettingsManagerFactory(module);
  }

  public static ISettingsManager provideSettingsManager(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideSettingsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
