/*
 * Fills six dependency fields of a DrawableManager from Dagger Providers. Either the constructor
 * or create stores one Provider per dependency. injectMembers then asks each Provider for a value
 * and passes it to the matching static inject method, which assigns that field directly. The
 * static methods can also be called on their own to set a single field without the others.
 */
package com.zenveria.android.ui;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DrawableManager_MembersInjector
    implements MembersInjector<DrawableManager> {
  private final Provider<IZenveria> appProvider;

  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<MetricsProvider> metricsProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  public DrawableManager_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<INetworkManager> networkManagerProvider) {
    this.appProvider = appProvider;
    this.secretManagerProvider = secretManagerProvider;
    this.contentSourceManagerProvider = contentSourceManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.metricsProvider = metricsProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  /**
   * Static factory equivalent to the constructor. All six Providers are passed by position, so
   * their order here must match the constructor's parameter order.
   */
  public static MembersInjector<DrawableManager> create(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<BaseContentSourceManager> contentSourceManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<MetricsProvider> metricsProvider,
      Provider<INetworkManager> networkManagerProvider) {
    return new DrawableManager_MembersInjector(appProvider, secretManagerProvider, contentSourceManagerProvider, databaseManagerProvider, metricsProvider, networkManagerProvider);
  }

  /**
   * Calls get on each Provider once per injection, so every call to injectMembers fetches new
   * values. Whether those values are shared instances depends on how each Provider is bound. The
   * fields are filled in the order listed.
   */
  @Override
  public void injectMembers(DrawableManager instance) {
    injectApp(instance, appProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectMetricsProvider(instance, metricsProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  /**
   * Assigns the field directly rather than through a setter. Because this class sits in the same
   * package, DrawableManager's fields only need to be non-private for these writes to compile.
   */
  public static void injectApp(DrawableManager instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSecretManager(DrawableManager instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectContentSourceManager(DrawableManager instance, BaseContentSourceManager contentSourceManager) {
    instance.contentSourceManager = contentSourceManager;
  }

  public static void injectDatabaseManager(DrawableManager instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMetricsProvider(DrawableManager instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectNetworkManager(DrawableManager instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
