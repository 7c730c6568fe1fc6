/*
 * Sets the app field of StoryboardCreatorService from a provider. It assigns the field directly,
 * so app cannot be private. Each call to injectMembers asks the provider for a value again, and
 * whether that is the same object depends on the provider.
 */
package com.zenveria.android.storyboard;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoryboardCreatorService_MembersInjector
    implements MembersInjector<StoryboardCreatorService> {
  private final Provider<IZenveria> appProvider;

  public StoryboardCreatorService_MembersInjector(Provider<IZenveria> appProvider) {
    this.appProvider = appProvider;
  }

  public static MembersInjector<StoryboardCreatorService> create(
      Provider<IZenveria> appProvider) {
    return new StoryboardCreatorService_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(StoryboardCreatorService instance) {
    injectApp(instance, appProvider.get());
  }

  /**
   * Also usable on its own to set app on an instance without going through a provider.
   */
  public static void injectApp(StoryboardCreatorService instance, IZenveria app) {
    instance.app = app;
  }
}
