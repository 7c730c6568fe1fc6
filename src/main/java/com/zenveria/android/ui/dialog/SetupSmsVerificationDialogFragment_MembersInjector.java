/*
 * Fills the single injected networkManager field of SetupSmsVerificationDialogFragment from a
 * Dagger provider. injectMembers takes one value from the provider on each call and passes it to
 * the static setter. The setter writes the package-visible field directly and can be called on its
 * own.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetupSmsVerificationDialogFragment_MembersInjector implements MembersInjector<SetupSmsVerificationDialogFragment> {
  private final Provider<INetworkManager> networkManagerProvider;

  public SetupSmsVerificationDialogFragment_MembersInjector(
      Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<SetupSmsVerificationDialogFragment> create(
      Provider<INetworkManager> networkManagerProvider) {
    return new SetupSmsVerificationDialogFragment_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(SetupSmsVerificationDialogFragment instance) {
    // The provider is queried per call, so sharing of the network manager follows the provider's
    // scope.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(SetupSmsVerificationDialogFragment instance,
      INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
