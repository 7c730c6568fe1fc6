/*
 * Fills the app field of a LinkShareCollectionFragment under Dagger's MembersInjector contract.
 * injectMembers asks the held provider for an IZenveria on each call and writes it through
 * injectApp, which callers can also use directly with an instance they already have.
 */
package com.zenveria.android.ui.fragment.collections;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkShareCollectionFragment_MembersInjector implements MembersInjector<LinkShareCollectionFragment> {
  private final Provider<IZenveria> appProvider;

  public LinkShareCollectionFragment_MembersInjector(
      Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<LinkShareCollectionFragment> create(
      Provider<IZenveria> appProvider) {
    return new LinkShareCollectionFragment_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(LinkShareCollectionFragment instance) {
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(LinkShareCollectionFragment instance,
      IZenveria app) {
    instance.app = app;
  }
}
