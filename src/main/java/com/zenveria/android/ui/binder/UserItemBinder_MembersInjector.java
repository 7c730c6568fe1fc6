/*
 * Writes a DrawableManager into the drawableManager field of a UserItemBinder. injectMembers
 * fetches one instance from the provider on each call and delegates to the static
 * injectDrawableManager, which writes the field directly, so that field must stay non-private and
 * in this package.
 */
package com.zenveria.android.ui.binder;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserItemBinder_MembersInjector implements MembersInjector<UserItemBinder> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public UserItemBinder_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {
    this.drawableManagerProvider = drawableManagerProvider;
  }

  @Override
  public void injectMembers(UserItemBinder instance) {
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static MembersInjector<UserItemBinder> create(Provider<DrawableManager> drawableManagerProvider) {
    return new UserItemBinder_MembersInjector(drawableManagerProvider);
  }

  public static void injectDrawableManager(UserItemBinder instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
