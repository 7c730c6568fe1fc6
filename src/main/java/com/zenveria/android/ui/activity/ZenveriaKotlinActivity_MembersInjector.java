/*
 * Fills the service fields of a ZenveriaKotlinActivity from Dagger providers. The static create
 * factory builds an injector that holds ten providers. injectMembers then calls get() on each
 * provider in a fixed order and passes the value to a static setter that writes one field of the
 * activity directly. Because the setters assign fields directly, those fields must be accessible
 * from this package.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.rest.ZenveriaApiHelper;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaKotlinActivity_MembersInjector implements MembersInjector<ZenveriaKotlinActivity> {
  /**
   * Each field holds the provider rather than its value, so get() runs again at every
   * injectMembers call; whether that yields a shared or a fresh object depends on how the provider
   * was bound.
   */
  private final Provider<IZenveria> appProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  /**
   * Stores the providers without checking them, so a null provider goes unnoticed until
   * injectMembers calls get() on it.
   */
  public ZenveriaKotlinActivity_MembersInjector(Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ZenveriaApiHelper> zenveriaApiProvider, Provider<INetworkManager> networkManagerProvider) {  
    this.appProvider = appProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Factory entry point with the same argument order as the constructor; the order has to match,
   * because several providers share no type with their neighbours only by name, and a swap of
   * same-typed arguments would compile.
   */
  public static MembersInjector<ZenveriaKotlinActivity> create(Provider<IZenveria> appProvider, Provider<DrawableManager> drawableManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ZenveriaApiHelper> zenveriaApiProvider, Provider<INetworkManager> networkManagerProvider) {  
      return new ZenveriaKotlinActivity_MembersInjector(appProvider, drawableManagerProvider, settingsManagerProvider, channelsManagerProvider, mediaUtilsProvider, mediaManagerProvider, contentSourceManagerProvider, databaseManagerProvider, zenveriaApiProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(ZenveriaKotlinActivity instance) {  
    // Each value is fetched just before its setter runs; if any get() throws, the fields set
    // before it keep their values and the ones after it stay unset.
    injectApp(instance, appProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
    injectMediaUtils(instance, mediaUtilsProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectZenveriaApi(instance, zenveriaApiProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Plain assignment with no check: a null value is stored as is, and a second call overwrites the
   * earlier reference.
   */
  public static void injectApp(ZenveriaKotlinActivity instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectDrawableManager(ZenveriaKotlinActivity instance, DrawableManager drawableManager) {  
    instance.drawableManager = drawableManager;
  }

  public static void injectSettingsManager(ZenveriaKotlinActivity instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  public static void injectChannelsManager(ZenveriaKotlinActivity instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }

  public static void injectMediaUtils(ZenveriaKotlinActivity instance, MediaUtils mediaUtils) {  
    instance.mediaUtils = mediaUtils;
  }

  public static void injectMediaManager(ZenveriaKotlinActivity instance, BaseMediaManager mediaManager) {  
    // The field is typed BaseMediaManager, so any subclass bound to that provider ends up here.
    instance.mediaManager = mediaManager;
  }

  public static void injectContentSourceManager(ZenveriaKotlinActivity instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectDatabaseManager(ZenveriaKotlinActivity instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectZenveriaApi(ZenveriaKotlinActivity instance, ZenveriaApiHelper zenveriaApi) {  
    // Like the other setters, this one is public and static, so other code can set just this one
    // field, for example in a test, without running injectMembers.
    instance.zenveriaApi = zenveriaApi;
  }

  public static void injectNetworkManager(ZenveriaKotlinActivity instance, INetworkManager networkManager) {  
    // Last step of injectMembers, so once this field is set, all ten fields have been filled by
    // that call.
    instance.networkManager = networkManager;
  }
}
