/*
 * Fills the dependency fields of an InteractiveViewerActivity through Dagger's MembersInjector
 * contract. Fourteen providers are stored by the constructor or by the create factory, and
 * injectMembers calls get() on each in turn. The first eight values go through
 * ZenveriaActivity_MembersInjector's setters and the next five through
 * BaseInteractiveViewerActivity_MembersInjector's. The last is written by this class into the
 * activity's own contentSourceManager field. The static injectContentSourceManager can also set
 * that one field by itself.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractiveViewerActivity_MembersInjector
    implements MembersInjector<InteractiveViewerActivity> {
  /**
   * Each numbered variant of a provider type feeds a different group of setters;
   * contentSourceManager, for example, has three providers, one per group, so the constructor
   * order decides which setter receives which provider's value.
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
   * From here on the providers feed BaseInteractiveViewerActivity_MembersInjector's five setters,
   * in the order media, database, content source, settings, channels.
   */
  private final Provider<BaseMediaManager> mediaManagerProvider2;

  private final Provider<IDatabaseManager> databaseManagerProvider2;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  private final Provider<ChannelsManager> channelsManagerProvider2;

  /**
   * Supplies the contentSourceManager that InteractiveViewerActivity.onCreate uses for its
   * authorization check.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider3;

  public InteractiveViewerActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider2,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<ChannelsManager> channelsManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider3) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.mediaManagerProvider2 = mediaManagerProvider2;
    this.databaseManagerProvider2 = databaseManagerProvider2;
    this.contentSourceManagerProvider2 = contentSourceManagerProvider2;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.channelsManagerProvider2 = channelsManagerProvider2;
    this.contentSourceManagerProvider3 = contentSourceManagerProvider3;
  }

  /**
   * Static factory that forwards all fourteen providers unchanged and in order to the constructor;
   * nothing is validated, so a null provider shows up only as a failure inside injectMembers.
   */
  public static MembersInjector<InteractiveViewerActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider2,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<ChannelsManager> channelsManagerProvider2,
      Provider<BaseContentSourceManager> contentSourceManagerProvider3) {
    return new InteractiveViewerActivity_MembersInjector(
        contentSourceManagerProvider, appProvider,
        networkManagerProvider, databaseManagerProvider,
        settingsManagerProvider, mediaManagerProvider,
        mediaUtilsProvider, channelsManagerProvider,
        mediaManagerProvider2, databaseManagerProvider2,
        contentSourceManagerProvider2, settingsManagerProvider2,
        channelsManagerProvider2, contentSourceManagerProvider3);
  }

  /**
   * Each provider is asked once per call, in field order. Three separate get() calls fill the
   * content-source setters, and two each fill the media, database, settings and channel setters.
   * Whether those calls share an instance depends on how the providers are bound.
   */
  @Override
  public void injectMembers(InteractiveViewerActivity instance) {
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    BaseInteractiveViewerActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider2.get());
    BaseInteractiveViewerActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider2.get());
    BaseInteractiveViewerActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    BaseInteractiveViewerActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider2.get());
    BaseInteractiveViewerActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider2.get());
    // Runs last, so this field is set only after all the base setters have run.
    injectContentSourceManager(instance, contentSourceManagerProvider3.get());
  }

  /**
   * Assigns directly, which requires InteractiveViewerActivity.contentSourceManager to be visible
   * from this package; the field's transient modifier does not affect this.
   */
  public static void injectContentSourceManager(InteractiveViewerActivity instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
