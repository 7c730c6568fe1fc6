/*
 * Injects the app field of a WidevineKeysFetcher: injectMembers takes a fresh IZenveria from the
 * provider on each call and hands it to injectApp.
 */
package com.zenveria.android.video.exoplayer;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WidevineKeysFetcher_MembersInjector implements MembersInjector<WidevineKeysFetcher> {
  private final Provider<IZenveria> appProvider;

  public WidevineKeysFetcher_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<WidevineKeysFetcher> create(Provider<IZenveria> appProvider) {
    return new WidevineKeysFetcher_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(WidevineKeysFetcher instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Casts the Object to WidevineKeysFetcher, so any other type fails with ClassCastException, and
   * stores app as given, null included.
   */
  public static void injectApp(Object instance, IZenveria app) {
    ((WidevineKeysFetcher) instance).app = app;
  }
}
