/*
 * Fills SelectFolderChildFragment's app, channelsManager and settingsManager fields from three
 * Providers. It fetches each once per injectMembers call, in that order.
 */
package com.zenveria.android.upload.fragments;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectFolderChildFragment_MembersInjector implements MembersInjector<SelectFolderChildFragment> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  /**
   * Only keeps the providers; nothing is fetched until injectMembers runs.
   */
  public SelectFolderChildFragment_MembersInjector(Provider<IZenveria> appProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    this.appProvider = appProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  public static MembersInjector<SelectFolderChildFragment> create(Provider<IZenveria> appProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider) {
    return new SelectFolderChildFragment_MembersInjector(appProvider, channelsManagerProvider, settingsManagerProvider);
  }

  @Override
  public void injectMembers(SelectFolderChildFragment instance) {
    // Values are assigned in a fixed order: app, then channelsManager, then settingsManager.
    injectApp(instance, appProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
  }

  /**
   * The static helpers write the package-private fields directly, so callers must be in this
   * package.
   */
  public static void injectApp(SelectFolderChildFragment instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectChannelsManager(SelectFolderChildFragment instance,
      ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }

  public static void injectSettingsManager(SelectFolderChildFragment instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }
}
