/*
 * Sets the contentSourceManager field of a NavigationDrawerViewModel: injectMembers takes one
 * value from the provider given at construction and passes it to the static setter, which callers
 * that already hold a manager can also use directly.
 */
package com.zenveria.android.viewmodel;

import com.zenveria.android.BaseContentSourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerViewModel_MembersInjector implements MembersInjector<NavigationDrawerViewModel> {
  private final Provider<BaseContentSourceManager> contentSourceManagerProvider;

  public NavigationDrawerViewModel_MembersInjector(
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    this.contentSourceManagerProvider = contentSourceManagerProvider;
  }

  public static MembersInjector<NavigationDrawerViewModel> create(
      Provider<BaseContentSourceManager> contentSourceManagerProvider) {
    return new NavigationDrawerViewModel_MembersInjector(contentSourceManagerProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerViewModel instance) {
    // get() is called again on every injectMembers call, so whether two view models share one
    // manager is up to the provider.
    injectContentSourceManager(instance, contentSourceManagerProvider.get());
  }

  public static void injectContentSourceManager(NavigationDrawerViewModel instance,
      BaseContentSourceManager contentSourceManager) {
    // A plain field write with no check, so a null argument is stored as is. The field cannot be
    // private for this write to compile.
    instance.contentSourceManager = contentSourceManager;
  }
}
