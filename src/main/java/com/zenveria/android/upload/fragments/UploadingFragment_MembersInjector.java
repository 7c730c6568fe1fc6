/*
 * Dagger members injector for UploadingFragment with a single provider. injectMembers takes one
 * UploadManager from it and assigns it to the fragment's uploadManager field through the static
 * injectUploadManager, which callers can also use directly.
 */
package com.zenveria.android.upload.fragments;

import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadingFragment_MembersInjector
    implements MembersInjector<UploadingFragment> {
  private final Provider<UploadManager> uploadManagerProvider;

  public UploadingFragment_MembersInjector(Provider<UploadManager> uploadManagerProvider) {
    this.uploadManagerProvider = uploadManagerProvider;
  }

  public static MembersInjector<UploadingFragment> create(
      Provider<UploadManager> uploadManagerProvider) {
    return new UploadingFragment_MembersInjector(uploadManagerProvider);
  }

  @Override
  public void injectMembers(UploadingFragment instance) {
    // A fresh get() happens on every injection call.
    injectUploadManager(instance, uploadManagerProvider.get());
  }

  public static void injectUploadManager(
      UploadingFragment instance, UploadManager uploadManager) {
    instance.uploadManager = uploadManager;
  }
}
