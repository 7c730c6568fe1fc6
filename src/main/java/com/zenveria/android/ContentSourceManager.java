/*
 * Looks up content sources and device settings, mainly from the local database. getContentSource
 * answers a slug from the inherited defaultCS when the slugs match. Otherwise it queues a database
 * load on a static single-thread executor and waits for it. Each database or fill result goes
 * through preserveContentSource, which merges state from a same-slug default and then clears
 * defaultCS. Authentication checks resolve a content source off the main thread, then show a
 * dialog or post an authenticated event.
 */
package com.zenveria.android;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.dialog.ContextAuthDialog;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.inject.Inject;

public class ContentSourceManager extends BaseContentSourceManager
{
	/**
	 * <pre>
	 * single-threaded pool for loading content sources from the database
	 * </pre>
	 *
	 */
	private final static ThreadPoolExecutor threadPoolExecutor;
	private final DeviceSettingsFetcher deviceSettingsFetcher = new DeviceSettingsFetcher();

	static
	{
		// One thread and an unbounded queue mean that loads from every instance run one at a time,
		// in the order they were submitted. Tasks are rejected, and so silently dropped, only
		// after shutdown.
		threadPoolExecutor =  new ThreadPoolExecutor(1, 1, 0,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				Utils.newThreadFactory("[ContentSourceManager.pool-{0}]"),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	/** other injected properties */
	@Inject transient IDatabaseManager databaseManager;
	@Inject transient ISettingsManager settingsManager;
	@Inject transient INetworkManager networkManager;

	private static final Logger L = Logger.getLogger(ContentSourceManager.class);

	public ContentSourceManager()
	{
		// Sets the @Inject fields, so they are usable once the constructor returns.
		Zenveria.getComponent().inject(this);
	}

	@Override
	synchronized public DeviceSettings setDefaultContentSourceSettings(String appId)
	{
		DeviceSettings ds;

		ds = getDeviceSettings(appId).getResultValue();
		if (ds != null)
		{
			app.setDefaultContentSourceSettings(ds);
			BrowseModel browseModel = ds.getDefaultBrowseModel();
			// A browse model the settings manager already holds is kept; the settings' default is
			// adopted only when none is set.
			if (browseModel != null && settingsManager.getBrowseModel(false) == null)
			{
				settingsManager.setBrowseModel(browseModel);
			}
			settingsManager.setDefaultValues(ds);

		}

		return ds;
	}

	/**
	 * <pre>
	 * Returns the default content source if its slug matches, otherwise
	 * the content source loaded from the database if its slug matches.
	 * </pre>
	 *
	 * @param slug slug of the {@link ContentSource} to look for
	 * @return matched CS or null for the slug
	 */
	@Override
	synchronized public ContentSource getContentSource(String slug)
	{
		ContentSource cs, csDefault;
		Future<ContentSource> future;

		// Copied before queueing, because the queued load ends by clearing defaultCS. Example: a
		// default with slug "news" and a request for "news" returns the default. A default
		// "sports" with a first database row "news" returns the row. Anything else returns null.
		csDefault = defaultCS;
		// Queued before the slug check, so a null slug still submits a load but returns null
		// without waiting on it.
		future = getContentSourceAsync();

		if (slug != null)
		{
			// use default if its slug matches
			if (csDefault != null && Utils.equal(slug, csDefault.slug))
			{
				// The default already answers, so cancel drops the load if it has not started and
				// interrupts the worker if it has.
				future.cancel(true);
				return csDefault;
			}

			try
			{
				// Blocks while holding this object's lock until the single worker has run this
				// load and everything queued before it.
				cs = future.get();
				if (cs != null && Utils.equal(slug, cs.slug))
				{
					return cs;
				}
			}
			catch (ExecutionException | InterruptedException e)
			{
				L.e(e);
			}
		}

		return null;

	}

	private Future<ContentSource> getContentSourceAsync()
	{
		return threadPoolExecutor.submit(new Callable<ContentSource>()
		{
			@Override
			public ContentSource call()
			{
				return fillContentSourcesFromDatabase();
			}
		});
	}

	@Override
	public ContentSource fillContentSourcesFromDatabase()
	{
		return fillContentSourcesFromDatabase(app.getMCode().getEffectiveMCode());
	}

	@Override
	public ContentSource fillContentSourcesFromDatabase(String mCode)
	{
		List<ContentSource> cses;
		ContentSource cs;

		cses = ContentSource.ContentSources.parseContentSourcesFromDbCursor(databaseManager.getContentSourceByMCode(mCode));
		if (Utils.isEmpty(cses))
		{
			return null;
		}

		cs = cses.get(0);
		// Runs on direct calls as well as pooled ones, so any database fill clears defaultCS.
		preserveContentSource(cs, defaultCS);

		return cs;

	}

	@Override
	public ContentSource fillContentSourcesFromNetwork(String mCode)
	{
		return networkManager.addContentSource(mCode);
	}

	@Override
	@CheckForNull
	public ContentSource fillContentSource(String appId, boolean allowNetworkFallback)
	{
		ContentSource cs;

		cs = super.fillContentSource(appId, allowNetworkFallback);
		if (cs != null)
		{
			// Merging first means bound users and credentials are loaded onto the merged object,
			// and the database write below persists that combined state. A null result skips all
			// of it.
			preserveContentSource(cs, getDefaultContentSource());
			if (cs.isSupportsUserBindings())
			{
				cs.fillBoundUsers();
			}
			cs.loadCredentials();
			databaseManager.updateContentSources(Collections.singletonList(cs), true);
		}

		return cs;

	}

	private void preserveContentSource(ContentSource in, ContentSource old)
	{
		// Copies from old only on a slug match, but the default is cleared in every case,
		// including a null old or a mismatch. Later getContentSource calls then fall through to
		// the database.
		if (old != null && Utils.equal(old.slug, in.slug))
		{
			in.updateUsingOld(old);
		}
		defaultCS = null;
	}

	@Override
	public AsyncFetcher.ResultFuture<DeviceSettings, DataSource> getDeviceSettings(String appId)
	{
		return deviceSettingsFetcher.fetch(appId, new DataSource[]{DataSource.DATABASE});
	}

	@Override
	protected void checkAuthenticationWithDialog(final FragmentManager fm,
			final ContextId context, @Nullable final ContentSource contentSource)
	{
		// isAuthenticated may block on the database pool, so it runs in doInBackground.
		// onPostExecute runs on the main thread, where the dialog is shown. execute() is meant to
		// be called from the main thread.
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... voids)
			{
				return isAuthenticated(context, contentSource);
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (!result)
				{
					ContextAuthDialog.show(context, fm);
				}
				else
				{
					app.postEvent(ContextAuthEvent.authenticated(context));
				}
			}
		}.execute();
	}

