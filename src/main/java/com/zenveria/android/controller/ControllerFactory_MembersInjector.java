/*
 * Sets ControllerFactory's injected app field from a provider. injectMembers takes one value per
 * call and passes it to the static injectApp, which writes the field directly, so app must stay
 * visible to this package.
 */
package com.zenveria.android.controller;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ControllerFactory_MembersInjector implements MembersInjector<ControllerFactory> {
  private final Provider<IZenveria> appProvider;

  public ControllerFactory_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<ControllerFactory> create(Provider<IZenveria> appProvider) {
    return new ControllerFactory_MembersInjector(appProvider);}

  @Override
  public void injectMembers(ControllerFactory instance) {
    // Each call asks the provider again, so the binding's scope decides whether factories share
    // one app.
    injectApp(instance, appProvider.get());}

  /**
   * Injects the {@code app} field.
   */
  public static void injectApp(ControllerFactory instance, IZenveria app) {
    instance.app = app;};}
