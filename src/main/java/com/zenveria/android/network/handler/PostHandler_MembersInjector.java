/*
 * Fills the networkManager field of an existing PostHandler through Dagger's MembersInjector
 * contract. create wraps a provider, and each injectMembers call asks that provider for a value
 * and writes it through the static setter.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostHandler_MembersInjector implements MembersInjector<PostHandler> {
  private final Provider<INetworkManager> networkManagerProvider;

  public PostHandler_MembersInjector(Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  @Override
  public void injectMembers(PostHandler instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static MembersInjector<PostHandler> create(Provider<INetworkManager> networkManagerProvider) {
    return new PostHandler_MembersInjector(networkManagerProvider);
  }

  /**
   * Assigns straight to the field with no null check, so a caller that already holds a manager can
   * set it without a provider.
   */
  public static void injectNetworkManager(PostHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