	@Override
	public boolean isAuthenticated(ContextId contextId, @Nullable ContentSource contentSource)
	{
		if (contentSource == null)
		{
			contentSource = getContentSource(contextId.getContentSourceSlug());
		}
		// A missing content source counts as authenticated here, while isContextAuthorized returns
		// false for the same case. The bound-user check here always runs with fetching enabled.
		return contentSource == null ||
				!contentSource.needsToAuthBoundUser(contextId.getUserId(), true);
	}

	@Override public boolean isContextAuthorized(ContextId context, boolean fetchIfNeeded)
	{
		ContentSource cs = getContentSource(context.getContentSourceSlug());
		if (cs == null)
		{
			L.e("ContentSource is null");
			return false;
		}
		else
		{
			return ! cs.needsToAuthBoundUser(context.getUserId(), fetchIfNeeded);
		}
	}

	@Override
	public String getImagesBaseUrl(String mCode)
	{
		String s;
		DeviceSettings ds = databaseManager.getDeviceSettings(mCode);
		if (ds != null)
		{
			s =  ds.getImagesBaseUrl();
			// TextUtils.isEmpty treats null and "" alike. Either one, or a missing settings row,
			// falls back to the base class URL.
			if (!TextUtils.isEmpty(s))
			{
				return s;
			}
		}
		return super.getImagesBaseUrl(mCode);
	}

	public class DeviceSettingsFetcher extends AsyncFetcher<String, DeviceSettings, DataSource>
	{

		@Override
		protected DeviceSettings fetchValue(String v, DataSource ds) throws Exception
		{
			// CACHE yields null and DATABASE reads the row for v; any other source leaves the
			// switch and reaches the throw.
			switch (ds)
			{
			case CACHE:// not supported
				return null;

			case DATABASE:
				return databaseManager.getDeviceSettings(v);
			default:
			}
			throw new IllegalArgumentException("Unsupported source");
		}

	}
}
