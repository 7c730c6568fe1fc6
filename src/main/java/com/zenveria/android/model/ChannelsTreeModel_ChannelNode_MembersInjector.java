/*
 * Sets a ChannelNode's app field from a Provider of IZenveria. The field is package-visible, so
 * this class in the same package assigns it directly.
 */
package com.zenveria.android.model;

import com.zenveria.android.IZenveria;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelsTreeModel_ChannelNode_MembersInjector implements MembersInjector<ChannelsTreeModel.ChannelNode> {
  private final Provider<IZenveria> appProvider;

  public ChannelsTreeModel_ChannelNode_MembersInjector(Provider<IZenveria> appProvider) {  
    this.appProvider = appProvider;
  }

  public static MembersInjector<ChannelsTreeModel.ChannelNode> create(Provider<IZenveria> appProvider) {  
    return new ChannelsTreeModel_ChannelNode_MembersInjector(appProvider);
  }

  @Override
  public void injectMembers(ChannelsTreeModel.ChannelNode instance) {  
    // Asks the provider for a value on each call and hands it to injectApp.
    injectApp(instance, appProvider.get());
  }

  public static void injectApp(ChannelsTreeModel.ChannelNode instance, IZenveria app) { 
    instance.app = app;
  }
}
