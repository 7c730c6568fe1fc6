/*
 * Fills the networkManager and app fields of StoryboardHandler from two providers. It assigns the
 * fields directly, so neither can be private. StoryboardHandler's constructor calls the
 * component's inject and then reads app, so both fields must be set by the time that injection
 * returns. The static inject methods can also set one field on its own.
 */
package com.zenveria.android.storyboard;

import com.zenveria.android.IZenveria;
import com.zenveria.android.network.INetworkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoryboardHandler_MembersInjector
    implements MembersInjector<StoryboardHandler> {
  private final Provider<INetworkManager> networkManagerProvider;

  private final Provider<IZenveria> appProvider;

  public StoryboardHandler_MembersInjector(
      Provider<INetworkManager> networkManagerProvider, Provider<IZenveria> appProvider) {
    this.networkManagerProvider = networkManagerProvider;
    this.appProvider = appProvider;
  }

  public static MembersInjector<StoryboardHandler> create(
      Provider<INetworkManager> networkManagerProvider, Provider<IZenveria> appProvider) {
    return new StoryboardHandler_MembersInjector(networkManagerProvider, appProvider);
  }

  @Override
  public void injectMembers(StoryboardHandler instance) {
    // Each field is set from a fresh provider call every time injectMembers runs; whether the same
    // object comes back depends on how each provider is scoped.
    injectNetworkManager(instance, networkManagerProvider.get());
    injectApp(instance, appProvider.get());
  }

  public static void injectNetworkManager(
      StoryboardHandler instance, INetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectApp(StoryboardHandler instance, IZenveria app) {
    instance.app = app;
  }
}
