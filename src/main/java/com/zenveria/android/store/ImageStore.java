/*
 * Declares an image cache keyed by URL. It tests whether a URL is cached and stores either a
 * decoded Bitmap or an OkHttp Response. Images are read back as a raw stream or as a Bitmap,
 * either whole, tiled or sized to a requested width and height.
 */
package com.zenveria.android.store;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public interface ImageStore {
    public boolean existsInCache(String url);

    public MetaData storeImage(String url, Bitmap bitmap) throws IOException;

    public MetaData storeImage(String url, Response response, boolean tiled)
            throws IOException;

    public InputStream openImageInputStream(String url) throws IOException;

    public Bitmap loadBitmap(String url, boolean tiled) throws IOException;

    public Bitmap loadBitmap(String url, int reqWidth, int reqHeight)
            throws IOException;

    public boolean isStorageAvailable();

    /**
     * Holds metadata about stored image file.
     */
    public static class MetaData {
        protected String url;
        protected String fileName;
        protected int width;
        protected int height;
    }
}
