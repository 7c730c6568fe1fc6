/*
 * Fills the network manager field of GetUserAssociationCodeHandler from a provider, asking for a
 * value on each injectMembers call. create is a factory equivalent to the constructor. The static
 * setter assigns the field directly, which works because it is non-private and in the same
 * package.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetUserAssociationCodeHandler_MembersInjector implements MembersInjector<GetUserAssociationCodeHandler> {
  private final Provider<INetworkManager> networkManagerProvider;

  public GetUserAssociationCodeHandler_MembersInjector(Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<GetUserAssociationCodeHandler> create(Provider<INetworkManager> networkManagerProvider) {
    return new GetUserAssociationCodeHandler_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(GetUserAssociationCodeHandler instance) {
    // The provider is asked at injection time, so each handler receives whatever it returns then.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(GetUserAssociationCodeHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
