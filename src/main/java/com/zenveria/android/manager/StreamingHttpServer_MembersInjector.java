/*
 * Assigns the four injected dependencies of a StreamingHttpServer. The constructor and create keep
 * one Provider each for IZenveria, SecretManager, INetworkManager and MediaUtils. injectMembers
 * fetches a value from every provider and hands it to the matching static inject method. Those
 * methods write the server's fields directly, so the fields must be visible within this package,
 * and each one can also be called alone to set a single field.
 */
package com.zenveria.android.manager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.MediaUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StreamingHttpServer_MembersInjector
    implements MembersInjector<StreamingHttpServer> {
  private final Provider<IZenveria> appProvider;

  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<MediaUtils> mediaUtilsProvider;

  public StreamingHttpServer_MembersInjector(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider) {
    this.appProvider = appProvider;
    this.secretManagerProvider = secretManagerProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.mediaUtilsProvider = mediaUtilsProvider;
  }

  public static MembersInjector<StreamingHttpServer> create(
      Provider<IZenveria> appProvider,
      Provider<SecretManager> secretManagerProvider,
      Provider<INetworkManager> networkManagerProvider,
      Provider<MediaUtils> mediaUtilsProvider) {
    return new StreamingHttpServer_MembersInjector(
        appProvider, secretManagerProvider, networkManagerProvider, mediaUtilsProvider);
  }

  @Override
  public void injectMembers(StreamingHttpServer instance) {
    // Each provider's get() is called once per injectMembers call, in this order, so one server
    // instance receives exactly one object from each provider.
    injectApp(instance, appProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectMediaUtils(instance, mediaUtilsProvider.get());
  }

  public static void injectApp(StreamingHttpServer instance, IZenveria app) {
    instance.app = app;
  }

  /**
   * Overwrites any value already in the field; nothing here checks for null.
   */
  public static void injectSecretManager(StreamingHttpServer instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectNetworkManager(
      StreamingHttpServer instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectMediaUtils(StreamingHttpServer instance, MediaUtils mediaUtils) {
    instance.mediaUtils = mediaUtils;
  }
}
