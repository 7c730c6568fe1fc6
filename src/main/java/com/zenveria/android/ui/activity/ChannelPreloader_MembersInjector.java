/*
 * Fills the app and channelsManager fields of a ChannelPreloader by calling get() on two Providers
 * kept from construction. injectMembers calls the two static setters, which are plain field
 * assignments that callers can also use one at a time.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelPreloader_MembersInjector implements MembersInjector<ChannelPreloader> {
  private final Provider<IZenveria> appProvider;

  private final Provider<ChannelsManager> channelsManagerProvider;

  public ChannelPreloader_MembersInjector(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {  
    this.appProvider = appProvider;
    this.channelsManagerProvider = channelsManagerProvider;
  }

  public static MembersInjector<ChannelPreloader> create(Provider<IZenveria> appProvider, Provider<ChannelsManager> channelsManagerProvider) {  
      return new ChannelPreloader_MembersInjector(appProvider, channelsManagerProvider);
  }

  @Override
  public void injectMembers(ChannelPreloader instance) {  
    injectApp(instance, appProvider.get());
    injectChannelsManager(instance, channelsManagerProvider.get());
  }

  public static void injectApp(ChannelPreloader instance, IZenveria app) {  
    instance.app = app;
  }

  public static void injectChannelsManager(ChannelPreloader instance, ChannelsManager channelsManager) {  
    instance.channelsManager = channelsManager;
  }
}
