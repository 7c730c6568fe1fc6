/*
 * Sets the app field of a BaseContentSourceManager from a Dagger provider, reading the provider
 * once for each injectMembers call.
 */
package com.zenveria.android;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseContentSourceManager_MembersInjector implements MembersInjector<BaseContentSourceManager> {
  private final Provider<IZenveria> appProvider;

  public BaseContentSourceManager_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<BaseContentSourceManager> create(Provider<IZenveria> appProvider) {
    return new BaseContentSourceManager_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(BaseContentSourceManager instance) {
    injectApp(instance, appProvider.get());
  }

  // Works for every subclass because the field is declared in the abstract base class.
  public static void injectApp(BaseContentSourceManager instance, IZenveria app) {
    instance.app = app;
  }
}
