/*
 * Fills the injectable fields of a CollectionHostViewModel from thirteen Provider objects. The
 * first eight values go to the base view model fields through the static setters on
 * ZenveriaViewModel_MembersInjector. The remaining five are the user, shared-in and shared-out
 * collection providers, the drawable manager and the network manager, and this class's own static
 * setters write them. Each provider's get() runs on every injectMembers call, so object reuse
 * follows each provider's binding, not this class.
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
import com.zenveria.android.network.collections.provider.SharedOutCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.network.rest.ZenveriaApiHelper;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps providers instead of instances, so building the injector triggers no object creation.
 */
public final class CollectionHostViewModel_MembersInjector implements MembersInjector<CollectionHostViewModel> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ZenveriaApiHelper> zenveriaApiProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  private final Provider<WorkspaceProvider> workspaceProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IZenveria> zenveriaProvider;

  /**
   * The five providers from here down are specific to this view model. The eight above them match
   * the base view model fields, in the same order as in ChooseCollectionViewModel_MembersInjector.
   */
  private final Provider<UserCollectionsProvider> myCollectionsProvider;

  private final Provider<SharedInCollectionsProvider> sharedInCollectionsProvider;

  private final Provider<SharedOutCollectionsProvider> sharedOutCollectionsProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  /**
   * Only assigns the fields. A null provider is not rejected here and fails only when
   * injectMembers calls get on it.
   */
  public CollectionHostViewModel_MembersInjector(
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
      Provider<SharedOutCollectionsProvider> sharedOutCollectionsProvider,
      Provider<DrawableManager> drawableManagerProvider,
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
    this.sharedOutCollectionsProvider = sharedOutCollectionsProvider;
    this.drawableManagerProvider = drawableManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Parameters all have distinct types, so a swapped argument is a compile error rather than a
   * wrong injection.
   */
  public static MembersInjector<CollectionHostViewModel> create(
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
      Provider<SharedOutCollectionsProvider> sharedOutCollectionsProvider,
      Provider<DrawableManager> drawableManagerProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new CollectionHostViewModel_MembersInjector(databaseManagerProvider, zenveriaApiProvider, contentSourceManagerProvider, mediaManagerProvider, channelsManagerProvider, workspaceProvider, settingsManagerProvider, zenveriaProvider, myCollectionsProvider, sharedInCollectionsProvider, sharedOutCollectionsProvider, drawableManagerProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(CollectionHostViewModel instance) {
    // Base fields are set first, then subclass fields. The order matters when a provider throws:
    // everything assigned before that point stays set, and the rest keeps its default.
    ZenveriaViewModel_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveriaApi(instance, zenveriaApiProvider.get());
    ZenveriaViewModel_MembersInjector.injectContentSourceManager(instance, contentSourceManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectMediaManager(instance, mediaManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectChannelsManager(instance, channelsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectWorkspaceProvider(instance, workspaceProvider.get());
    ZenveriaViewModel_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    ZenveriaViewModel_MembersInjector.injectZenveria(instance, zenveriaProvider.get());
    // The five subclass-specific fields follow, each through its own static setter, so code
    // holding just the instance and the values can reuse the setters.
    injectMyCollectionsProvider(instance, myCollectionsProvider.get());
    injectSharedInCollectionsProvider(instance, sharedInCollectionsProvider.get());
    injectSharedOutCollectionsProvider(instance, sharedOutCollectionsProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Writes the field directly, which requires it to be accessible from this package; null is
   * stored as given.
   */
  public static void injectMyCollectionsProvider(CollectionHostViewModel instance,
      UserCollectionsProvider myCollectionsProvider) {
    instance.myCollectionsProvider = myCollectionsProvider;
  }

  /**
   * Same pattern as injectMyCollectionsProvider, for the sharedInCollectionsProvider field.
   */
  public static void injectSharedInCollectionsProvider(CollectionHostViewModel instance,
      SharedInCollectionsProvider sharedInCollectionsProvider) {
    instance.sharedInCollectionsProvider = sharedInCollectionsProvider;
  }

  /**
   * Assigns sharedOutCollectionsProvider. Calling it after injectMembers replaces the injected
   * value.
   */
  public static void injectSharedOutCollectionsProvider(CollectionHostViewModel instance,
      SharedOutCollectionsProvider sharedOutCollectionsProvider) {
    instance.sharedOutCollectionsProvider = sharedOutCollectionsProvider;
  }

  /**
   * Like the other setters, this does not check the value, so a provider returning null leaves
   * drawableManager null with no error here.
   */
  public static void injectDrawableManager(CollectionHostViewModel instance,
      DrawableManager drawableManager) {
    instance.drawableManager = drawableManager;
  }

  /**
   * The last setter injectMembers calls, so networkManager is the final field to be assigned when
   * injection completes.
   */
  public static void injectNetworkManager(CollectionHostViewModel instance,
      INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
