/*
 * Dagger members injector that sets MetricsProvider's app field. injectMembers takes one provider
 * value per call, and the static injectApp assigns a given value directly. MetricsProvider needs
 * app set before its constructor reads resources.
 */
package com.zenveria.android;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MetricsProvider_MembersInjector implements MembersInjector<MetricsProvider> {
  private final Provider<IZenveria> appProvider;

  public MetricsProvider_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<MetricsProvider> create(Provider<IZenveria> appProvider) {
    return new MetricsProvider_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(MetricsProvider instance) {
    instance.app = appProvider.get();
  }

  public static void injectApp(MetricsProvider instance, IZenveria app) {
    instance.app = app;
  }
}
