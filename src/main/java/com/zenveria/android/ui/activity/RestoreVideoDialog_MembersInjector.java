/*
 * Sets a RestoreVideoDialog's mediaManager and drawableManager from two providers. injectMembers
 * writes both fields with a fresh get() from each provider; the static setters let other code set
 * one field at a time.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestoreVideoDialog_MembersInjector implements MembersInjector<RestoreVideoDialog> {
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<DrawableManager> drawableManagerProvider;

  public RestoreVideoDialog_MembersInjector(Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {  
    this.mediaManagerProvider = mediaManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<RestoreVideoDialog> create(
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    return new RestoreVideoDialog_MembersInjector(mediaManagerProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(RestoreVideoDialog instance) {
    instance.mediaManager = mediaManagerProvider.get();
    instance.drawableManager = drawableManagerProvider.get();
  }

  /**
   * Takes Object and casts it, so passing anything other than a RestoreVideoDialog throws
   * ClassCastException.
   */
  public static void injectMediaManager(Object instance,
      BaseMediaManager mediaManager) {
    ((RestoreVideoDialog) instance).mediaManager = mediaManager;
  }

  public static void injectDrawableManager(Object instance,
      DrawableManager drawableManager) {
    ((RestoreVideoDialog) instance).drawableManager = drawableManager;
  }
}
