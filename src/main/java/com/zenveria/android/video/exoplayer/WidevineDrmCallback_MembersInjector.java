/*
 * Dagger members injector for WidevineDrmCallback: holds a provider for each of its two injected
 * fields and, in injectMembers, asks each provider once and writes the result straight into the
 * field.
 */
package com.zenveria.android.video.exoplayer;

import com.zenveria.android.IZenveria;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WidevineDrmCallback_MembersInjector implements MembersInjector<WidevineDrmCallback> {
  private final Provider<INetworkManager> networkManagerProvider;
  private final Provider<IZenveria> appProvider;

  public WidevineDrmCallback_MembersInjector(Provider<INetworkManager> networkManagerProvider,
      Provider<IZenveria> appProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<WidevineDrmCallback> create(
      Provider<INetworkManager> networkManagerProvider, Provider<IZenveria> appProvider) {
    return new WidevineDrmCallback_MembersInjector(networkManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(WidevineDrmCallback instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  /**
   * Takes Object and casts it, so anything other than a WidevineDrmCallback throws
   * ClassCastException; the field has no access modifier, which lets this same-package class
   * assign it.
   */
  public static void injectNetworkManager(Object instance, INetworkManager networkManager) {
    ((WidevineDrmCallback) instance).networkManager = networkManager;
  }

  public static void injectApp(Object instance, IZenveria app) {
    ((WidevineDrmCallback) instance).app = app;
  }
}
