package com.zenveria.android;

import androidx.fragment.app.FragmentManager;

import com.zenveria.android.enums.DataSource;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Utils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * <pre>
 * Keeps the default content source (the one of the effective mcode) and
 * fills content sources from the database and the network.
 * </pre>
 */
public abstract class BaseContentSourceManager
{
	private static final Logger L = Logger.getLogger(BaseContentSourceManager.class);

	@Inject transient IZenveria app;

	/** cached default content source; reset whenever a content source is filled */
	protected volatile ContentSource defaultCS;

	/** slug of the default content source as saved in the preferences */
	private volatile String defaultContentSourceSlug;

	/**
	 * Stores the device settings of the content source as the defaults of the application.
	 *
	 * @param appId slug of the content source
	 * @return the device settings, or null if none are stored
	 */
	public abstract DeviceSettings setDefaultContentSourceSettings(String appId);

	/**
	 * @param slug slug of the content source
	 * @return the content source or null if none matches the slug
	 */
	public abstract ContentSource getContentSource(String slug);

	/** @return the content source of the effective mcode as stored in the database */
	public abstract ContentSource fillContentSourcesFromDatabase();

	/** @return the content source of the mcode as stored in the database */
	public abstract ContentSource fillContentSourcesFromDatabase(String mCode);

	/** @return the content source of the mcode as added by the server (and saved to the database) */
	public abstract ContentSource fillContentSourcesFromNetwork(String mCode);

	public abstract AsyncFetcher.ResultFuture<DeviceSettings, DataSource> getDeviceSettings(String appId);

	public abstract boolean isAuthenticated(ContextId contextId, @Nullable ContentSource contentSource);

	public abstract boolean isContextAuthorized(ContextId context, boolean fetchIfNeeded);

	/**
	 * Asks the user to authenticate the context if it is not authenticated yet.
	 */
	protected abstract void checkAuthenticationWithDialog(FragmentManager fm, ContextId context,
			@Nullable ContentSource contentSource);

	/**
	 * <pre>
	 * Fills the content source of the mcode.
	 * When allowNetworkFallback is false the server is asked first (when online)
	 * and the database copy is used if the server gives nothing;
	 * when it is true the database copy is used first and the server
	 * is asked only if the database has none.
	 * </pre>
	 *
	 * @param appId mcode of the content source
	 * @param allowNetworkFallback whether the network is only the fallback of the database
	 * @return the content source or null if neither source has it
	 */
	@CheckForNull
	public ContentSource fillContentSource(String appId, boolean allowNetworkFallback)
	{
		ContentSource cs = null;
		final boolean online = !app.isOffline();

		if (online && !allowNetworkFallback)
		{
			cs = fillFromNetworkSafely(appId);
		}

		if (cs == null)
		{
			cs = fillContentSourcesFromDatabase(appId);
		}

		if (cs == null && online && allowNetworkFallback)
		{
			cs = fillFromNetworkSafely(appId);
		}

		return cs;
	}

	private ContentSource fillFromNetworkSafely(String mCode)
	{
		try
		{
			return fillContentSourcesFromNetwork(mCode);
		}
		catch (Exception e)
		{
			L.e(e);
			return null;
		}
	}

	/**
	 * @return the content source of the effective mcode, loaded from the database when not cached
	 */
	public synchronized ContentSource getDefaultContentSource()
	{
		ContentSource cs = defaultCS;
		if (cs == null)
		{
			cs = fillContentSourcesFromDatabase();
			defaultCS = cs;
		}
		return cs;
	}

	/**
	 * @return the slug saved as the default one, otherwise the slug of the default content source
	 */
	public String getDefaultContentSourceSlug()
	{
		String slug = defaultContentSourceSlug;
		if (slug == null)
		{
			ContentSource cs = getDefaultContentSource();
			if (cs != null)
			{
				slug = cs.slug;
			}
		}
		return slug;
	}

	public void setDefaultContentSourceSlug(String slug)
	{
		defaultContentSourceSlug = slug;
		ContentSource cs = defaultCS;
		if (cs != null && !Utils.equal(cs.slug, slug))
		{
			defaultCS = null;
		}
	}

	/**
	 * @param mCode mcode of the content source
	 * @return the base URL of the images of the content source; without device settings none is known
	 */
	public String getImagesBaseUrl(String mCode)
	{
		return null;
	}
}
