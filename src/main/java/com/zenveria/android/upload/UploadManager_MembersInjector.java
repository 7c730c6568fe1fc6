/*
 * Dagger members injector that fills UploadManager's app, transferUtility and s3 fields from three
 * providers. It assigns the package-visible fields directly, which is why those fields in
 * UploadManager are not private.
 */
package com.zenveria.android.upload;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadManager_MembersInjector implements MembersInjector<UploadManager> {
  private final Provider<IZenveria> appProvider;
  private final Provider<TransferUtility> transferUtilityProvider;
  private final Provider<AmazonS3> s3Provider;

  public UploadManager_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<TransferUtility> transferUtilityProvider,
      Provider<AmazonS3> s3Provider) {
    this.appProvider = appProvider;
    this.transferUtilityProvider = transferUtilityProvider;
    this.s3Provider = s3Provider;
  }

  public static MembersInjector<UploadManager> create(
      Provider<IZenveria> appProvider,
      Provider<TransferUtility> transferUtilityProvider,
      Provider<AmazonS3> s3Provider) {
    return new UploadManager_MembersInjector(appProvider, transferUtilityProvider, s3Provider);
  }

  @Override
  public void injectMembers(UploadManager instance) {
    // Sets app first, then transferUtility, then s3, asking each provider for a value once per
    // injection.
    injectApp(instance, appProvider.get());
    injectTransferUtility(instance, transferUtilityProvider.get());
    injectS3(instance, s3Provider.get());
  }

  /**
   * Static setters let a single field be assigned without providers; each overwrites any value
   * already there.
   */
  public static void injectApp(UploadManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectTransferUtility(UploadManager instance,
      TransferUtility transferUtility) {
    instance.transferUtility = transferUtility;
  }

  public static void injectS3(UploadManager instance, AmazonS3 s3) {
    instance.s3 = s3;
  }
}
