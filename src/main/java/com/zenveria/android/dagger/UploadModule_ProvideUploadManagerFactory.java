/*
 * Adapts UploadModule.provideUploadManager to a Factory. get() delegates to the static helper,
 * which calls the module and throws a NullPointerException with the given message if it returns
 * null. No instance is cached, so each get() calls the module again.
 */
package com.zenveria.android.dagger;

import com.zenveria.android.upload.UploadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UploadModule_ProvideUploadManagerFactory implements Factory<UploadManager> {
  private final UploadModule module;

  public UploadModule_ProvideUploadManagerFactory(UploadModule module) {
    this.module = module;
  }

  @Override
  public UploadManager get() {
    return provideUploadManager(module);
  }

  public static UploadModule_ProvideUploadManagerFactory create(UploadModule module) {
    return new UploadModule_ProvideUploadManagerFactory(module);
  }

  public static UploadManager provideUploadManager(UploadModule instance) {
    return Preconditions.checkNotNull(instance.provideUploadManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
