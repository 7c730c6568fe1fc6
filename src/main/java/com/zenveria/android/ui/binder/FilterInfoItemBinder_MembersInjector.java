/*
 * Supplies the app field of a FilterInfoItemBinder. injectMembers takes one IZenveria from the
 * provider per call, and injectApp writes it straight into the field, so that field must stay
 * non-private and in this package.
 */
package com.zenveria.android.ui.binder;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilterInfoItemBinder_MembersInjector implements MembersInjector<FilterInfoItemBinder> {
  private final Provider<IZenveria> appProvider;

  public FilterInfoItemBinder_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public void injectMembers(FilterInfoItemBinder instance) {
    injectApp(instance, appProvider.get());
  }

  public static MembersInjector<FilterInfoItemBinder> create(Provider<IZenveria> appProvider) {
    return new FilterInfoItemBinder_MembersInjector(appProvider);
  }

  public static void injectApp(FilterInfoItemBinder instance, IZenveria app) {
    instance.app = app;
  }
}
