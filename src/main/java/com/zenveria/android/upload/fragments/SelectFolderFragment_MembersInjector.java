/*
 * Dagger members injector for SelectFolderFragment. It holds one provider per injected field. On
 * injectMembers it takes a value from each provider and writes it straight into the fragment's
 * app, uploadManager and settingsManager fields, in that order. The static inject methods each do
 * one of these writes and can be called on their own.
 */
package com.zenveria.android.upload.fragments;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectFolderFragment_MembersInjector implements MembersInjector<SelectFolderFragment> {
  private final Provider<IZenveria> appProvider;

  private final Provider<UploadManager> uploadManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  public SelectFolderFragment_MembersInjector(Provider<IZenveria> appProvider,
      Provider<UploadManager> uploadManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.appProvider = appProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor; it does no checks on the providers.
   */
  public static MembersInjector<SelectFolderFragment> create(Provider<IZenveria> appProvider,
      Provider<UploadManager> uploadManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new SelectFolderFragment_MembersInjector(
        appProvider, uploadManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(SelectFolderFragment instance) {
    // Each get() asks the provider anew, so whether fragments share one instance depends on how
    // that provider is scoped.
    injectApp(instance, appProvider.get());
    injectUploadManager(instance, uploadManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  public static void injectApp(SelectFolderFragment instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectUploadManager(
      SelectFolderFragment instance, UploadManager uploadManager) {
    instance.uploadManager = uploadManager;
  }

  public static void injectSettingsManager(
      SelectFolderFragment instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
