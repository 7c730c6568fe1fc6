/*
 * Sets the drawableManager field on a ContentSourceItemBinder. injectMembers takes one instance
 * from the provider per call and hands it to the static injectDrawableManager. That method writes
 * the field directly, so the field must stay non-private and in this package.
 */
package com.zenveria.android.ui.binder;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentSourceItemBinder_MembersInjector implements MembersInjector<ContentSourceItemBinder> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public ContentSourceItemBinder_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {
    this.drawableManagerProvider = drawableManagerProvider;
  }

  @Override
  public void injectMembers(ContentSourceItemBinder instance) {
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static MembersInjector<ContentSourceItemBinder> create(Provider<DrawableManager> drawableManagerProvider) {
    return new ContentSourceItemBinder_MembersInjector(drawableManagerProvider);
  }

  public static void injectDrawableManager(ContentSourceItemBinder instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
