/*
 * Supplies the app field of a NetworkConnectionReceiver from a provider. The receiver requests
 * this injection itself, and only while that field is still null.
 */
package com.zenveria.android.receiver;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkConnectionReceiver_MembersInjector implements MembersInjector<NetworkConnectionReceiver> {
  private final Provider<IZenveria> appProvider;

  public NetworkConnectionReceiver_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<NetworkConnectionReceiver> create(Provider<IZenveria> appProvider) {
    return new NetworkConnectionReceiver_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(NetworkConnectionReceiver instance) {
    injectApp(instance, appProvider.get());
  }

  // Assigns the field directly, so after this call the receiver no longer requests injection
  // unless app is null.
  public static void injectApp(NetworkConnectionReceiver instance, IZenveria app) {
    instance.app = app;
  }
}
