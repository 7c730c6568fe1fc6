package com.zenveria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenveria.android.logger.LogHandlerManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.MCode;
import com.zenveria.android.utils.io.CleanupUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * <pre>
 * Start-up and close of the application, handed over by {@link Zenveria}:
 *  - restores the state kept in the preferences (m-codes, default content source, debug flags),
 *    and runs the data cleanup asked for on the previous run;
 *  - registers the application on the event bus, the log handlers, and the broadcast receivers
 *    held by the application (exit, screen, headset, external storage, network);
 *  - undoes all of it on close.
 * </pre>
 */
public class ApplicationInitializer
{
	private static final Logger L = Logger.getLogger(ApplicationInitializer.class);

	@Inject transient IZenveria app;
	@Inject transient BaseContentSourceManager contentSourceManager;
	@Inject transient ChannelsManager channelsManager;

	private final PreferencesStore preferencesStore;

	private final List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
	private volatile LogHandlerManager logHandlerManager;
	private boolean eventListenerRegistered;

	public ApplicationInitializer(final PreferencesStore preferencesStore)
	{
		Zenveria.getComponent().inject(this);
		this.preferencesStore = preferencesStore;
	}

	/**
	 * Restores the application state from the preferences and registers the application
	 * on the event bus.
	 */
	public synchronized void initApplication()
	{
		Zenveria.isDebugInfoEnabled = preferencesStore.getBoolean(PreferencesStore.PREFERENCES_KEY_DEBUGINFO);
		Zenveria.numPleaseDownloadShown = preferencesStore.getInt(PreferencesStore.PREFERENCES_KEY_NUMPLEASEDOWNLOADSHOWN);
		Zenveria.cleanupDb = preferencesStore.getBoolean(PreferencesStore.PREFERENCES_KEY_TRIGGERDBCLEANUPONNEXTLAUNCH);

		restoreMCode();

		final String defaultSlug = preferencesStore.getString(PreferencesStore.PREFERENCES_KEY_DEFAULTCONTENTSOURCESLUG);
		if (defaultSlug != null)
		{
			contentSourceManager.setDefaultContentSourceSlug(defaultSlug);
		}

		if (!eventListenerRegistered)
		{
			app.registerEventListener(app);
			eventListenerRegistered = true;
		}

		if (Zenveria.cleanupDb)
		{
			// the cleanup asked for on the previous run: done once, off the main thread
			app.setShouldDBCleanupOnNextLaunch(false);
			Zenveria.executeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					new CleanupUtil().cleanupAll();
				}
			});
		}
	}

	/**
	 * The m-code in memory was set from the resources; adds what the user and the server chose before.
	 */
	private void restoreMCode()
	{
		final MCode mCode = app.getMCode();

		final String customizationMCode = preferencesStore.getString(PreferencesStore.PREFERENCES_KEY_CUSTOMIZATION_MCODE);
		if (customizationMCode != null)
		{
			mCode.setCustomizationMCode(customizationMCode);
		}

		final String defaultMCode = preferencesStore.getString(PreferencesStore.PREFERENCES_KEY_DEFAULTMCODE);
		if (defaultMCode != null)
		{
			mCode.setDefaultMCode(defaultMCode);
		}

		if (!mCode.shouldCustomizeMCodeOnStart())
		{
			mCode.setCustomizeMCodeOnStart(preferencesStore.getBoolean(PreferencesStore.PREFERENCES_KEY_PROMPT_FOR_MCODE));
		}

		app.setMCode(mCode);
	}

	/**
	 * Registers the log handlers on the event bus (called off the main thread).
	 */
	public void initLog()
	{
		if (logHandlerManager == null)
		{
			final LogHandlerManager manager = new LogHandlerManager();
			app.registerEventListener(manager);
			logHandlerManager = manager;
		}
	}

	/**
	 * Registers the broadcast receivers held by the application.
	 */
	public synchronized void registerAppReceivers()
	{
		if (!registeredReceivers.isEmpty())
		{
			return;
		}
		final Zenveria zenveria = (Zenveria) app;

		register(zenveria.onExit, new IntentFilter(Zenveria.BROADCAST_EXIT));

		register(zenveria.onScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		register(zenveria.onScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		register(zenveria.onHeadSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		final IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mediaFilter.addDataScheme("file");
		register(zenveria.externalMediaBroadcastReceiver, mediaFilter);

		register(zenveria.networkConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void register(final BroadcastReceiver receiver, final IntentFilter filter)
	{
		try
		{
			app.getContext().registerReceiver(receiver, filter);
			registeredReceivers.add(receiver);
		}
		catch (RuntimeException e)
		{
			L.e("Can't register receiver", e);
		}
	}

	/**
	 * Stops the synchronization and unregisters what {@link #initApplication()}, {@link #initLog()}
	 * and {@link #registerAppReceivers()} registered.
	 */
	public synchronized void close()
	{
		if (channelsManager != null)
		{
			channelsManager.shutdown();
		}

		final Context context = app.getContext();
		for (BroadcastReceiver receiver : registeredReceivers)
		{
			try
			{
				context.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				L.w("Receiver was not registered", e);
			}
		}
		registeredReceivers.clear();

		final LogHandlerManager manager = logHandlerManager;
		if (manager != null)
		{
			app.unregisterEventListener(manager);
			logHandlerManager = null;
		}

		if (eventListenerRegistered)
		{
			app.unregisterEventListener(app);
			eventListenerRegistered = false;
		}
	}
}
