/*
 * DocumentFormatCreator_MembersInjector implements Dagger's MembersInjector for
 * DocumentFormatCreator, filling its databaseManager field from a Provider.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DocumentFormatCreator_MembersInjector implements MembersInjector<DocumentFormatCreator> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public DocumentFormatCreator_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<DocumentFormatCreator> create(Provider<IDatabaseManager> databaseManagerProvider) {
    return new DocumentFormatCreator_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(DocumentFormatCreator instance) {  
    // A fresh get() is made on each injection, so what the provider's scope returns decides
    // whether instances share one manager.
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  /**
   * Writes the package-private field directly, which is why this class lives in the same package.
   */
  public static void injectDatabaseManager(DocumentFormatCreator instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
