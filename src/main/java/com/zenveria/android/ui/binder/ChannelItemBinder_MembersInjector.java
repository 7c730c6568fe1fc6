/*
 * Assigns ChannelItemBinder's DrawableManager field from a Provider, calling get() on each
 * injectMembers call. The static setter writes the package-private field directly.
 */
package com.zenveria.android.ui.binder;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelItemBinder_MembersInjector implements MembersInjector<ChannelItemBinder> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public ChannelItemBinder_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {
    this.drawableManagerProvider = drawableManagerProvider;
  }

  @Override
  public void injectMembers(ChannelItemBinder instance) {
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static MembersInjector<ChannelItemBinder> create(
      Provider<DrawableManager> drawableManagerProvider) {
    return new ChannelItemBinder_MembersInjector(drawableManagerProvider);
  }

  public static void injectDrawableManager(ChannelItemBinder instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
