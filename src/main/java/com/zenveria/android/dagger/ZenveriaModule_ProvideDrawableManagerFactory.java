/*
 * Turns ZenveriaModule.provideDrawableManager into a Factory of DrawableManager that holds the
 * module passed to create or the constructor and reads from it on each get.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.ui.DrawableManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ZenveriaModule_ProvideDrawableManagerFactory implements Factory<DrawableManager> {
  private final ZenveriaModule module;
  public ZenveriaModule_ProvideDrawableManagerFactory(ZenveriaModule module) { this.module = module; }
  @Override
  public DrawableManager get() {
    return provideDrawableManager(module);
  }
  public static ZenveriaModule_ProvideDrawableManagerFactory create(ZenveriaModule module) {
    return new ZenveriaModule_ProvideDrawableManagerFactory(module);
  }
  public static DrawableManager provideDrawableManager(ZenveriaModule instance) {
    // Null is rejected here with a NullPointerException, because the @Provides method is not
    // marked @Nullable.
    return Preconditions.checkNotNull(instance.provideDrawableManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
