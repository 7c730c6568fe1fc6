/*
 * Fills the injected fields of ChooseAccountActivity from twelve providers. injectMembers first
 * sets eight members through ZenveriaActivity_MembersInjector's static helpers, then sets the four
 * fields this activity declares itself. Settings manager and content source manager each have two
 * providers, one feeding the inherited member and one the activity's own field, so the two can
 * hold different instances depending on how the providers are scoped. ChooseAccountActivity calls
 * Zenveria.getComponent().inject(this) in onCreate before any of these fields is read.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseAccountActivity_MembersInjector
    implements MembersInjector<ChooseAccountActivity> {
  /**
   * Each provider is kept and asked for a value on every injectMembers call, so one injector can
   * fill many activity instances.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<MetricsProvider> metricsProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  /**
   * Parameter order matters: the two settings manager providers share a type, as do the two
   * content source manager providers, so swapping them would send values to the wrong members
   * without a compile error.
   */
  public ChooseAccountActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider2,
      Provider<MetricsProvider> metricsProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.contentSourceManagerProvider2 = contentSourceManagerProvider2;
    this.metricsProvider = metricsProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor.
   */
  public static MembersInjector<ChooseAccountActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider2,
      Provider<MetricsProvider> metricsProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    return new ChooseAccountActivity_MembersInjector(
        contentSourceManagerProvider,
        appProvider,
        networkManagerProvider,
        databaseManagerProvider,
        settingsManagerProvider,
        mediaManagerProvider,
        mediaUtilsProvider,
        channelsManagerProvider,
        settingsManagerProvider2,
        contentSourceManagerProvider2,
        metricsProvider,
        drawableManagerProvider);
  }

  /**
   * Inherited members are set first, then this activity's own fields; each provider's get() is
   * called once per injection.
   */
  @Override
  public void injectMembers(ChooseAccountActivity instance) {
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance,
        contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance,
        networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance,
        databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance,
        settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance,
        channelsManagerProvider.get());
    // These set ChooseAccountActivity's own settingsManager and contentSourceManager fields,
    // separate from the inherited members set above.
    injectSettingsManager(instance, settingsManagerProvider2.get());
    injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    injectMetricsProvider(instance, metricsProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Static setters assign straight to the activity's package-visible fields, so a single field can
   * be set without the whole injector.
   */
  public static void injectSettingsManager(ChooseAccountActivity instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(ChooseAccountActivity instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectMetricsProvider(ChooseAccountActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectDrawableManager(ChooseAccountActivity instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
