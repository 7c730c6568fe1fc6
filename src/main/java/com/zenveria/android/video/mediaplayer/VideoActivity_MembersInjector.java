/*
 * Dagger members injector for VideoActivity: keeps one provider per injected field and, in
 * injectMembers, pulls one value from each provider and assigns it to the activity's matching
 * field through a static setter. The setters are public and static, so they can be called without
 * an injector instance.
 */
package com.zenveria.android.video.mediaplayer;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  /**
   * Providers are only stored here; none is called and nothing is resolved until injectMembers
   * runs.
   */
  public VideoActivity_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Each provider's get() is called once per injection, in the order of the constructor's
   * arguments; whether a value is new or shared is up to the provider, not this class.
   */
  @Override
  public void injectMembers(VideoActivity instance) {
    // app is set first, but nothing here depends on that order, since each setter only assigns a
    // field.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectMediaUtils(instance, mediaUtilsProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Casts instance to VideoActivity, so any other object throws ClassCastException; the field must
   * stay non-private for this same-package assignment to compile.
   */
  public static void injectApp(Object instance, IZenveria app) {
    ((VideoActivity) instance).app = app;
  }

  public static void injectSettingsManager(Object instance, ISettingsManager settingsManager) {
    ((VideoActivity) instance).settingsManager = settingsManager;
  }

  public static void injectDrawableManager(Object instance, DrawableManager drawableManager) {
    ((VideoActivity) instance).drawableManager = drawableManager;
  }

  public static void injectMediaUtils(Object instance, MediaUtils mediaUtils) {
    ((VideoActivity) instance).mediaUtils = mediaUtils;
  }

  public static void injectDatabaseManager(Object instance, IDatabaseManager databaseManager) {
    ((VideoActivity) instance).databaseManager = databaseManager;
  }

  public static void injectContentSourceManager(Object instance, BaseContentSourceManager contentSourceManager) {
    ((VideoActivity) instance).contentSourceManager = contentSourceManager;
  }

  public static void injectMediaManager(Object instance, BaseMediaManager mediaManager) {
    ((VideoActivity) instance).mediaManager = mediaManager;
  }

  /**
   * networkManager comes last and, like every field here, is set only after the activity object
   * exists, so it stays null until injectMembers has run.
   */
  public static void injectNetworkManager(Object instance, INetworkManager networkManager) {
    ((VideoActivity) instance).networkManager = networkManager;
  }
}
