/*
 * Sets the databaseManager field of a SupportingItem, taking a value from the Provider on each
 * injectMembers call; injectDatabaseManager assigns a supplied manager directly.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportingItem_MembersInjector implements MembersInjector<SupportingItem> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public SupportingItem_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<SupportingItem> create(Provider<IDatabaseManager> databaseManagerProvider) {    
    return new SupportingItem_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(SupportingItem instance) {
    // A fresh get per instance, so whether all items share one manager depends on the provider.
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(SupportingItem instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }
}
