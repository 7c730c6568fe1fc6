/*
 * Dagger MembersInjector that sets PermissionFactory's package-private app field from its
 * Provider, calling get() on every injectMembers call.
 */
package com.zenveria.android.permission;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionFactory_MembersInjector implements MembersInjector<PermissionFactory> {
  private final Provider<IZenveria> appProvider;

  public PermissionFactory_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<PermissionFactory> create(Provider<IZenveria> appProvider) {
    return new PermissionFactory_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(PermissionFactory instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Static setter that can be used without an injector instance; it must live in the same package
   * to reach the field.
   */
  public static void injectApp(PermissionFactory instance, IZenveria app) {
    instance.app = app;
  }
}
