/*
 * Fills the five injected fields of a ContentSource: the app, the secret manager, the database
 * manager, the network manager and the media manager. The constructor and create only store the
 * providers. Values are taken when injectMembers runs, one get() per provider, and are assigned to
 * the instance's fields directly. The five static methods each set a single field from a value the
 * caller already holds, without touching any provider, so they can fill one field at a time.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentSource_MembersInjector implements MembersInjector<ContentSource> {
  private final Provider<IZenveria> appProvider;

  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  public ContentSource_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {  
    this.appProvider = appProvider;
    this.secretManagerProvider = secretManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
  }

  public static MembersInjector<ContentSource> create(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider) {  
      return new ContentSource_MembersInjector(appProvider, secretManagerProvider, databaseManagerProvider, networkManagerProvider, mediaManagerProvider);
  }

  /**
   * Each call asks all five providers again, so the instance receives whatever each provider
   * returns at that moment.
   */
  @Override
  public void injectMembers(ContentSource instance) {  
    instance.app = appProvider.get();
    instance.secretManager = secretManagerProvider.get();
    instance.databaseManager = databaseManagerProvider.get();
    instance.networkManager = networkManagerProvider.get();
    instance.mediaManager = mediaManagerProvider.get();
  }

  /**
   * Assigns only the given field; the other four keep their current values.
   */
  public static void injectApp(ContentSource instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSecretManager(ContentSource instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectDatabaseManager(ContentSource instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectNetworkManager(ContentSource instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectMediaManager(ContentSource instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }
}
