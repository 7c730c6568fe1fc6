/*
 * Fills the four injected fields of a NotificationSubscribedChannelsFragment. The constructor
 * stores one Provider per field. injectMembers pulls a value from each Provider on every call and
 * passes it to a static setter that writes the matching field directly. The fragment calls
 * Zenveria.getComponent().inject(this) in onActivityCreated before it builds its adapter, and the
 * adapter reads networkManager and drawableManager.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.DrawableManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSubscribedChannelsFragment_MembersInjector implements MembersInjector<NotificationSubscribedChannelsFragment> {
  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<DrawableManager> drawableManagerProvider;

  /**
   * Keeps the Providers rather than values, so each injectMembers call gets whatever the Providers
   * return at that time.
   */
  public NotificationSubscribedChannelsFragment_MembersInjector(Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<DrawableManager> drawableManagerProvider) {  
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.drawableManagerProvider = drawableManagerProvider;
  }

  public static MembersInjector<NotificationSubscribedChannelsFragment> create(Provider<ISettingsManager> settingsManagerProvider, Provider<IDatabaseManager> databaseManagerProvider, Provider<INetworkManager> networkManagerProvider, Provider<DrawableManager> drawableManagerProvider) {  
      return new NotificationSubscribedChannelsFragment_MembersInjector(settingsManagerProvider, databaseManagerProvider, networkManagerProvider, drawableManagerProvider);
  }

  /**
   * Fills the fields in declaration order; the order does not matter because the setters are
   * independent.
   */
  @Override
  public void injectMembers(NotificationSubscribedChannelsFragment instance) {  
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectDrawableManager(instance, drawableManagerProvider.get());
  }

  /**
   * Each static setter writes one package-visible field and can be called on its own, without
   * building an injector.
   */
  public static void injectSettingsManager(NotificationSubscribedChannelsFragment instance, ISettingsManager settingsManager) {  
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(NotificationSubscribedChannelsFragment instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(NotificationSubscribedChannelsFragment instance, INetworkManager networkManager) {  
    instance.networkManager = networkManager;
  }

  public static void injectDrawableManager(NotificationSubscribedChannelsFragment instance, DrawableManager drawableManager) {  
    instance.drawableManager = drawableManager;
  }
}
