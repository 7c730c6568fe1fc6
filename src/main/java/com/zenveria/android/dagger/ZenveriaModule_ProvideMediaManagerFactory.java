/*
 * Adapts ZenveriaModule.provideMediaManager to a Factory for BaseMediaManager. get() delegates to
 * the static helper, which calls the module method. A null return becomes a NullPointerException
 * with the message shown. The factory keeps only the module reference and caches no result.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.downloader.BaseMediaManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideMediaManagerFactory implements Factory<BaseMediaManager> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideMediaManagerFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public BaseMediaManager get() {
    return provideMediaManager(module);
  }

  public static ZenveriaModule_ProvideMediaManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideMediaManagerFactory(module);
  }

  public static BaseMediaManager provideMediaManager(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideMediaManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
