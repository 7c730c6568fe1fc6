/*
 * Dagger members injector that fills the dialog's two @Inject fields. It keeps one provider for
 * each field; injectMembers takes a value from each provider and assigns it through the matching
 * static helper, the media manager first. The helpers write the package-private fields directly.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResumePlayerDialog_MembersInjector implements MembersInjector<ResumePlayerDialog> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<DrawableManager> drawableManagerProvider;

  public ResumePlayerDialog_MembersInjector(
      Provider<BaseMediaManager> mediaManagerProvider, 
      Provider<DrawableManager> drawableManagerProvider) {
    this.mediaManagerProvider = mediaManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<ResumePlayerDialog> create(
      Provider<BaseMediaManager> mediaManagerProvider, 
      Provider<DrawableManager> drawableManagerProvider) {
    return new ResumePlayerDialog_MembersInjector(mediaManagerProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(ResumePlayerDialog instance) {
    // Each call to get() asks the provider afresh, so each dialog receives whatever instance the
    // provider returns at that time.
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Callers can use these helpers to assign a value directly without going through a Provider.
   */
  public static void injectMediaManager(ResumePlayerDialog instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDrawableManager(ResumePlayerDialog instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
