/*
 * Sets a ResumeDialog's mediaManager and drawableManager from two providers. injectMembers draws
 * one value from each provider and passes it through the typed static setters, which other code
 * can also call directly.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResumeDialog_MembersInjector implements MembersInjector<ResumeDialog> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<DrawableManager> drawableManagerProvider;

  public ResumeDialog_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {  
    this.mediaManagerProvider = mediaManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<ResumeDialog> create(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    return new ResumeDialog_MembersInjector(mediaManagerProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(ResumeDialog instance) {
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Typed to ResumeDialog and writes the package-private field, so callers must be in the same
   * package.
   */
  public static void injectMediaManager(ResumeDialog instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDrawableManager(ResumeDialog instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
