/*
 * Dagger members injector for FrameFragment. It takes one value from the app provider on each
 * injectMembers call and writes it into the fragment's app field.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrameFragment_MembersInjector implements MembersInjector<FrameFragment> {
  private final Provider<IZenveria> appProvider;

  public FrameFragment_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<FrameFragment> create(Provider<IZenveria> appProvider) {
    return new FrameFragment_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(FrameFragment instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Static so it can be called without an injector instance; it assigns the package-visible field
   * directly.
   */
  public static void injectApp(FrameFragment instance, IZenveria app) {
    instance.app = app;
  }
}
