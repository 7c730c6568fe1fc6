/*
 * Fills the five injected fields of a CleanupUtil instance from Dagger providers. An injector made
 * by the constructor or by create holds one provider per field. Each injectMembers call on an
 * existing CleanupUtil asks every provider for a value and assigns it through the matching static
 * method. The order is fixed: app, settings manager, database manager, media manager, then secret
 * manager. The static methods also work alone to set a single field, since the fields they write
 * are reachable from this package.
 */
package com.zenveria.android.utils.io;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CleanupUtil_MembersInjector implements MembersInjector<CleanupUtil> {
  // Providers are kept rather than values, so every injectMembers call asks them again; whether it
  // receives the same object each time depends on the provider's scope.
  private final Provider<IZenveria> appProvider;

  private final Provider<ISettingsManager> settingsManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<BaseMediaManager> mediaManagerProvider;

  private final Provider<SecretManager> secretManagerProvider;

  public CleanupUtil_MembersInjector(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<SecretManager> secretManagerProvider) {
    this.appProvider = appProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.mediaManagerProvider = mediaManagerProvider;
    this.secretManagerProvider = secretManagerProvider;
  }

  // Same as the constructor, but the result is typed only as the MembersInjector interface.
  public static MembersInjector<CleanupUtil> create(Provider<IZenveria> appProvider,
      Provider<ISettingsManager> settingsManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<BaseMediaManager> mediaManagerProvider,
      Provider<SecretManager> secretManagerProvider) {
    return new CleanupUtil_MembersInjector(appProvider, settingsManagerProvider, databaseManagerProvider, mediaManagerProvider, secretManagerProvider);
  }

  @Override
  public void injectMembers(CleanupUtil instance) {
    // Each get() runs at injection time; if a provider throws, the fields assigned before it stay
    // set and the later ones are left as they were.
    injectApp(instance, appProvider.get());
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
    injectMediaManager(instance, mediaManagerProvider.get());
    injectSecretManager(instance, secretManagerProvider.get());
  }

  // Assigns directly with no null check, so a null from a provider is stored as is.
  public static void injectApp(CleanupUtil instance, IZenveria app) {
    instance.app = app;
  }

  public static void injectSettingsManager(CleanupUtil instance, ISettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectDatabaseManager(CleanupUtil instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectMediaManager(CleanupUtil instance, BaseMediaManager mediaManager) {
    instance.mediaManager = mediaManager;
  }

  public static void injectSecretManager(CleanupUtil instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }
}
