/*
 * Sets the single database manager field of a PostActionHandler. The provider is stored at
 * construction, and each injectMembers call fetches a value with get and assigns it to the
 * package-private field through the static setter.
 */
package com.zenveria.android.logger;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PostActionHandler_MembersInjector
    implements MembersInjector<PostActionHandler> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public PostActionHandler_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<PostActionHandler> create(
      Provider<IDatabaseManager> databaseManagerProvider) {
    return new PostActionHandler_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(PostActionHandler instance) {
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(
      PostActionHandler instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
