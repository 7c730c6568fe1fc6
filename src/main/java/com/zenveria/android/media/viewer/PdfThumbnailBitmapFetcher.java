/*
 * Supplies thumbnails for a PDF by delegating each key to the PdfLoader given at construction.
 * That loader's synchronized loadBitmap keeps renders in line with its open and close.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;

import com.zenveria.android.utils.MediaEntryImageKey;

import java.io.IOException;

public class PdfThumbnailBitmapFetcher extends ThumbnailBitmapFetcher {
    private final PdfLoader pdfLoader;

    public PdfThumbnailBitmapFetcher(PdfLoader pdfLoader) {
        this.pdfLoader = pdfLoader;
    }

    @Override
    protected Bitmap fetchValue(MediaEntryImageKey key) throws IOException {
        return pdfLoader.loadBitmap(key);
    }

}
