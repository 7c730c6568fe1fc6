/*
 * Builds a ChannelActivity's dependencies from twenty Providers and writes them into its fields.
 * The Providers are stored once by the constructor or by create, and each injectMembers call asks
 * every Provider for a value. The first eight values go through the static setters of
 * ZenveriaActivity_MembersInjector, and the other twelve go through this class's own static
 * setters. Each setter is a single field assignment with no checks, so a null value is stored as
 * null. The Provider fields are final, so one injector can fill any number of ChannelActivity
 * instances.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each Provider type appears at most twice: the first copy feeds a
 * ZenveriaActivity_MembersInjector setter and the copy suffixed 2 feeds this class's setter.
 */
public final class ChannelActivity_MembersInjector implements MembersInjector<ChannelActivity> {
  /**
   * Used only for the first group of injections, which is handed to
   * ZenveriaActivity_MembersInjector.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  /**
   * Kept apart from appProvider, so the two app fields can be bound to different Providers even
   * though both hold an IZenveria.
   */
  private final Provider<IZenveria> appProvider2;

  private final Provider<ChannelsManager> channelsManagerProvider2;

  private final Provider<BaseMediaManager> mediaManagerProvider2;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  /**
   * Has a single Provider because only this class's setters inject a SecretManager.
   */
  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<INetworkManager> networkManagerProvider2;

  private final Provider<IDatabaseManager> databaseManagerProvider2;

  /**
   * This and the three Providers below feed only this class's setters, so there is one of each.
   */
  private final Provider<MetricsProvider> metricsProviderProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<UploadManager> uploadManagerProvider;

  private final Provider<UserCollectionsProvider> collectionsProviderProvider;

  /**
   * The argument order must match the order in create and the meaning of each field, because
   * Providers of the same type are told apart only by position. Swapping appProvider and
   * appProvider2 still compiles but feeds each field from the other's binding.
   */
  public ChannelActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<IZenveria> appProvider2, Provider<ChannelsManager> channelsManagerProvider2, Provider<BaseMediaManager> mediaManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<SecretManager> secretManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<INetworkManager> networkManagerProvider2, Provider<IDatabaseManager> databaseManagerProvider2, Provider<MetricsProvider> metricsProviderProvider, Provider<DrawableManager> drawableManagerProvider, Provider<UploadManager> uploadManagerProvider, Provider<UserCollectionsProvider> collectionsProviderProvider) {  
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.appProvider2 = appProvider2;
    this.channelsManagerProvider2 = channelsManagerProvider2;
    this.mediaManagerProvider2 = mediaManagerProvider2;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.secretManagerProvider = secretManagerProvider;
    this.contentSourceManagerProvider2 = contentSourceManagerProvider2;
    this.networkManagerProvider2 = networkManagerProvider2;
    this.databaseManagerProvider2 = databaseManagerProvider2;
    this.metricsProviderProvider = metricsProviderProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.collectionsProviderProvider = collectionsProviderProvider;
  }

  /**
   * Static factory that passes its twenty arguments, in the same order, straight to the
   * constructor and returns the injector as a MembersInjector.
   */
  public static MembersInjector<ChannelActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<IZenveria> appProvider2, Provider<ChannelsManager> channelsManagerProvider2, Provider<BaseMediaManager> mediaManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<SecretManager> secretManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<INetworkManager> networkManagerProvider2, Provider<IDatabaseManager> databaseManagerProvider2, Provider<MetricsProvider> metricsProviderProvider, Provider<DrawableManager> drawableManagerProvider, Provider<UploadManager> uploadManagerProvider, Provider<UserCollectionsProvider> collectionsProviderProvider) {  
      return new ChannelActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, appProvider2, channelsManagerProvider2, mediaManagerProvider2, settingsManagerProvider2, secretManagerProvider, contentSourceManagerProvider2, networkManagerProvider2, databaseManagerProvider2, metricsProviderProvider, drawableManagerProvider, uploadManagerProvider, collectionsProviderProvider);
  }

  /**
   * Calls get() once on each of the twenty Providers per call, so a Provider that builds a new
   * object each time gives a fresh one to every activity. A null Provider fails here with a
   * NullPointerException, not at construction.
   */
  @Override
  public void injectMembers(ChannelActivity instance) {  
    // The eight injections through ZenveriaActivity_MembersInjector run first, and this class's
    // twelve setters follow in the order of the fields.
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    // From this line on, the setters are this class's own and write the fields directly on the
    // ChannelActivity instance.
    injectApp(instance, appProvider2.get());
    injectChannelsManager(instance, channelsManagerProvider2.get());
    injectMediaManager(instance, mediaManagerProvider2.get());
    injectSettingsManager(instance, settingsManagerProvider2.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    injectNetworkManager(instance, networkManagerProvider2.get());
    injectDatabaseManager(instance, databaseManagerProvider2.get());
    injectMetricsProvider(instance, metricsProviderProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectUploadManager(instance, uploadManagerProvider.get());
    injectCollectionsProvider(instance, collectionsProviderProvider.get());
  }

  /**
   * Each static setter writes one field directly, so that field must be visible from this package.
   * A caller can use a setter to inject a single field without building the whole injector.
   */
  public static void injectApp(ChannelActivity instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectChannelsManager(ChannelActivity instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }

  public static void injectMediaManager(ChannelActivity instance, BaseMediaManager mediaManager) {  
    instance.mediaManager = mediaManager;
  }

  public static void injectSettingsManager(ChannelActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  /**
   * SecretManager is injected only by this class and is not passed to
   * ZenveriaActivity_MembersInjector.
   */
  public static void injectSecretManager(ChannelActivity instance, SecretManager secretManager) {  
    instance.secretManager = secretManager;
  }

  public static void injectContentSourceManager(ChannelActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectNetworkManager(ChannelActivity instance, INetworkManager networkManager) {  
    instance.networkManager = networkManager;
  }

  public static void injectDatabaseManager(ChannelActivity instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectMetricsProvider(ChannelActivity instance, MetricsProvider metricsProvider) {  
    instance.metricsProvider = metricsProvider;
  }

  public static void injectDrawableManager(ChannelActivity instance, DrawableManager drawableManager) {  
    instance.drawableManager = drawableManager;
  }

  public static void injectUploadManager(ChannelActivity instance, UploadManager uploadManager) {  
    instance.uploadManager = uploadManager;
  }

  /**
   * The last field written by injectMembers. Nothing reads it back here, and a later call replaces
   * the value.
   */
  public static void injectCollectionsProvider(ChannelActivity instance, UserCollectionsProvider collectionsProvider) {  
    instance.collectionsProvider = collectionsProvider;
  }
}
