/*
 * Dagger members injector that fills the four dependency fields of MediaUtils from providers. The
 * constructor and create only store the providers; injectMembers asks each provider once per call
 * and hands the results to the static setters. Those setters assign the package-private fields
 * directly, so the fields must stay non-private and in this package.
 */
package com.zenveria.android.utils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.manager.ChannelsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MediaUtils_MembersInjector implements MembersInjector<MediaUtils> {
	private final Provider<IZenveria> appProvider;
	private final Provider<IDatabaseManager> databaseManagerProvider;
	private final Provider<BaseMediaManager> mediaManagerProvider;
	private final Provider<ChannelsManager> channelManagerProvider;

	public MediaUtils_MembersInjector(Provider<IZenveria> appProvider,
			Provider<IDatabaseManager> databaseManagerProvider,
			Provider<BaseMediaManager> mediaManagerProvider,
			Provider<ChannelsManager> channelManagerProvider) {
		this.appProvider = appProvider;
		this.databaseManagerProvider = databaseManagerProvider;
		this.mediaManagerProvider = mediaManagerProvider;
		this.channelManagerProvider = channelManagerProvider;
	}

	public static MembersInjector<MediaUtils> create(
			Provider<IZenveria> appProvider,
			Provider<IDatabaseManager> databaseManagerProvider,
			Provider<BaseMediaManager> mediaManagerProvider,
			Provider<ChannelsManager> channelManagerProvider) {
		return new MediaUtils_MembersInjector(appProvider,
				databaseManagerProvider,
				mediaManagerProvider,
				channelManagerProvider);
	}

	/**
	 * Each call fetches from every provider again, so whether instances are shared across
	 * MediaUtils objects depends on how the providers are scoped.
	 */
	@Override
	public void injectMembers(MediaUtils instance) {
		injectApp(instance, appProvider.get());
		injectDatabaseManager(instance, databaseManagerProvider.get());
		injectMediaManager(instance, mediaManagerProvider.get());
		injectChannelManager(instance, channelManagerProvider.get());
	}

	/**
	 * Each static setter assigns one field on its own, without touching the providers.
	 */
	public static void injectApp(MediaUtils instance, IZenveria app) {
		instance.app = app;
	}

	public static void injectDatabaseManager(MediaUtils instance,
			IDatabaseManager databaseManager) {
		instance.databaseManager = databaseManager;
	}

	public static void injectMediaManager(MediaUtils instance,
			BaseMediaManager mediaManager) {
		instance.mediaManager = mediaManager;
	}

	public static void injectChannelManager(MediaUtils instance,
			ChannelsManager channelManager) {
		instance.channelManager = channelManager;
	}
}
