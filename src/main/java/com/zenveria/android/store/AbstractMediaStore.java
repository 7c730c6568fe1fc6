package com.zenveria.android.store;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Inject;

/**
 * Base of the media stores: keeps the files of each context (content source and user)
 * in its own directory under the content directory of the store.
 */
public abstract class AbstractMediaStore implements MediaStore {

    @Inject
    transient IZenveria app;

    public AbstractMediaStore() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * @return the directory holding the content of this store, or null if it is not available
     */
    protected abstract File getContentDirectory();

    /**
     * @return the directory of the context of the item
     * @throws MediaNotAvailableException if the content directory is not available (e.g. the storage is not mounted)
     */
    protected File getMediaDirectory(ItemId itemId) throws MediaNotAvailableException {
        final File contentDirectory = getContentDirectory();
        if (contentDirectory == null) {
            throw new MediaNotAvailableException("Content directory is not available");
        }
        final File sourceDirectory = new File(contentDirectory, Utils.escapeFileName(itemId.getContentSourceSlug()));
        return new File(sourceDirectory, Utils.escapeFileName(itemId.getUserId()));
    }

    /**
     * Opens the main file of the item.
     *
     * @param append whether the data is appended to what is already stored
     */
    @Override
    public OutputStream openMediaOutputStream(ItemId itemId, boolean append) throws IOException {
        return openMediaOutputStream(itemId, null, append);
    }

    @Override
    public MediaStoreItem getMediaStoreItem(ItemId itemId) throws MediaNotAvailableException {
        return getMediaStoreItem(itemId, null);
    }
}
