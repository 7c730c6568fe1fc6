/*
 * Fills the injected fields of a PlayerActivity from seventeen Dagger providers. The constructor
 * and the static create factory take the providers in one fixed order and keep them as fields.
 * Each injectMembers call asks every provider once and hands each value to a static setter. Eight
 * values go to ZenveriaActivity_MembersInjector, two go to NoteZenveriaActivity_MembersInjector,
 * and seven go to this class's own setters, which cast the target and assign a PlayerActivity
 * field. Several providers share a type, so only the argument order ties each provider to its
 * field.
 */
package com.zenveria.android.video.exoplayer;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.activity.NoteZenveriaActivity_MembersInjector;
import com.zenveria.android.ui.activity.ZenveriaActivity_MembersInjector;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
  /**
   * The first eight providers feed the ZenveriaActivity_MembersInjector setters in injectMembers.
   * This content source provider is separate from the two other BaseContentSourceManager providers
   * below and may give a different instance.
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
   * These two providers feed the NoteZenveriaActivity_MembersInjector setters.
   */
  private final Provider<BaseContentSourceManager> noteContentSourceManagerProvider;

  private final Provider<ISettingsManager> noteSettingsManagerProvider;

  /**
   * The seven player providers feed this class's own setters, which write PlayerActivity's fields
   * directly.
   */
  private final Provider<IZenveria> playerAppProvider;

  private final Provider<INetworkManager> playerNetworkManagerProvider;

  private final Provider<ISettingsManager> playerSettingsManagerProvider;

  private final Provider<IDatabaseManager> playerDatabaseManagerProvider;

  private final Provider<BaseMediaManager> playerMediaManagerProvider;

  private final Provider<BaseContentSourceManager> playerContentSourceManagerProvider;

  private final Provider<MediaUtils> playerMediaUtilsProvider;

  /**
   * The parameters come in three groups that match the field groups. Swapping two of the same
   * type, such as the three ISettingsManager providers, still compiles but wires the wrong value
   * into each field.
   */
  public PlayerActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
      Provider<ISettingsManager> noteSettingsManagerProvider,
      Provider<IZenveria> playerAppProvider,
      Provider<INetworkManager> playerNetworkManagerProvider,
      Provider<ISettingsManager> playerSettingsManagerProvider,
      Provider<IDatabaseManager> playerDatabaseManagerProvider,
      Provider<BaseMediaManager> playerMediaManagerProvider,
      Provider<BaseContentSourceManager> playerContentSourceManagerProvider,
      Provider<MediaUtils> playerMediaUtilsProvider) {
    // Stores the providers without calling them, so building the injector does no work on the
    // dependencies.
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.noteContentSourceManagerProvider = noteContentSourceManagerProvider;
    this.noteSettingsManagerProvider = noteSettingsManagerProvider;
    this.playerAppProvider = playerAppProvider;
    this.playerNetworkManagerProvider = playerNetworkManagerProvider;
    this.playerSettingsManagerProvider = playerSettingsManagerProvider;
    this.playerDatabaseManagerProvider = playerDatabaseManagerProvider;
    this.playerMediaManagerProvider = playerMediaManagerProvider;
    this.playerContentSourceManagerProvider = playerContentSourceManagerProvider;
    this.playerMediaUtilsProvider = playerMediaUtilsProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor and returns the injector typed
   * as a MembersInjector.
   */
  public static MembersInjector<PlayerActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<BaseContentSourceManager> noteContentSourceManagerProvider,
      Provider<ISettingsManager> noteSettingsManagerProvider,
      Provider<IZenveria> playerAppProvider,
      Provider<INetworkManager> playerNetworkManagerProvider,
      Provider<ISettingsManager> playerSettingsManagerProvider,
      Provider<IDatabaseManager> playerDatabaseManagerProvider,
      Provider<BaseMediaManager> playerMediaManagerProvider,
      Provider<BaseContentSourceManager> playerContentSourceManagerProvider,
      Provider<MediaUtils> playerMediaUtilsProvider) {
    // Only forwards the providers; no provider is called until injectMembers runs.
    return new PlayerActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, noteContentSourceManagerProvider, noteSettingsManagerProvider, playerAppProvider, playerNetworkManagerProvider, playerSettingsManagerProvider, playerDatabaseManagerProvider, playerMediaManagerProvider, playerContentSourceManagerProvider, playerMediaUtilsProvider);
  }

  @Override
  public void injectMembers(PlayerActivity instance) {
    // Each get() runs again on every injectMembers call, so whether the activity shares instances
    // with other objects depends on each provider's scope. The setters run in a fixed order: the
    // ZenveriaActivity group, then the NoteZenveriaActivity group, then this class's own setters
    // last.
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, noteContentSourceManagerProvider.get());
    NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, noteSettingsManagerProvider.get());
    // From here the values land in PlayerActivity's own fields. A provider that returns null
    // leaves its field null, because the setters do no checks.
    injectApp(instance, playerAppProvider.get());
    injectNetworkManager(instance, playerNetworkManagerProvider.get());
    injectSettingsManager(instance, playerSettingsManagerProvider.get());
    injectDatabaseManager(instance, playerDatabaseManagerProvider.get());
    injectMediaManager(instance, playerMediaManagerProvider.get());
    injectContentSourceManager(instance, playerContentSourceManagerProvider.get());
    injectMediaUtils(instance, playerMediaUtilsProvider.get());
  }

  /**
   * Takes an Object and casts it, so passing anything that is not a PlayerActivity throws
   * ClassCastException. The same holds for each setter below.
   */
  public static void injectApp(Object instance, IZenveria app) {
    ((PlayerActivity) instance).app = app;
  }

  public static void injectNetworkManager(Object instance, INetworkManager networkManager) {
    ((PlayerActivity) instance).networkManager = networkManager;
  }

  public static void injectSettingsManager(Object instance, ISettingsManager settingsManager) {
    ((PlayerActivity) instance).settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(Object instance, IDatabaseManager databaseManager) {
    ((PlayerActivity) instance).databaseManager = databaseManager;
  }

  public static void injectMediaManager(Object instance, BaseMediaManager mediaManager) {
    ((PlayerActivity) instance).mediaManager = mediaManager;
  }

  /**
   * Writes only the PlayerActivity field. The content source managers of the ZenveriaActivity and
   * NoteZenveriaActivity groups go through those classes' own setters, not this one.
   */
  public static void injectContentSourceManager(Object instance, BaseContentSourceManager contentSourceManager) {
    ((PlayerActivity) instance).contentSourceManager = contentSourceManager;
  }

  public static void injectMediaUtils(Object instance, MediaUtils mediaUtils) {
    ((PlayerActivity) instance).mediaUtils = mediaUtils;
  }
}
