/*
 * Dagger members injector for MyCollectionsViewModel: holds one provider per injected field,
 * eleven in all, and in injectMembers pulls one value from each. Eight values go through the
 * static setters of ZenveriaViewModel_MembersInjector and the other three through this class's own
 * typed setters. create and the constructor take the providers in the same order, and
 * injectMembers follows that order too.
 */
package com.zenveria.android.viewmodel;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.features.workspace.WorkspaceProvider;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.network.rest.ZenveriaApiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyCollectionsViewModel_MembersInjector implements MembersInjector<MyCollectionsViewModel> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  /**
   * Named like the type it supplies: this is a Provider of WorkspaceProvider, and its value, not
   * the Provider itself, is what gets injected.
   */
  private final Provider<WorkspaceProvider> workspaceProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IZenveria> zenveriaProvider;

  /**
   * Supplies a UserCollectionsProvider, which lands in the view model's myCollectionsProvider
   * field.
   */
  private final Provider<UserCollectionsProvider> myCollectionsProvider;

  private final Provider<SharedInCollectionsProvider> sharedInCollectionsProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  /**
   * Only stores the providers; none of them is called until injectMembers.
   */
  public MyCollectionsViewModel_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider,
      Provider<UserCollectionsProvider> myCollectionsProvider,
      Provider<SharedInCollectionsProvider> sharedInCollectionsProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
    this.zenveriaApiProvider = zenveriaApiProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.channelsManagerProvider = channelsManagerProvider;
    this.workspaceProvider = workspaceProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.zenveriaProvider = zenveriaProvider;
    this.myCollectionsProvider = myCollectionsProvider;
    this.sharedInCollectionsProvider = sharedInCollectionsProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<MyCollectionsViewModel> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ZenveriaApiHelper> zenveriaApiProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ChannelsManager> channelsManagerProvider,
      Provider<WorkspaceProvider> workspaceProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IZenveria> zenveriaProvider,
      Provider<UserCollectionsProvider> myCollectionsProvider,
      Provider<SharedInCollectionsProvider> sharedInCollectionsProvider,
      Provider<INetworkManager> networkManagerProvider) {
    // Every provider type here is distinct, so a misordered argument fails to compile rather than
    // wiring the wrong value.
    return new MyCollectionsViewModel_MembersInjector(databaseManagerProvider, zenveriaApiProvider, contentSourceManagerProvider, mediaManagerProvider, channelsManagerProvider, workspaceProvider, settingsManagerProvider, zenveriaProvider, myCollectionsProvider, sharedInCollectionsProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(MyCollectionsViewModel instance) {
    // The first eight values are handed to ZenveriaViewModel_MembersInjector's static setters
    // rather than assigned here, so how those fields are stored is decided there.
    ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, zenveriaApiProvider.get());
    ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, workspaceProvider.get());
    ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveria(instance, zenveriaProvider.get());
    // From here on the view model's own fields are set, after the eight above, so those are
    // already assigned when any of these is.
    injectMyCollectionsProvider(instance, myCollectionsProvider.get());
    injectSharedInCollectionsProvider(instance, sharedInCollectionsProvider.get());
    // Each get() runs once per injectMembers call; injecting the same view model twice asks every
    // provider again and overwrites all eleven fields.
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Unlike the Object-taking setters of the other injectors, these take a MyCollectionsViewModel,
   * so a wrong type fails at compile time instead of with ClassCastException.
   */
  public static void injectMyCollectionsProvider(MyCollectionsViewModel instance,
      UserCollectionsProvider myCollectionsProvider) {
    instance.myCollectionsProvider = myCollectionsProvider;
  }

  public static void injectSharedInCollectionsProvider(MyCollectionsViewModel instance,
      SharedInCollectionsProvider sharedInCollectionsProvider) {
    instance.sharedInCollectionsProvider = sharedInCollectionsProvider;
  }

  public static void injectNetworkManager(MyCollectionsViewModel instance,
      INetworkManager networkManager) {
    // Assigns the field directly, so networkManager must stay visible to this package.
    instance.networkManager = networkManager;
  }
}
