/*
 * Exposes ZenveriaModule.provideContentSourceManager as a Factory of BaseContentSourceManager, and
 * both get and the static helper end in the module call.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.BaseContentSourceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideContentSourceManagerFactory implements Factory<BaseContentSourceManager> {
  private final ZenveriaModule module;
  public ZenveriaModule_ProvideContentSourceManagerFactory(ZenveriaModule module) { this.module = module; }
  @Override
  public BaseContentSourceManager get() {
    return provideContentSourceManager(module);
  }
  public static ZenveriaModule_ProvideContentSourceManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideContentSourceManagerFactory(module);
  }
  public static BaseContentSourceManager provideContentSourceManager(ZenveriaModule instance) {
    // A null from the module throws a NullPointerException with this message instead of reaching
    // an injection site as null.
    return Preconditions.checkNotNull(instance.provideContentSourceManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
