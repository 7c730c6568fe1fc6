/*
 * Adapts UploadModule.provideAmazonS3 to a Factory. get() takes an IZenveria from its provider and
 * passes it to the module method. The factory stores no instance, so each get() asks the module
 * for a new client.
 */
package com.zenveria.android.dagger;

import com.amazonaws.services.s3.AmazonS3;
import com.zenveria.android.IZenveria;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UploadModule_ProvideAmazonS3Factory implements Factory<AmazonS3> {
  private final UploadModule module;

  private final Provider<IZenveria> appProvider;

  public UploadModule_ProvideAmazonS3Factory(
      UploadModule module, Provider<IZenveria> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AmazonS3 get() {
    return provideAmazonS3(module, appProvider.get());
  }

  public static UploadModule_ProvideAmazonS3Factory create(
      UploadModule module, Provider<IZenveria> appProvider) {
    return new UploadModule_ProvideAmazonS3Factory(module, appProvider);
  }

  public static AmazonS3 provideAmazonS3(
      UploadModule instance, IZenveria zenveria) {
    // A null from the module method is rejected here with a NullPointerException that carries the
    // given message, instead of being handed to callers.
    return Preconditions.checkNotNull(instance.provideAmazonS3(zenveria), "Cannot return null from a non-@Nullable @Provides method");
  }
}
