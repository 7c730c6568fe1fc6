/*
 * Fills the channelsManager field that ElementCounts reads when walking nested channels.
 * injectMembers asks the provider for a value on every call and passes it to
 * injectChannelsManager, which writes the package-visible field directly, so both classes must
 * stay in one package.
 */
package com.zenveria.android.model;

import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ElementCounts_MembersInjector implements MembersInjector<ElementCounts> {

	private final Provider<ChannelsManager> channelsManagerProvider;

	public ElementCounts_MembersInjector(Provider<ChannelsManager> channelsManagerProvider) { 
	  this.channelsManagerProvider = channelsManagerProvider;
	}

	public static MembersInjector<ElementCounts> create(Provider<ChannelsManager> channelsManagerProvider) { 
	  return new ElementCounts_MembersInjector(channelsManagerProvider);
	}

	@Override
	public void injectMembers(ElementCounts instance) {
		injectChannelsManager(instance, channelsManagerProvider.get());
	}
	
	public static void injectChannelsManager(ElementCounts instance, ChannelsManager channelsManager) {
		instance.channelsManager = channelsManager;
	}
	
}
