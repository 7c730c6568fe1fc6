/*
 * Fills the injectable fields of a ChooseCollectionViewModel from nine Provider objects.
 * injectMembers asks each provider for a value. It hands eight of them to the static setters on
 * ZenveriaViewModel_MembersInjector, which cover the fields shared with the base view model. It
 * then sets the one field specific to this class through injectMyCollectionsProvider. The
 * providers are called on every injectMembers call, so whether the same object is reused across
 * view models depends on how each provider is bound.
 */
package com.zenveria.android.viewmodel;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.features.workspace.WorkspaceProvider;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than resolved objects, so nothing is created until an instance is
 * injected.
 */
public final class ChooseCollectionViewModel_MembersInjector implements MembersInjector<ChooseCollectionViewModel> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<WorkspaceProvider> workspaceProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IZenveria> zenveriaProvider;

  private final Provider<UserCollectionsProvider> myCollectionsProvider;

  /**
   * Only stores the references. No provider is called here and none is checked for null, so a null
   * provider surfaces as an exception inside injectMembers.
   */
  public ChooseCollectionViewModel_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider,
      Provider<UserCollectionsProvider> myCollectionsProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.workspaceProvider = workspaceProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.zenveriaProvider = zenveriaProvider;
    this.myCollectionsProvider = myCollectionsProvider;
  }

  /**
   * Each parameter has a distinct type, so passing the providers in a different order than the
   * constructor expects fails to compile.
   */
  public static MembersInjector<ChooseCollectionViewModel> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider,
      Provider<UserCollectionsProvider> myCollectionsProvider) {
    return new ChooseCollectionViewModel_MembersInjector(databaseManagerProvider, zenveriaApiProvider, contentSourceManagerProvider, mediaManagerProvider, channelsManagerProvider, workspaceProvider, settingsManagerProvider, zenveriaProvider, myCollectionsProvider);
  }

  @Override
  public void injectMembers(ChooseCollectionViewModel instance) {
    // Base-class fields are set before the subclass field, one get() at a time. If a provider
    // throws, the instance keeps only the fields assigned before it.
    ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, zenveriaApiProvider.get());
    ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, workspaceProvider.get());
    ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveria(instance, zenveriaProvider.get());
    injectMyCollectionsProvider(instance, myCollectionsProvider.get());
  }

  /**
   * Static and public, so it can be called without an injector object. It writes the field
   * directly, which needs myCollectionsProvider to be visible from this package, and it stores
   * null without complaint.
   */
  public static void injectMyCollectionsProvider(ChooseCollectionViewModel instance,
      UserCollectionsProvider myCollectionsProvider) {
    instance.myCollectionsProvider = myCollectionsProvider;
  }
}
