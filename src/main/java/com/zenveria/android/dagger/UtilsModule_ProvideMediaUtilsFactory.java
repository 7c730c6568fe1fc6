/*
 * Adapts UtilsModule.provideMediaUtils to a Factory. get() calls the static helper, which invokes
 * the module and rejects a null result with a NullPointerException carrying the message shown. The
 * factory holds only the module, so each get() reaches the module again.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.utils.MediaUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilsModule_ProvideMediaUtilsFactory implements Factory<MediaUtils> {
  private final UtilsModule module;

  public UtilsModule_ProvideMediaUtilsFactory(UtilsModule module) {
    this.module = module;
  }

  @Override
  public MediaUtils get() {
    return provideMediaUtils(module);
  }

  public static UtilsModule_ProvideMediaUtilsFactory create(UtilsModule module) {
    return new UtilsModule_ProvideMediaUtilsFactory(module);
  }

  public static MediaUtils provideMediaUtils(UtilsModule instance) {
    return Preconditions.checkNotNull(instance.provideMediaUtils(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
