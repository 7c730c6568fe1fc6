/*
 * Supplies InteractiveViewerView's dependencies through Dagger. The constructor stores nine
 * providers, one per dependency. injectMembers takes a value from each and writes it into the
 * view's matching package-visible field through the static inject methods. A component can call
 * those methods one at a time without an injector instance. Because every injectMembers call
 * invokes get() on each provider, the bindings decide whether views get shared or fresh objects.
 */
package com.zenveria.android.ui.fragment.interactive;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.upload.UploadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractiveViewerView_MembersInjector implements MembersInjector<InteractiveViewerView> {
  /**
   * Each provider lines up with one field of the view and one static inject method below.
   */
  private final Provider<IZenveria> appProvider;
  private final Provider<ChannelsManager> channelManagerProvider;
  private final Provider<DrawableManager> imageManagerProvider;
  private final Provider<INetworkManager> networkManagerProvider;
  private final Provider<BaseMediaManager> mediaManagerProvider;
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;
  private final Provider<UploadManager> uploadManagerProvider;

  /**
   * Parameter order matters: create passes its arguments through in exactly this order, and
   * swapping two providers of compatible types would wire the wrong objects.
   */
  public InteractiveViewerView_MembersInjector(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelManagerProvider, Provider<DrawableManager> imageManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<UploadManager> uploadManagerProvider) { 
    this.appProvider = appProvider;
    this.channelManagerProvider = channelManagerProvider;
    this.imageManagerProvider = imageManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.uploadManagerProvider = uploadManagerProvider;
  }

  /**
   * Static factory with the same argument order as the constructor.
   */
  public static MembersInjector<InteractiveViewerView> create(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelManagerProvider, Provider<DrawableManager> imageManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<BaseMediaManager> mediaManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<BaseContentSourceManager> contentSourceManagerProvider, Provider<UploadManager> uploadManagerProvider) {
    return new InteractiveViewerView_MembersInjector(appProvider, channelManagerProvider, imageManagerProvider, networkManagerProvider, mediaManagerProvider, databaseManagerProvider, settingsManagerProvider, contentSourceManagerProvider, uploadManagerProvider);
  }

  @Override
  public void injectMembers(InteractiveViewerView instance) {
    // Assignments run in this fixed order, and each reads its provider at that moment.
    injectApp(instance, appProvider.get());
    injectChannelManager(instance, channelManagerProvider.get());
    injectImageManager(instance, imageManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectUploadManager(instance, uploadManagerProvider.get());
  }

  /**
   * Each inject method writes straight into the field with no null check, so whatever the provider
   * returns is stored.
   */
  public static void injectApp(InteractiveViewerView instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectChannelManager(InteractiveViewerView instance, ChannelsManager channelManager) {
    instance.channelManager = channelManager;
  }

  /**
   * The parameter is named imageManager but holds a DrawableManager, matching the field on the
   * view.
   */
  public static void injectImageManager(InteractiveViewerView instance, DrawableManager imageManager) {
    instance.imageManager = imageManager;
  }

  /**
   * Sets the view's networkManager field.
   */
  public static void injectNetworkManager(InteractiveViewerView instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectMediaManager(InteractiveViewerView instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectDatabaseManager(InteractiveViewerView instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(InteractiveViewerView instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(InteractiveViewerView instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  /**
   * The last of the nine assignments made by injectMembers.
   */
  public static void injectUploadManager(InteractiveViewerView instance, UploadManager uploadManager) {
    instance.uploadManager = uploadManager;
  }
}
