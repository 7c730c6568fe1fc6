/*
 * Fills the app field of PhoneStateListenerRegistrator from a Provider of IZenveria. The
 * constructor and create only store the provider, and a value is fetched from it on each
 * injectMembers call.
 */
package com.zenveria.android.phone;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhoneStateListenerRegistrator_MembersInjector
    implements MembersInjector<PhoneStateListenerRegistrator> {
  private final Provider<IZenveria> appProvider;

  public PhoneStateListenerRegistrator_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<PhoneStateListenerRegistrator> create(
      Provider<IZenveria> appProvider) {
    return new PhoneStateListenerRegistrator_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(PhoneStateListenerRegistrator instance) {
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(PhoneStateListenerRegistrator instance, IZenveria app) {
    // Assigns the field directly, so app must stay non-private and in this package.
    instance.app = app;
  }
}
