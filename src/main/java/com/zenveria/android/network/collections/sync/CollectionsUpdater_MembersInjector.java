/*
 * Supplies CollectionsUpdater's app field: injectMembers takes a value from the provider on each
 * call and hands it to injectApp, which writes the package-private field directly.
 */
package com.zenveria.android.network.collections.sync;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CollectionsUpdater_MembersInjector implements MembersInjector<CollectionsUpdater> {
  private final Provider<IZenveria> appProvider;

  public CollectionsUpdater_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<CollectionsUpdater> create(Provider<IZenveria> appProvider) {
    return new CollectionsUpdater_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(CollectionsUpdater instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Usable without an injector instance when the value is already at hand.
   */
  public static void injectApp(CollectionsUpdater instance, IZenveria app) {
    instance.app = app;
  }
}
