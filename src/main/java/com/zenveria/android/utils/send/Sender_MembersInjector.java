/*
 * Sets the one injected field of a Sender, app, from its provider; the static injectApp is also
 * called by DocumentSender's injector for the inherited field.
 */
package com.zenveria.android.utils.send;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Sender_MembersInjector implements MembersInjector<Sender> {
  private final Provider<IZenveria> appProvider;

  public Sender_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<Sender> create(Provider<IZenveria> appProvider) {
    return new Sender_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(Sender instance) {
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(Sender instance, IZenveria app) {
    instance.app = app;
  }
}
