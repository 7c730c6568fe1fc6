/*
 * Builds thumbnail bitmaps for MMPM page images from local data only. It tries the page-image
 * cache at the requested size, then the media-store file named by a hash of the image URL. It
 * returns null when neither exists and never downloads. Because it uses the same hash naming as
 * MmpmLoader, it finds pages that MmpmLoader stored or cached.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.manager.MmpmCacher;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.MediaEntryImageKey;

import java.io.IOException;

import javax.inject.Inject;

public class MmpmThumbnailBitmapFetcher extends ThumbnailBitmapFetcher {

  @Inject
  transient IZenveria app;
  @Inject
  transient DrawableManager drawableManager;

  private final static int MAX_SCALE_INCREASE = 2;

  private final MmpmCacher mmpmCacher;

  public MmpmThumbnailBitmapFetcher() {
    Zenveria.getComponent().inject(this);
    mmpmCacher = app.getMmpmCacher();
  }

  @Override
  protected Bitmap fetchValue(MediaEntryImageKey key) throws IOException {
    int targetWidth = key.getWidth();
    int targetHeight = key.getHeight();
    MediaEntry mediaEntry = key.getMediaEntry();
    MediaStoreType storeType = mediaEntry.getStoreType();
    String imageFileName = Hasher.getHashFromString(key.getImage());
    // This cache lookup passes the target size, unlike MmpmLoader's cache lookup.
    Bitmap bitmap = mmpmCacher.getMmpmCacheImageStore(storeType).loadBitmap(imageFileName, targetWidth, targetHeight);
    if(bitmap != null) {
      return bitmap;
    }
    MediaStore mediaStore = app.getMediaStore(storeType);
    String filePath = "/" + imageFileName;
    MediaStore.MediaStoreItem mediaStoreItem = mediaStore.getMediaStoreItem(mediaEntry.getItemId(), filePath);
    // Null means there is no local copy, so the caller gets no image instead of an exception.
    if(mediaStoreItem == null) {
      return null;
    }
    return drawableManager.loadBitmapFromStore(mediaStoreItem, targetWidth, targetHeight, MAX_SCALE_INCREASE);
  }
}
