/*
 * Fills the injected app field of an AbstractMediaStore: injectMembers takes an IZenveria from the
 * provider and hands it to injectApp, which assigns the field directly.
 */
package com.zenveria.android.store;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AbstractMediaStore_MembersInjector implements MembersInjector<AbstractMediaStore> {
  private final Provider<IZenveria> appProvider;

  public AbstractMediaStore_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<AbstractMediaStore> create(Provider<IZenveria> appProvider) {
    return new AbstractMediaStore_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(AbstractMediaStore instance) {
    // The provider is asked again on every injection, so its binding decides whether stores share
    // one instance.
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(AbstractMediaStore instance, IZenveria app) {
    // The field has no access modifier, so only code in this package can set it.
    instance.app = app;
  }
}
