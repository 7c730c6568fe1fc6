/*
 * Fills the app and channels manager fields of a ProgressIndicatorUpdater. injectMembers takes one
 * value from each stored provider and passes it to the matching static setter, app first.
 */
package com.zenveria.android.media;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProgressIndicatorUpdater_MembersInjector
    implements MembersInjector<ProgressIndicatorUpdater> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  public ProgressIndicatorUpdater_MembersInjector(
      Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {
    this.appProvider = appProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  public static MembersInjector<ProgressIndicatorUpdater> create(
      Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {
    return new ProgressIndicatorUpdater_MembersInjector(appProvider, channelsManagerProvider);
  }

  @Override
  public void injectMembers(ProgressIndicatorUpdater instance) {
    injectApp(instance, appProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  /**
   * Assigns the package-visible field directly, with no null check.
   */
  public static void injectApp(ProgressIndicatorUpdater instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectChannelsManager(
      ProgressIndicatorUpdater instance, ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }
}
