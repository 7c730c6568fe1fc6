/*
 * Supplies the share fragment's network manager through Dagger. injectMembers asks its single
 * Provider for a value and assigns it to the fragment's package-visible networkManager field. The
 * static create and injectNetworkManager methods let a component build the injector or set the
 * field directly.
 */
package com.zenveria.android.ui.fragment.collections;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionsShareCollectionFragment_MembersInjector implements MembersInjector<PermissionsShareCollectionFragment> {
  private final Provider<INetworkManager> networkManagerProvider;

  public PermissionsShareCollectionFragment_MembersInjector(Provider<INetworkManager> networkManagerProvider) { 
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<PermissionsShareCollectionFragment> create(Provider<INetworkManager> networkManagerProvider) {
    return new PermissionsShareCollectionFragment_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(PermissionsShareCollectionFragment instance) {
    // Calls get() on every injection, so the provider's binding decides whether fragments share
    // one manager.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(PermissionsShareCollectionFragment instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
