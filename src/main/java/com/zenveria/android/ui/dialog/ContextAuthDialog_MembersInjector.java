/*
 * Sets the injected fields of a ContextAuthDialog from five providers, each read once per
 * injectMembers call. The first IZenveria provider goes to the base fragment through the
 * ZenveriaDialogFragment injector, and the second goes to this dialog's own app field. The
 * remaining providers fill secretManager, contentSourceManager and networkManager. The static
 * inject methods assign the package-visible fields directly, which requires this class to sit in
 * the dialog's package.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.fragment.ZenveriaDialogFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContextAuthDialog_MembersInjector
    implements MembersInjector<ContextAuthDialog> {
  private final Provider<IZenveria> appProvider;

  private final Provider<IZenveria> appProvider2;

  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  /**
   * Providers are only stored here; nothing is fetched until injectMembers runs.
   */
  public ContextAuthDialog_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<IZenveria> appProvider2,
      Provider<SecretManager> secretManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.appProvider2 = appProvider2;
    this.secretManagerProvider = secretManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Static factory that takes the providers in the same order as the constructor.
   */
  public static MembersInjector<ContextAuthDialog> create(
      Provider<IZenveria> appProvider,
      Provider<IZenveria> appProvider2,
      Provider<SecretManager> secretManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new ContextAuthDialog_MembersInjector(appProvider, appProvider2, secretManagerProvider, contentSourceManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(ContextAuthDialog instance) {
    // The base-class value is set first and the dialog's own field second; the two come from
    // separate providers.
    ZenveriaDialogFragment_MembersInjector.injectApp(instance, appProvider.get());
    injectApp(instance, appProvider2.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Writes ContextAuthDialog's own app field, which its login and result code read.
   */
  public static void injectApp(ContextAuthDialog instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSecretManager(ContextAuthDialog instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectContentSourceManager(ContextAuthDialog instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectNetworkManager(ContextAuthDialog instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
