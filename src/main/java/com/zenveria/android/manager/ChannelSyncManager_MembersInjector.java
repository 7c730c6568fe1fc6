/*
 * Fills the nine dependency fields of a ChannelSyncManager that already exists, as a Dagger
 * MembersInjector. The constructor or create stores one Provider per dependency. injectMembers
 * then asks each provider for a value and hands it to the matching static inject method, which
 * writes it straight into the target's field. The static methods can also be called one at a time
 * with a value in hand, skipping the providers. Only the stored providers persist between calls,
 * so one injector can fill many instances.
 */
package com.zenveria.android.manager;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelSyncManager_MembersInjector
    implements MembersInjector<ChannelSyncManager> {
  /**
   * The provider fields are fixed at construction and read only in injectMembers; the injector
   * keeps no resolved values of its own, so each injection asks the providers again.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MetricsProvider> metricsProvider;

  /**
   * Stores the providers without calling them or checking them for null, so a provider that fails
   * or is null shows up only when injectMembers calls get.
   */
  public ChannelSyncManager_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MetricsProvider> metricsProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.metricsProvider = metricsProvider;
  }

  /**
   * Static factory that only forwards to the constructor, returning the MembersInjector interface
   * type so callers need not name this class.
   */
  public static MembersInjector<ChannelSyncManager> create(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MetricsProvider> metricsProvider) {
    return new ChannelSyncManager_MembersInjector(
        appProvider,
        settingsManagerProvider,
        contentSourceManagerProvider,
        databaseManagerProvider,
        networkManagerProvider,
        drawableManagerProvider,
        channelsManagerProvider,
        mediaManagerProvider,
        metricsProvider);
  }

  @Override
  public void injectMembers(ChannelSyncManager instance) {
    // Each get happens right before its field is written, in this fixed order; if a provider
    // throws midway, the fields earlier in the list are already set on the instance and the later
    // ones keep whatever values they held.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectMetricsProvider(instance, metricsProvider.get());
  }

  /**
   * Writes the field directly, so ChannelSyncManager must keep app visible to this package; a null
   * argument is stored as is, with no check.
   */
  public static void injectApp(ChannelSyncManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(
      ChannelSyncManager instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(
      ChannelSyncManager instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectDatabaseManager(
      ChannelSyncManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(
      ChannelSyncManager instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectDrawableManager(
      ChannelSyncManager instance, DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }

  public static void injectChannelsManager(
      ChannelSyncManager instance, ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }

  public static void injectMediaManager(
      ChannelSyncManager instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectMetricsProvider(
      ChannelSyncManager instance, MetricsProvider metricsProvider) {
    // Like every other inject method here, this overwrites any value the field held before, so
    // calling injectMembers twice on one instance replaces each dependency with whatever the
    // providers return the second time.
    instance.metricsProvider = metricsProvider;
  }
}
