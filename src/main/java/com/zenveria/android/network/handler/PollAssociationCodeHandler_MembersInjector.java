/*
 * Dagger member injector for PollAssociationCodeHandler. It sets the handler's one package-private
 * field, the network manager, from a provider.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PollAssociationCodeHandler_MembersInjector
    implements MembersInjector<PollAssociationCodeHandler> {
  private final Provider<INetworkManager> networkManagerProvider;

  public PollAssociationCodeHandler_MembersInjector(
      Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<PollAssociationCodeHandler> create(
      Provider<INetworkManager> networkManagerProvider) {
    return new PollAssociationCodeHandler_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(PollAssociationCodeHandler instance) {
    // The handler extends DefaultHandler, so there is no inherited field and no superclass
    // injector to call.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(
      PollAssociationCodeHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
