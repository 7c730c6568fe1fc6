/*
 * Fills the secretManager and app fields of a DatabaseManager through Dagger's MembersInjector
 * contract. injectMembers pulls one instance from each provider and passes it to a static setter
 * that assigns the field directly. Those fields must therefore be visible within this package
 * rather than private.
 */
package com.zenveria.android.database.request;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.SecretManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DatabaseManager_MembersInjector implements MembersInjector<DatabaseManager> {
  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<IZenveria> appProvider;

  public DatabaseManager_MembersInjector(Provider<SecretManager> secretManagerProvider,
      Provider<IZenveria> appProvider) {
    this.secretManagerProvider = secretManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<DatabaseManager> create(Provider<SecretManager> secretManagerProvider,
      Provider<IZenveria> appProvider) {
    return new DatabaseManager_MembersInjector(secretManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(DatabaseManager instance) {
    // Each provider is asked at injection time, secret manager first and then app, so the instance
    // receives whatever each provider returns on that call.
    injectSecretManager(instance, secretManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectSecretManager(DatabaseManager instance, SecretManager secretManager) {
    // Plain field assignment with no null check, so a null from the provider is stored as is.
    instance.secretManager = secretManager;
  }

  public static void injectApp(DatabaseManager instance, IZenveria app) {
    instance.app = app;
  }
}
