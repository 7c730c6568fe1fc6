/*
 * Fills ChooseNameFragment's app and uploadManager fields from two Providers. injectMembers sets
 * app first and uploadManager second, fetching each once per call. The static inject helpers write
 * the package-private fields directly and can be used without an instance of this class.
 */
package com.zenveria.android.upload.fragments;

import com.zenveria.android.IZenveria;
import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseNameFragment_MembersInjector implements MembersInjector<ChooseNameFragment> {
  private final Provider<IZenveria> appProvider;

  private final Provider<UploadManager> uploadManagerProvider;

  public ChooseNameFragment_MembersInjector(Provider<IZenveria> appProvider,
      Provider<UploadManager> uploadManagerProvider) {
    this.appProvider = appProvider;
    this.uploadManagerProvider = uploadManagerProvider;
  }

  public static MembersInjector<ChooseNameFragment> create(Provider<IZenveria> appProvider,
      Provider<UploadManager> uploadManagerProvider) {
    return new ChooseNameFragment_MembersInjector(appProvider, uploadManagerProvider);
  }

  @Override
  public void injectMembers(ChooseNameFragment instance) {
    // Each injectMembers call takes fresh values from both providers, so the repeated injection
    // from onCreateView reassigns both fields every time.
    injectApp(instance, appProvider.get());
    injectUploadManager(instance, uploadManagerProvider.get());
  }

  public static void injectApp(ChooseNameFragment instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectUploadManager(ChooseNameFragment instance,
      UploadManager uploadManager) {
    instance.uploadManager = uploadManager;
  }
}
