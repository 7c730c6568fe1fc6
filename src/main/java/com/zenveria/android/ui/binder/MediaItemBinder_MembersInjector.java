/*
 * Writes a DrawableManager into the drawableManager field of a MediaItemBinder. injectMembers
 * fetches one instance from the provider on each call and delegates to the static
 * injectDrawableManager, which callers can also use directly with an instance already in hand.
 */
package com.zenveria.android.ui.binder;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaItemBinder_MembersInjector implements MembersInjector<MediaItemBinder> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public MediaItemBinder_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {
    this.drawableManagerProvider = drawableManagerProvider;
  }

  @Override
  public void injectMembers(MediaItemBinder instance) {
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static MembersInjector<MediaItemBinder> create(Provider<DrawableManager> drawableManagerProvider) {
    return new MediaItemBinder_MembersInjector(drawableManagerProvider);
  }

  public static void injectDrawableManager(MediaItemBinder instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
