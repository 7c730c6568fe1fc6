/*
 * Base for bitmap fetchers keyed by MediaEntryImageKey. Each instance gives QueueFetcher a new
 * single-thread executor plus the shared MainThreadExecutor. Subclasses only supply fetchValue,
 * which returns a Bitmap or throws IOException.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;

import com.zenveria.android.utils.MainThreadExecutor;
import com.zenveria.android.utils.MediaEntryImageKey;
import com.zenveria.android.utils.QueueFetcher;

import java.io.IOException;
import java.util.concurrent.Executors;

public abstract  class ThumbnailBitmapFetcher extends QueueFetcher<MediaEntryImageKey, Bitmap> {

    public ThumbnailBitmapFetcher() {
        super(Executors.newSingleThreadExecutor(), MainThreadExecutor.getInstance());
    }

    @Override
    protected abstract Bitmap fetchValue(MediaEntryImageKey key) throws IOException;

}
