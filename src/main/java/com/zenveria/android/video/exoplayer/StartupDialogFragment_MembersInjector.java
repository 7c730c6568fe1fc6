/*
 * Sets StartupDialogFragment's drawableManager from a Dagger provider. Create or the constructor
 * stores the provider, and each injectMembers call asks it once and passes the value to the static
 * setter, whose cast throws ClassCastException for any object that is not a StartupDialogFragment.
 */
package com.zenveria.android.video.exoplayer;

import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartupDialogFragment_MembersInjector implements MembersInjector<StartupDialogFragment> {
  private final Provider<DrawableManager> drawableManagerProvider;

  public StartupDialogFragment_MembersInjector(Provider<DrawableManager> drawableManagerProvider) {
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<StartupDialogFragment> create(
      Provider<DrawableManager> drawableManagerProvider) {
    return new StartupDialogFragment_MembersInjector(drawableManagerProvider);
  }

  @Override
  public void injectMembers(StartupDialogFragment instance) {
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  public static void injectDrawableManager(Object instance, DrawableManager drawableManager) {
    ((StartupDialogFragment) instance).drawableManager = drawableManager;
  }
}
