/*
 * Fills the dependency fields of a ContentSourcesBindingsActivity from thirteen Dagger providers.
 * The constructor and create only store the providers, and nothing is resolved until injectMembers
 * runs. injectMembers calls get() on each provider in turn and hands the value to a static setter.
 * The first eight values go through ZenveriaActivity_MembersInjector's setters, and the last five
 * go through this class's own setters, which write the activity's fields directly. The app,
 * settings and database manager types each have two providers, one for each group of setters.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentSourcesBindingsActivity_MembersInjector implements MembersInjector<ContentSourcesBindingsActivity> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IZenveria> appProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  /**
   * Second IZenveria provider, read only for this class's own injectApp; appProvider feeds the
   * ZenveriaActivity setter instead.
   */
  private final Provider<IZenveria> appProvider2;

  private final Provider<SecretManager> secretManagerProvider;

  /**
   * Feeds this class's injectSettingsManager, while settingsManagerProvider feeds the
   * ZenveriaActivity setter.
   */
  private final Provider<ISettingsManager> settingsManagerProvider2;

  /**
   * Feeds this class's injectDatabaseManager, while databaseManagerProvider feeds the
   * ZenveriaActivity setter.
   */
  private final Provider<IDatabaseManager> databaseManagerProvider2;

  private final Provider<DrawableManager> drawableManagerProvider;

  /**
   * Stores each provider as given, with no null check, so a null provider only fails with a
   * NullPointerException when injectMembers calls get() on it.
   */
  public ContentSourcesBindingsActivity_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IZenveria> appProvider2,
      Provider<SecretManager> secretManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<DrawableManager> drawableManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.appProvider = appProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.appProvider2 = appProvider2;
    this.secretManagerProvider = secretManagerProvider;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.databaseManagerProvider2 = databaseManagerProvider2;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  /**
   * Forwards all thirteen providers to the constructor in the same order. Swapping two providers
   * of the same type would still compile but would route each value to the other group's setter.
   */
  public static MembersInjector<ContentSourcesBindingsActivity> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IZenveria> appProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<IZenveria> appProvider2,
      Provider<SecretManager> secretManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider2,
      Provider<IDatabaseManager> databaseManagerProvider2,
      Provider<DrawableManager> drawableManagerProvider) {
    return new ContentSourcesBindingsActivity_MembersInjector(contentSourceManagerProvider, appProvider, networkManagerProvider, databaseManagerProvider, settingsManagerProvider, mediaManagerProvider, mediaUtilsProvider, channelsManagerProvider, appProvider2, secretManagerProvider, settingsManagerProvider2, databaseManagerProvider2, drawableManagerProvider);
  }

  /**
   * The ZenveriaActivity setters run before this class's setters. Where both groups write the same
   * field, the value from appProvider2, settingsManagerProvider2 or databaseManagerProvider2 is
   * the one left, and each provider's get() is called once per injection.
   */
  @Override
  public void injectMembers(ContentSourcesBindingsActivity instance) {
    ZenveriaActivity_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectApp(instance, appProvider.get());
    ZenveriaActivity_MembersInjector.injectNetworkManager(instance, networkManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaActivity_MembersInjector.injectMediaUtils(instance, mediaUtilsProvider.get());
    ZenveriaActivity_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    injectApp(instance, appProvider2.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider2.get());
    injectDatabaseManager(instance, databaseManagerProvider2.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Each static setter assigns straight to the activity's field, so those fields must be visible
   * from this package. A setter can also be called alone to set one dependency without any
   * provider.
   */
  public static void injectApp(ContentSourcesBindingsActivity instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSecretManager(ContentSourcesBindingsActivity instance,
      SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectSettingsManager(ContentSourcesBindingsActivity instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(ContentSourcesBindingsActivity instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectDrawableManager(ContentSourcesBindingsActivity instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }
}
