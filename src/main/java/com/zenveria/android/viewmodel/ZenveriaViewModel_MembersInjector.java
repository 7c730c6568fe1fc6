/*
 * Fills eight dependency fields of a ZenveriaViewModel from providers held since construction.
 * injectMembers calls get() once on each provider and passes the result to the matching static
 * setter, in a fixed order from the database manager to the IZenveria instance. Each setter only
 * assigns one field, so code that already holds the values can call the setters directly without
 * any provider. The constructor and create take the providers in one order, and each provider
 * feeds the field of its own type.
 */
package com.zenveria.android.viewmodel;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.features.workspace.WorkspaceProvider;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ZenveriaViewModel_MembersInjector implements MembersInjector<ZenveriaViewModel> {
  /**
   * One provider per injected field. They are read on each injectMembers call, not at
   * construction, so values are fetched afresh for each instance injected.
   */
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<WorkspaceProvider> workspaceProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IZenveria> zenveriaProvider;

  /**
   * Providers are stored as given with no null check, so a null provider fails only when
   * injectMembers calls get() on it.
   */
  public ZenveriaViewModel_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.workspaceProvider = workspaceProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.zenveriaProvider = zenveriaProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor. Every parameter has a
   * distinct type, so swapping two arguments fails to compile rather than crossing fields.
   */
  public static MembersInjector<ZenveriaViewModel> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider) {
    return new ZenveriaViewModel_MembersInjector(databaseManagerProvider, zenveriaApiProvider, contentSourceManagerProvider, mediaManagerProvider, channelsManagerProvider, workspaceProvider, settingsManagerProvider, zenveriaProvider);
  }

  @Override
  public void injectMembers(ZenveriaViewModel instance) {
    // If any get() throws, the fields set before it stay set and the later ones keep their old
    // values. A provider may hand out a new object or a shared one on each call, as it decides.
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectZenveriaApi(instance, zenveriaApiProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
    injectWorkspaceProvider(instance, workspaceProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectZenveria(instance, zenveriaProvider.get());
  }

  /**
   * Each static setter below is a bare assignment: a null argument is stored as is, and the field
   * cannot be private for this package-level write to compile.
   */
  public static void injectDatabaseManager(ZenveriaViewModel instance,
      IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectZenveriaApi(ZenveriaViewModel instance,
      ZenveriaApiHelper zenveriaApi) {
    instance.zenveriaApi = zenveriaApi;
  }

  public static void injectContentSourceManager(ZenveriaViewModel instance,
      BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectMediaManager(ZenveriaViewModel instance,
      BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectChannelsManager(ZenveriaViewModel instance,
      ChannelsManager channelsManager) {
    instance.channelsManager = channelsManager;
  }

  public static void injectWorkspaceProvider(ZenveriaViewModel instance,
      WorkspaceProvider workspaceProvider) {
    instance.workspaceProvider = workspaceProvider;
  }

  public static void injectSettingsManager(ZenveriaViewModel instance,
      ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * Called last by injectMembers, so when it runs the other seven fields are already set.
   */
  public static void injectZenveria(ZenveriaViewModel instance,
      IZenveria zenveria) {
    instance.zenveria = zenveria;
  }
}
