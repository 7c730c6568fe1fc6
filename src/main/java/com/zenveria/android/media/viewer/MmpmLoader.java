/*
 * Loads page images and page lists for MMPM documents. loadBitmap first checks the per-store page
 * cache, then a media-store file named by a hash of the image URL. If the file is missing it
 * downloads it into the store, then decodes it and adds it to the cache. getMmpmFilePages reads
 * pages from the database and falls back to a queued network fetch. getPagesCount consults only
 * the database.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.manager.MmpmCacher;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.Fetcher;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.MainThreadExecutor;
import com.zenveria.android.utils.MediaEntryImageKey;
import com.zenveria.android.utils.QueueFetcher;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.xml.sax.SAXException;

public class MmpmLoader implements DocumentPageLoader {

	@Inject transient IZenveria app;
	@Inject transient IDatabaseManager databaseManager;
	@Inject transient DrawableManager drawableManager;
	@Inject transient INetworkManager networkManager;
	
	/**
	 * The lookup runs on the network executor, and results are delivered through the main-thread
	 * executor. A missing best URL becomes an IOException.
	 */
	private final Fetcher<ItemId, List<MmpmPage>> mmpmFilePagesFetcher = new QueueFetcher<ItemId, List<MmpmPage>>(Zenveria.getNetworkExecutor(), MainThreadExecutor.getInstance()) {
		@Override
		protected List<MmpmPage> fetchValue(ItemId docItemId) throws IOException, NoBindingException, AuthenticationException, SAXException {
			MediaUrl bestUrl = networkManager.getContentBestUrl(docItemId, true, DocumentType.MMPM);
			if (bestUrl == null) {
				throw new IOException("bestUrl == null");
			}
			return networkManager.getMmpmFile(docItemId, bestUrl.getUrl());
		}
	};
	
	private final static int MAX_SCALE_INCREASE = 2;

	private final MmpmCacher mmpmCacher;

	public MmpmLoader() {
		Zenveria.getComponent().inject(this);
		mmpmCacher = app.getMmpmCacher();
	}

	@Override
	public Bitmap loadBitmap(MediaEntryImageKey key) throws IOException {
		int targetWidth = key.getWidth();
		int targetHeight = key.getHeight();
		MediaEntry mediaEntry = key.getMediaEntry();
		MediaStoreType storeType = mediaEntry.getStoreType();
		// The hash of the image URL names both the cache entry and the store file, so both lookups
		// find the same page.
		String imageFileName = Hasher.getHashFromString(key.getImage());
		Bitmap bitmap = mmpmCacher.getMmpmCacheImageStore(storeType).loadBitmap(imageFileName, true);
		if (bitmap != null) {
			return bitmap;
		}
		MediaStore mediaStore = app.getMediaStore(storeType);
		String filePath = "/" + imageFileName;
		MediaStore.MediaStoreItem mediaStoreItem = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), filePath);
		if (mediaStoreItem == null) {
			// On a miss, the image is downloaded into the store under the same path and then
			// looked up again. A second miss throws.
			networkManager.downloadFile(key.getImage(), mediaStore.openMediaOutputStream(mediaEntry.getItemId(), filePath, false));
			mediaStoreItem = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), filePath);
		}
		if (mediaStoreItem == null) {
			throw new IOException("Can't load page image");
		}
		bitmap = drawableManager.loadBitmapFromStore(mediaStoreItem, targetWidth, targetHeight, MAX_SCALE_INCREASE);
		// Only bitmaps that decoded are cached; a null decode is returned as it is.
		if (bitmap != null) {
			mmpmCacher.precacheMmpmPageImage(storeType, key.getImage(), bitmap);
		}
		return bitmap;
	}

	public List<MmpmPage> getMmpmFilePages(ItemId docItemId, boolean skipDatabase) throws IOException {
		// Must run off the main thread, because it may query the database and blocks on the fetch
		// future.
		Utils.preventRunningOnMainThread();
		// skipDatabase forces a network fetch. An empty database result also falls through to the
		// network.
		List<MmpmPage> mmpmFilePages = skipDatabase ? null : databaseManager.getMmpmFilePages(docItemId);
		if (Utils.isNotEmpty(mmpmFilePages)) {
			return mmpmFilePages;
		}
		try {
			return mmpmFilePagesFetcher.fetch(docItemId).get().getValueOrThrow();
		} catch (Exception e) {
			throw Utils.newIOException(e);
		}
	}
	
	@Override
	public int getPagesCount(ItemId docItemId) {
		// A stored count of zero or less is replaced by the count of stored MMPM pages, which is
		// saved back only when positive. The returned value can still be zero or less.
		int pagesCount = databaseManager.getDocumentPagesCount(docItemId);
		if (pagesCount <= 0) {
			pagesCount = databaseManager.getMmpmFilePagesCount(docItemId);
			if (pagesCount > 0) {
				databaseManager.setDocumentPagesCount(docItemId, pagesCount);
			}
		}
		return pagesCount;
	}
}
