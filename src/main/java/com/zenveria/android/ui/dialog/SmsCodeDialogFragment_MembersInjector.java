/*
 * Fills the single injected networkManager field of SmsCodeDialogFragment from a Dagger provider.
 * injectMembers takes one value per call and passes it to the static setter. The setter writes the
 * package-visible field directly and can also be used alone.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmsCodeDialogFragment_MembersInjector implements MembersInjector<SmsCodeDialogFragment> {
  private final Provider<INetworkManager> networkManagerProvider;

  public SmsCodeDialogFragment_MembersInjector(Provider<INetworkManager> networkManagerProvider) {
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<SmsCodeDialogFragment> create(
      Provider<INetworkManager> networkManagerProvider) {
    return new SmsCodeDialogFragment_MembersInjector(networkManagerProvider);
  }

  @Override
  public void injectMembers(SmsCodeDialogFragment instance) {
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  public static void injectNetworkManager(SmsCodeDialogFragment instance,
      INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
