/*
 * Fills the dependency fields of an EpisodeShowActivity from twelve Dagger Providers held since
 * construction. injectMembers first hands eight values to the ZenveriaActivity_MembersInjector
 * setters for the base-class fields, then passes four more to this class's own static setters,
 * which assign fields through the EpisodeShowActivity type. Every injectMembers call asks each
 * Provider for a value with get(), so whether instances are shared is decided by the providers,
 * not here. The static setters take the activity and a value and write one field each, so other
 * code can call them directly.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector, so it sets fields on an existing activity object rather
 * than creating one.
 */
public final class EpisodeShowActivity_MembersInjector implements MembersInjector<EpisodeShowActivity> {

    /**
     * The first eight providers feed the ZenveriaActivity_MembersInjector setters in
     * injectMembers.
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
     * The last four providers feed this class's own setters, which run after the base-class
     * setters.
     */
    private final Provider<BaseContentSourceManager> activityContentSourceManagerProvider;
    private final Provider<IDatabaseManager> activityDatabaseManagerProvider;
    private final Provider<BaseMediaManager> activityMediaManagerProvider;
    private final Provider<DrawableManager> drawableManagerProvider;

    /**
     * Keeps each provider reference without calling it; nothing is resolved until injectMembers
     * runs.
     */
    public EpisodeShowActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> activityContentSourceManagerProvider,
      Provider<IDatabaseManager> activityDatabaseManagerProvider,
      Provider<BaseMediaManager> activityMediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.activityContentSourceManagerProvider = activityContentSourceManagerProvider;
    this.activityDatabaseManagerProvider = activityDatabaseManagerProvider;
    this.activityMediaManagerProvider = activityMediaManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  /**
   * Factory that only forwards its arguments, in the same order, to the constructor.
   */
  public static MembersInjector<EpisodeShowActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> activityContentSourceManagerProvider,
      Provider<IDatabaseManager> activityDatabaseManagerProvider,
      Provider<BaseMediaManager> activityMediaManagerProvider,
      Provider<DrawableManager> drawableManagerProvider) {
    return new EpisodeShowActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, activityContentSourceManagerProvider, activityDatabaseManagerProvider, activityMediaManagerProvider, drawableManagerProvider);
  }

  /**
   * Base-class fields are written first and the EpisodeShowActivity fields last, so when both
   * write the same field name, the value set through this class's setters is the one left in
   * place.
   */
  @Override
  public void injectMembers(EpisodeShowActivity instance) {
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    // These four setters write contentSourceManager, databaseManager, mediaManager and
    // drawableManager as seen through the EpisodeShowActivity type, using the activity-specific
    // providers.
    injectContentSourceManager(instance, activityContentSourceManagerProvider.get());
    injectDatabaseManager(instance, activityDatabaseManagerProvider.get());
    injectMediaManager(instance, activityMediaManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so a null value is stored as given.
   */
  public static void injectContentSourceManager(EpisodeShowActivity instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectDatabaseManager(EpisodeShowActivity instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(EpisodeShowActivity instance,
      BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDrawableManager(EpisodeShowActivity instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
