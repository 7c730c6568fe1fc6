/*
 * Fills four fields of a CollectionShareDialogFragment from Dagger providers. injectMembers asks
 * each provider for a value and assigns it through the matching static inject method. Those
 * methods can also be called alone to set a single field.
 */
package com.zenveria.android.ui.fragment.collections;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CollectionShareDialogFragment_MembersInjector implements MembersInjector<CollectionShareDialogFragment> {
  /**
   * One provider per injected field. Each provider is kept and asked again on every injectMembers
   * call.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public CollectionShareDialogFragment_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  /**
   * Factory with the same arguments as the constructor.
   */
  public static MembersInjector<CollectionShareDialogFragment> create(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new CollectionShareDialogFragment_MembersInjector(appProvider, settingsManagerProvider, networkManagerProvider, contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(CollectionShareDialogFragment instance) {
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectApp(CollectionShareDialogFragment instance,
      IZenveria app) {
    // Writes the field directly, so the field must be accessible from this package and cannot be
    // private.
    instance.app = app;
  }

  public static void injectSettingsManager(CollectionShareDialogFragment instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectNetworkManager(CollectionShareDialogFragment instance,
      INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectContentSourceManager(CollectionShareDialogFragment instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
