/*
 * Sets the activity's uploadManager field from a Provider. injectMembers fetches one instance per
 * call and hands it to the static injectUploadManager helper, which writes the package-private
 * field directly.
 */
package com.zenveria.android.upload.activity;

import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadWizardActivity_MembersInjector implements MembersInjector<UploadWizardActivity> {
  private final Provider<UploadManager> uploadManagerProvider;

  public UploadWizardActivity_MembersInjector(Provider<UploadManager> uploadManagerProvider) {
    this.uploadManagerProvider = uploadManagerProvider;
  }

  public static MembersInjector<UploadWizardActivity> create(
      Provider<UploadManager> uploadManagerProvider) {
    return new UploadWizardActivity_MembersInjector(uploadManagerProvider);
  }

  @Override
  public void injectMembers(UploadWizardActivity instance) {
    // Provider.get runs on every injection, so whether instances are shared depends on how the
    // provider is bound.
    injectUploadManager(instance, uploadManagerProvider.get());
  }

  public static void injectUploadManager(UploadWizardActivity instance,
      UploadManager uploadManager) {
    instance.uploadManager = uploadManager;
  }
}
