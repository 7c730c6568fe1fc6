/*
 * Adapts UploadModule.provideTransferUtility to a Factory. The module and two providers are
 * captured at construction, either through the constructor or through create(). The static helper
 * runs the module method and turns a null result into a NullPointerException with the message
 * shown.
 */
package com.zenveria.android.dagger;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.zenveria.android.IZenveria;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UploadModule_ProvideTransferUtilityFactory implements Factory<TransferUtility> {
  private final UploadModule module;

  private final Provider<AmazonS3> amazonS3Provider;

  private final Provider<IZenveria> appProvider;

  public UploadModule_ProvideTransferUtilityFactory(
      UploadModule module,
      Provider<AmazonS3> amazonS3Provider,
      Provider<IZenveria> appProvider) {
    this.module = module;
    this.amazonS3Provider = amazonS3Provider;
    this.appProvider = appProvider;
  }

  @Override
  public TransferUtility get() {
    // Both providers are resolved on every call, the AmazonS3 first and then the IZenveria, before
    // the module builds the TransferUtility. No result is kept between calls.
    return provideTransferUtility(module, amazonS3Provider.get(), appProvider.get());
  }

  public static UploadModule_ProvideTransferUtilityFactory create(
      UploadModule module,
      Provider<AmazonS3> amazonS3Provider,
      Provider<IZenveria> appProvider) {
    return new UploadModule_ProvideTransferUtilityFactory(module, amazonS3Provider, appProvider);
  }

  public static TransferUtility provideTransferUtility(
      UploadModule instance, AmazonS3 amazonS3, IZenveria zenveria) {
    return Preconditions.checkNotNull(instance.provideTransferUtility(amazonS3, zenveria), "Cannot return null from a non-@Nullable @Provides method");
  }
}
