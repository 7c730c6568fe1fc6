/*
 * Dagger members injector for LaunchDemoFragment. Each injectMembers call takes one value from the
 * app provider and writes it into the fragment's app field through the static helper.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LaunchDemoFragment_MembersInjector implements MembersInjector<LaunchDemoFragment> {
  private final Provider<IZenveria> appProvider;

  public LaunchDemoFragment_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<LaunchDemoFragment> create(Provider<IZenveria> appProvider) {
    return new LaunchDemoFragment_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(LaunchDemoFragment instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Assigns the field directly, which needs app to be visible within this package.
   */
  public static void injectApp(LaunchDemoFragment instance, IZenveria app) {
    instance.app = app;
  }
}
