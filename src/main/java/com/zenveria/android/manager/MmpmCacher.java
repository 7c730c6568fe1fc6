package com.zenveria.android.manager;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.FileImageStore;
import com.zenveria.android.store.ImageStore;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.store.ReliableImageStore;
import com.zenveria.android.store.ReliableImageStore_MembersInjector;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * <pre>
 * Caches decoded MMPM page images, so that pages of downloaded documents (encrypted ones above all)
 * show without decoding the stored page files again.
 * Images of pages from the secure store are cached encrypted.
 * </pre>
 */
public class MmpmCacher {

    private static final Logger L = Logger.getLogger(MmpmCacher.class);

    private static final String PLAIN_CACHE_DIRECTORY = "mmpm";
    private static final String SECURE_CACHE_DIRECTORY = "mmpm-secure";
    private static final int MAX_CACHE_SIZE_BYTES = 64 * 1024 * 1024;

    @Inject
    transient IZenveria app;

    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient DrawableManager imageManager;

    private final Map<MediaStoreType, ImageStore> imageStores = new EnumMap<>(MediaStoreType.class);

    public MmpmCacher() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * @param storeType store type of the document
     * @return the store of the cached page images of documents of that store type
     */
    public synchronized ImageStore getMmpmCacheImageStore(MediaStoreType storeType) {
        ImageStore store = imageStores.get(storeType);
        if (store == null) {
            if (storeType == MediaStoreType.SECURE_STORE) {
                ReliableImageStore reliableStore = new ReliableImageStore(getCacheDirectory(SECURE_CACHE_DIRECTORY), MAX_CACHE_SIZE_BYTES);
                ReliableImageStore_MembersInjector.injectSecretManager(reliableStore, new SecretManager());
                store = reliableStore;
            } else {
                store = new FileImageStore(getCacheDirectory(PLAIN_CACHE_DIRECTORY), MAX_CACHE_SIZE_BYTES);
            }
            imageStores.put(storeType, store);
        }
        return store;
    }

    /**
     * Caches a decoded page image.
     *
     * @param storeType store type of the document
     * @param imageUrl  url of the page image
     * @param bitmap    decoded page image
     */
    public void precacheMmpmPageImage(MediaStoreType storeType, String imageUrl, Bitmap bitmap) {
        if (imageUrl == null || bitmap == null) {
            return;
        }
        try {
            getMmpmCacheImageStore(storeType).storeImage(Hasher.getHashFromString(imageUrl), bitmap);
        } catch (IOException e) {
            L.w("Can't cache page image", e);
        }
    }

    /**
     * Decodes a downloaded page image of the document at the size of the display and caches it.
     *
     * @param entry    media entry of the document
     * @param imageUrl url of the page image
     */
    public void precacheMmpmPageImage(MediaEntry entry, String imageUrl) {
        final MediaStoreType storeType = entry.getStoreType();
        final String imageFileName = Hasher.getHashFromString(imageUrl);
        if (getMmpmCacheImageStore(storeType).existsInCache(imageFileName)) {
            return;
        }
        try {
            final MediaStore mediaStore = app.getMediaStore(storeType);
            final MediaStore.MediaStoreItem item = mediaStore.getMediaStoreItem(entry.getItemId(), '/' + imageFileName);
            if (item == null) {
                return;
            }
            final Point display = app.getDisplaySize();
            final Bitmap bitmap = imageManager.loadBitmapFromStore(item, display.x, display.y, 1);
            precacheMmpmPageImage(storeType, imageUrl, bitmap);
        } catch (IOException e) {
            L.w("Can't precache page image", e);
        }
    }

    /**
     * Removes all cached page images.
     */
    public synchronized void clear() {
        imageStores.clear();
        Utils.cleanupDirectory(getCacheDirectory(PLAIN_CACHE_DIRECTORY), true);
        Utils.cleanupDirectory(getCacheDirectory(SECURE_CACHE_DIRECTORY), true);
    }

    private File getCacheDirectory(String name) {
        File base = app.getContentCacheDirectory();
        if (base == null) {
            base = app.getCacheDir();
        }
        return new File(base, name);
    }
}
