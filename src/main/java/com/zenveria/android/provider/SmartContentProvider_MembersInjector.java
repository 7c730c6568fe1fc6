/*
 * Dagger MembersInjector for SmartContentProvider. Each injectMembers call takes one
 * IDatabaseManager from its provider and assigns it to the package-visible databaseManager field.
 * The static injectDatabaseManager sets that field directly from a given instance.
 */
package com.zenveria.android.provider;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartContentProvider_MembersInjector implements MembersInjector<SmartContentProvider> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public SmartContentProvider_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<SmartContentProvider> create(Provider<IDatabaseManager> databaseManagerProvider) {  
      return new SmartContentProvider_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(SmartContentProvider instance) { 
    // The provider is queried on each call, so instances are shared only if the provider is
    // scoped.
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(SmartContentProvider instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
