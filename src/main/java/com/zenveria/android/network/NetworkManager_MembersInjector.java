/*
 * Supplies a NetworkManager with four collaborators, each read from its own Dagger provider: the
 * application, the database manager, the settings manager and the content source manager.
 * injectMembers sets all four on an instance, and the static inject methods set one each by direct
 * field assignment, so those fields cannot be private.
 */
package com.zenveria.android.network;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkManager_MembersInjector implements MembersInjector<NetworkManager> {
  // The class keeps providers rather than values, so each injectMembers call asks all four again
  // and their binding scopes decide what instances share.
  private final Provider<IZenveria> appProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public NetworkManager_MembersInjector(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.appProvider = appProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<NetworkManager> create(Provider<IZenveria> appProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new NetworkManager_MembersInjector(appProvider, databaseManagerProvider, settingsManagerProvider, contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(NetworkManager instance) {
    // The fields are set one after another with no check between them. If a provider throws, the
    // fields before it stay set and the rest stay unset.
    injectApp(instance, appProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectApp(NetworkManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectDatabaseManager(NetworkManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectSettingsManager(NetworkManager instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectContentSourceManager(NetworkManager instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }
}
