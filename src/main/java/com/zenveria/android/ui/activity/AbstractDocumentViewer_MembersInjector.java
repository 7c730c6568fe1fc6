/*
 * Fills the injectable fields of an AbstractDocumentViewer from thirteen providers that are stored
 * at construction. create and the constructor only keep the providers. injectMembers then calls
 * get() on each one and hands the value to a static setter: first the eight setters of
 * ZenveriaActivity_MembersInjector, then the two of NoteZenveriaActivity_MembersInjector, then the
 * three of this class. This class's own setters are public static and take the instance, the same
 * form in which it calls the setters of the other two injectors.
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

public final class AbstractDocumentViewer_MembersInjector implements MembersInjector<AbstractDocumentViewer> {
  /**
   * Providers with no number feed ZenveriaActivity_MembersInjector's setters.
   * contentSourceManagerProvider2 and settingsManagerProvider2 feed
   * NoteZenveriaActivity_MembersInjector's setters. mediaManagerProvider2,
   * contentSourceManagerProvider3 and imageManagerProvider feed this class's own setters.
   * injectMembers is the one place that fixes this mapping.
   */
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider2;

  private final Provider<ISettingsManager> settingsManagerProvider2;

  private final Provider<BaseMediaManager> mediaManagerProvider2;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider3;

  private final Provider<DrawableManager> imageManagerProvider;

  /**
   * Only stores the providers; no value is resolved until injectMembers calls get().
   */
  public AbstractDocumentViewer_MembersInjector(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<BaseMediaManager> mediaManagerProvider2, Provider<BaseContentSourceManager> contentSourceManagerProvider3, Provider<DrawableManager> imageManagerProvider) {  
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.contentSourceManagerProvider2 = contentSourceManagerProvider2;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.mediaManagerProvider2 = mediaManagerProvider2;
    this.contentSourceManagerProvider3 = contentSourceManagerProvider3;
    this.imageManagerProvider = imageManagerProvider;
  }

  /**
   * Takes the providers in the constructor's order. Three parameters share the type
   * Provider<BaseContentSourceManager>, and two other types appear twice each, so swapped
   * arguments of the same type still compile but reach the wrong setter.
   */
  public static MembersInjector<AbstractDocumentViewer> create(Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<IZenveria> appProvider, Provider<INetworkManager> networkManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<MediaUtils> mediaUtilsProvider, Provider<ChannelsManager> channelsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider2, Provider<ISettingsManager> settingsManagerProvider2, Provider<BaseMediaManager> mediaManagerProvider2, Provider<BaseContentSourceManager> contentSourceManagerProvider3, Provider<DrawableManager> imageManagerProvider) {  
      return new AbstractDocumentViewer_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, contentSourceManagerProvider2, settingsManagerProvider2, mediaManagerProvider2, contentSourceManagerProvider3, imageManagerProvider);
  }

  /**
   * Asks each provider once per call, superclass setters first and this class's last. Each value
   * reaches exactly one setter, so whether the three content source setters get one shared object
   * or separate ones depends on how their providers are bound.
   */
  @Override
  public void injectMembers(AbstractDocumentViewer instance) {  
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    // These two setters fill the fields handled by NoteZenveriaActivity_MembersInjector, using the
    // providers numbered 2.
    NoteZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider2.get());
    NoteZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider2.get());
    // These unqualified calls resolve to this class's own static setters below, not to the
    // same-named ones of ZenveriaActivity_MembersInjector called above.
    injectMediaManager(instance, mediaManagerProvider2.get());
    injectContentSourceManager(instance, contentSourceManagerProvider3.get());
    injectImageManager(instance, imageManagerProvider.get());
  }

  /**
   * Assigns the field directly, so the field must stay visible to this package. A null from the
   * provider is stored as it is.
   */
  public static void injectMediaManager(AbstractDocumentViewer instance, BaseMediaManager mediaManager) {  
    instance.mediaManager = mediaManager;
  }

  public static void injectContentSourceManager(AbstractDocumentViewer instance, BaseContentSourceManager contentSourceManager) {  
    instance.contentSourceManager = contentSourceManager;
  }

  /**
   * The DrawableManager is stored in the field named imageManager.
   */
  public static void injectImageManager(AbstractDocumentViewer instance, DrawableManager imageManager) {  
    instance.imageManager = imageManager;
  }
}
