/*
 * Sets the injected databaseManager field of a NotesFragment. injectMembers takes a value from the
 * Provider on each call and hands it to the static injectDatabaseManager, which writes the field
 * directly.
 */
package com.zenveria.android.ui.fragment;

import com.zenveria.android.database.request.IDatabaseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotesFragment_MembersInjector implements MembersInjector<NotesFragment> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  public NotesFragment_MembersInjector(Provider<IDatabaseManager> databaseManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
  }

  public static MembersInjector<NotesFragment> create(Provider<IDatabaseManager> databaseManagerProvider) {  
      return new NotesFragment_MembersInjector(databaseManagerProvider);
  }

  @Override
  public void injectMembers(NotesFragment instance) {  
    injectDatabaseManager(instance, databaseManagerProvider.get());
  }

  public static void injectDatabaseManager(NotesFragment instance, IDatabaseManager databaseManager) {  
    instance.databaseManager = databaseManager;
  }
}
