/*
 * Fills the two injected fields of a Channel. injectMembers takes one value from each provider at
 * call time and assigns both fields, while each static inject method sets a single field directly.
 * A Channel constructor triggers this through the app component's inject call.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Channel_MembersInjector implements MembersInjector<Channel> {
  private final Provider<IDatabaseManager> databaseManagerProvider;

  private final Provider<ChannelsManager> channelManagerProvider;

  public Channel_MembersInjector(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ChannelsManager> channelManagerProvider) {  
    this.databaseManagerProvider = databaseManagerProvider;
    this.channelManagerProvider = channelManagerProvider;
  }

  public static MembersInjector<Channel> create(
      Provider<IDatabaseManager> databaseManagerProvider,
      Provider<ChannelsManager> channelManagerProvider) {  
      return new Channel_MembersInjector(databaseManagerProvider, channelManagerProvider);
  }

  /**
   * get() is called on every injection, so whether channels share one manager instance depends on
   * the providers.
   */
  @Override
  public void injectMembers(Channel instance) {  
    instance.databaseManager = databaseManagerProvider.get();
    instance.channelManager = channelManagerProvider.get();
  }

  public static void injectDatabaseManager(Channel instance, IDatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectChannelManager(Channel instance, ChannelsManager channelManager) {
    instance.channelManager = channelManager;
  }
}
