/*
 * A Dagger MembersInjector for Utils. It sets the app field from its provider each time members
 * are injected.
 */
package com.zenveria.android.utils;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Utils_MembersInjector implements MembersInjector<Utils> {
  private final Provider<IZenveria> appProvider;

  public Utils_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<Utils> create(Provider<IZenveria> appProvider) {
    return new Utils_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(Utils instance) {
    // The provider is asked again on each injection, so its own scoping decides whether instances
    // are shared.
    injectApp(instance, appProvider.get());
  }

  // This writes the field directly, so the field has to be visible to this package.
  public static void injectApp(Utils instance, IZenveria app) {
    instance.app = app;
  }
}
