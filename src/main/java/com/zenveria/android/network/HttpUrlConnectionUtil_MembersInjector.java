/*
 * Sets the only injected field of HttpUrlConnectionUtil, its network manager, from a Dagger
 * provider. HttpUrlConnectionUtil's constructor asks the component to inject it.
 */
package com.zenveria.android.network;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HttpUrlConnectionUtil_MembersInjector implements MembersInjector<HttpUrlConnectionUtil> {
  private final Provider<INetworkManager> networkManagerProvider;

  public HttpUrlConnectionUtil_MembersInjector(Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<HttpUrlConnectionUtil> create(Provider<INetworkManager> networkManagerProvider) {
    return new HttpUrlConnectionUtil_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(HttpUrlConnectionUtil instance) {
    // The provider is asked on each injection, so its binding scope decides whether instances
    // share one network manager.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(HttpUrlConnectionUtil instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
