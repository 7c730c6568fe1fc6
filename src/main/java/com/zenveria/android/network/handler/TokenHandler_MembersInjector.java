/*
 * Fills the networkManager field of an existing TokenHandler through Dagger's MembersInjector
 * contract. create wraps a provider, and each injectMembers call asks that provider for a value
 * and writes it through the static setter.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TokenHandler_MembersInjector implements MembersInjector<TokenHandler> {
  private final Provider<INetworkManager> networkManagerProvider;

  public TokenHandler_MembersInjector(Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public void injectMembers(TokenHandler instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static MembersInjector<TokenHandler> create(Provider<INetworkManager> networkManagerProvider) {
    return new TokenHandler_MembersInjector(networkManagerProvider);
  }

  /**
   * Assigns straight to the field with no null check; TokenHandler's constructor reaches this
   * through the component's inject call.
   */
  public static void injectNetworkManager(TokenHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
