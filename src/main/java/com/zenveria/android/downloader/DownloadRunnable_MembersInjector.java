/*
 * Fills six injected fields of a DownloadRunnable through the Dagger MembersInjector contract. The
 * constructor and the static create factory only store one provider per dependency. Nothing is
 * resolved until injectMembers runs, which calls get on each provider once and assigns the result
 * through the matching static inject method. The order is fixed, starting with app and ending with
 * databaseManager.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadRunnable_MembersInjector implements MembersInjector<DownloadRunnable> {
  private final Provider<IZenveria> appProvider;

  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  /**
   * Providers are stored as given with no null check, so a missing provider fails only when
   * injectMembers calls get on it.
   */
  public DownloadRunnable_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.appProvider = appProvider;
    this.secretManagerProvider = secretManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DownloadRunnable> create(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new DownloadRunnable_MembersInjector(
        appProvider,
        secretManagerProvider,
        networkManagerProvider,
        mediaManagerProvider,
        settingsManagerProvider,
        databaseManagerProvider);
  }

  /**
   * Each call asks every provider again, so whether two injected instances share an object depends
   * on how the provider is bound, not on this class.
   */
  @Override
  public void injectMembers(DownloadRunnable instance) {
    injectApp(instance, appProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Each static inject method writes a single field and leaves the others as they were, so one
   * dependency can be set on its own.
   */
  public static void injectApp(DownloadRunnable instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSecretManager(DownloadRunnable instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectNetworkManager(DownloadRunnable instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  /**
   * mediaManager is typed as the abstract BaseMediaManager, so the provider must supply one of its
   * concrete subclasses.
   */
  public static void injectMediaManager(DownloadRunnable instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectSettingsManager(DownloadRunnable instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(DownloadRunnable instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
