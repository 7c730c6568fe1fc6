/*
 * Dagger members injector for SharedInCollectionsRequestor. Each injectMembers call takes one
 * value from every provider. It assigns the base class's database and settings managers first,
 * then this class's own settings and network managers. Two settings-manager providers are held:
 * one feeds the base class's injector and the other the settingsManager field declared in
 * SharedInCollectionsRequestor.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharedInCollectionsRequestor_MembersInjector implements MembersInjector<SharedInCollectionsRequestor> {
  private final Provider<IDatabaseManager> databaseManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider;
  private final Provider<ISettingsManager> settingsManagerProvider2;
  private final Provider<INetworkManager> networkManagerProvider;

  public SharedInCollectionsRequestor_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<ISettingsManager> settingsManagerProvider2, Provider<INetworkManager> networkManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.settingsManagerProvider2 = settingsManagerProvider2;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Factory method for the component; the providers pass through in the same order as in the
   * constructor.
   */
  public static MembersInjector<SharedInCollectionsRequestor> create(Provider<IDatabaseManager> databaseManagerProvider, Provider<ISettingsManager> settingsManagerProvider, Provider<ISettingsManager> settingsManagerProvider2, Provider<INetworkManager> networkManagerProvider) {  
    return new SharedInCollectionsRequestor_MembersInjector(databaseManagerProvider, settingsManagerProvider, settingsManagerProvider2, networkManagerProvider);
  }

  @Override
  public void injectMembers(SharedInCollectionsRequestor instance) {  
    // Base-class members are set before subclass members. Whether each get() returns a new or a
    // shared instance depends on the scope of its provider.
    BaseDatabaseRequestor_MembersInjector.injectDatabaseManager(instance, databaseManagerProvider.get());
    BaseDatabaseRequestor_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider2.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Static, so the field can be set without building an injector; it assigns whatever value is
   * passed, including null.
   */
  public static void injectSettingsManager(
      SharedInCollectionsRequestor instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * Gives the instance the network manager that deleteDeletedCollection uses for server removal.
   */
  public static void injectNetworkManager(
      SharedInCollectionsRequestor instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
