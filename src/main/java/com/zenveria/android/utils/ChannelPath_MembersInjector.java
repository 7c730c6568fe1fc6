/*
 * Sets the app and channelsManager fields of a ChannelPath from two providers. injectMembers asks
 * each provider for an instance on every call and assigns it, app first. The static inject methods
 * assign a given value directly, so callers can fill the fields without providers.
 */
package com.zenveria.android.utils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelPath_MembersInjector implements MembersInjector<ChannelPath> {
  private final Provider<IZenveria> appProvider;
  private final Provider<ChannelsManager> channelsManagerProvider;

  public ChannelPath_MembersInjector(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {  
    this.appProvider = appProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  public static MembersInjector<ChannelPath> create(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {  
    return new ChannelPath_MembersInjector(appProvider, channelsManagerProvider);
  }

  @Override
  public void injectMembers(ChannelPath instance) {  
    // Fields are written directly, which needs them to be visible within the package in
    // ChannelPath.
    injectApp(instance, appProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  public static void injectApp(ChannelPath instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectChannelsManager(ChannelPath instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }
}
