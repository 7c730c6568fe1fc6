/*
 * Dagger members injector that sets PreferencesStore's app field, which the store needs before
 * naming its preferences file. injectMembers takes one provider value per call, and injectApp
 * assigns a given value.
 */
package com.zenveria.android;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesStore_MembersInjector implements MembersInjector<PreferencesStore> {
  private final Provider<IZenveria> appProvider;

  public PreferencesStore_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<PreferencesStore> create(Provider<IZenveria> appProvider) {
    return new PreferencesStore_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(PreferencesStore instance) {
    instance.app = appProvider.get();
  }

  public static void injectApp(PreferencesStore instance, IZenveria app) {
    instance.app = app;
  }
}
