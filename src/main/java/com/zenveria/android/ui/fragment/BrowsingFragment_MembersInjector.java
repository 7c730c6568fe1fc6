/*
 * Dagger members injector for BrowsingFragment. On each injectMembers call it takes one value from
 * each provider and sets the inherited app field through the ZenveriaFragment injector, then sets
 * drawableManager.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrowsingFragment_MembersInjector implements MembersInjector<BrowsingFragment> {
  private final Provider<IZenveria> appProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  public BrowsingFragment_MembersInjector(
      Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider) {
    this.appProvider = appProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<BrowsingFragment> create(
      Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider) {
    return new BrowsingFragment_MembersInjector(appProvider, drawableManagerProvider);
  }

  @Override
  public void injectMembers(BrowsingFragment instance) {
    // The app field belongs to ZenveriaFragment, so it is set through that class's static helper
    // before this class's own field.
    ZenveriaFragment_MembersInjector.injectApp(instance, appProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Writes the field directly, which works because drawableManager is package-visible and this
   * class is in the same package.
   */
  public static void injectDrawableManager(
      BrowsingFragment instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
