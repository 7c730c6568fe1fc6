/*
 * Defines the download store contract: resolve, write, look up and erase the files of one content
 * item, each file addressed by its ItemId plus an optional part key.
 */
package com.zenveria.android.store;

import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.io.RandomAccessDataProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

/**
 * Records information about downloaded files for offline playback/viewing.
 * Files belonging to the same content item are identified by item id and optional partKey.
 */
public interface MediaStore {

    public File getMediaFile(ItemId itemId, String partKey, boolean ensureDirectoryExists) throws MediaNotAvailableException;

    public OutputStream openMediaOutputStream(ItemId itemId, @Nullable String partKey, boolean append) throws IOException;

    public OutputStream openMediaOutputStream(ItemId itemId, boolean noEncryption) throws IOException;

    public boolean eraseMediaEntry(ItemId itemId) throws MediaNotAvailableException;

    public MediaStoreItem getMediaStoreItem(ItemId itemId) throws MediaNotAvailableException;

    public MediaStoreItem getMediaStoreItem(ItemId itemId, @Nullable String partKey) throws MediaNotAvailableException;

    /**
     * In the stores shown, true means items expose a real File through getFile. The encrypted
     * store returns false, and its getFile throws.
     */
    public boolean supportsFileAccess();

    public interface MediaStoreItem {
        public File getFile();
        public long getContentLength();
        public InputStream openContentInputStream(long offset) throws IOException;
        public RandomAccessDataProvider openRandomAccessDataProvider() throws IOException;
        /**
         * Returns the item for another part of the same content item. The implementations shown
         * return this item when the part is unchanged.
         */
        public MediaStoreItem getPartItem(String partSlug) throws MediaNotAvailableException;
    }
}
