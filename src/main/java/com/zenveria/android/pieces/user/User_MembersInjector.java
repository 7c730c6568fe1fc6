/*
 * Dagger members injector for User. It holds providers for the two injected managers. On
 * injectMembers it asks each provider for an instance and writes it straight into the User's
 * package-visible fields, secretManager first and then databaseManager.
 */
package com.zenveria.android.pieces.user;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.SecretManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class User_MembersInjector implements MembersInjector<User> {
  private final Provider<SecretManager> secretManagerProvider;

  private final Provider<IDatabaseManager> databaseManagerProvider;

  public User_MembersInjector(
      Provider<SecretManager> secretManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    this.secretManagerProvider = secretManagerProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<User> create(
      Provider<SecretManager> secretManagerProvider,
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new User_MembersInjector(secretManagerProvider, databaseManagerProvider);
  }

  @Override
  public void injectMembers(User instance) {
    injectSecretManager(instance, secretManagerProvider.get());
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Static so callers can inject without an injector instance; it can write the field directly
   * because the field is package-private and this class shares its package.
   */
  public static void injectSecretManager(
      User instance, SecretManager secretManager) {
    instance.secretManager = secretManager;
  }

  public static void injectDatabaseManager(
      User instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
