/*
 * Fills the injectable fields of a BaseInteractiveViewerActivity from thirteen providers stored at
 * construction. injectMembers calls get() on each one and passes the values first to the eight
 * setters of ZenveriaActivity_MembersInjector, then to this class's five setters for the fields
 * the activity declares itself. Those five setters are public static, take the instance and assign
 * its fields directly.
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

public final class BaseInteractiveViewerActivity_MembersInjector implements MembersInjector<BaseInteractiveViewerActivity> {
  /**
   * Providers with no number feed ZenveriaActivity_MembersInjector's setters. Those ending in 2
   * feed this class's setters for the same-named fields declared in BaseInteractiveViewerActivity.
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
   * Each of these five providers pairs with the unnumbered provider of the same type above, but
   * reaches a different setter.
   */
  private final Provider<BaseMediaManager> mediaManagerProvider2;

  private final Provider<IDatabaseManager> databaseManagerProvider2;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  private final Provider<ChannelsManager> channelsManagerProvider2;

  /**
   * Only stores the providers; get() is not called until injectMembers runs.
   */
  public BaseInteractiveViewerActivity_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider2, Provider<IDatabaseManager> databaseManagerProvider2, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<ChannelsManager> channelsManagerProvider2) {  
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
  }

  /**
   * Takes the providers in the constructor's order. Five types appear twice each, so two
   * same-typed arguments in swapped places still compile but fill the wrong setter.
   */
  public static MembersInjector<BaseInteractiveViewerActivity> create(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider2, Provider<IDatabaseManager> databaseManagerProvider2, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<ChannelsManager> channelsManagerProvider2) {  
      return new BaseInteractiveViewerActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, mediaManagerProvider2, databaseManagerProvider2, contentSourceManagerProvider2, settingsManagerProvider2, channelsManagerProvider2);
  }

  /**
   * Superclass setters run before the activity's own, and each provider is asked once per call.
   * Whether two providers of one type give the same object or two depends on how they are bound.
   */
  @Override
  public void injectMembers(BaseInteractiveViewerActivity instance) {  
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    // These unqualified calls resolve to this class's setters below, not to the same-named
    // ZenveriaActivity_MembersInjector ones called above.
    injectMediaManager(instance, mediaManagerProvider2.get());
    injectDatabaseManager(instance, databaseManagerProvider2.get());
    injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    injectSettingsManager(instance, settingsManagerProvider2.get());
    injectChannelsManager(instance, channelsManagerProvider2.get());
  }

  /**
   * Each setter here writes the field directly, so the activity's injected fields must stay
   * visible to this package. A null value is stored as it is.
   */
  public static void injectMediaManager(BaseInteractiveViewerActivity instance, BaseMediaManager mediaManager) {  
    instance.mediaManager = mediaManager;
  }

  public static void injectDatabaseManager(BaseInteractiveViewerActivity instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectContentSourceManager(BaseInteractiveViewerActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectSettingsManager(BaseInteractiveViewerActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  public static void injectChannelsManager(BaseInteractiveViewerActivity instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }
}
