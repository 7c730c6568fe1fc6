/*
 * Adapts ZenveriaModule.provideZenveria to a Factory for IZenveria. get() calls the static helper,
 * which invokes the module method and rejects a null result with a NullPointerException carrying
 * the given message. The factory caches nothing, so each get() calls the module again.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.IZenveria;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideZenveriaFactory implements Factory<IZenveria> {
  private final ZenveriaModule module;

  public ZenveriaModule_ProvideZenveriaFactory(ZenveriaModule module) {
    this.module = module;
  }

  @Override
  public IZenveria get() {
    return provideZenveria(module);
  }

  public static ZenveriaModule_ProvideZenveriaFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideZenveriaFactory(module);
  }

  public static IZenveria provideZenveria(ZenveriaModule instance) {
    return Preconditions.checkNotNull(instance.provideZenveria(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
