/*
 * Opens a PDF for one media entry and renders its pages to bitmaps through Android's PdfRenderer.
 * open gets a read-only descriptor, either on the store's own file or on a temporary copy of the
 * store's content stream, and builds the renderer. loadBitmap and getPagesCount then read from
 * that renderer until close releases it and deletes any copy. Page counts are cached through the
 * database manager: a failed open stores -1, and getPagesCountIfAvailable fills the cache on first
 * use. All public methods synchronize on the instance, so a render never overlaps an open or a
 * close.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.utils.MediaEntryImageKey;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

public class PdfLoader implements DocumentPageLoader {

    @Inject transient IZenveria app;
    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseMediaManager mediaManager;

    private PdfRenderer renderer;
    private File tmpFile;

    /**
     * The three injected fields are filled here from the app component, so they are already set
     * when any other method runs.
     */
    public PdfLoader() {
        Zenveria.getComponent().inject(this);
    }

    public synchronized void open(MediaEntry mediaEntry) throws IOException {
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = loadFileDescriptor(mediaEntry);
            // Surfaces an error the other end of the descriptor may have reported before the
            // renderer tries to read it.
            fileDescriptor.checkError();
            renderer = new PdfRenderer(fileDescriptor);
        } catch (Throwable ex) {
            // Records -1 as the page count so getPagesCountIfAvailable returns the failure instead
            // of retrying. The descriptor is closed by hand because no renderer exists yet to own
            // it; close() then drops a half-written temporary copy.
            databaseManager.setDocumentPagesCount(mediaEntry.getItemId(), -1);
            if (fileDescriptor != null) {
                try { fileDescriptor.close(); } catch (IOException ignored) {}
            }
            close();
            throw new IOException(ex);
        }
    }

    private ParcelFileDescriptor loadFileDescriptor(MediaEntry mediaEntry) throws IOException {
        MediaStore store = app.getMediaStore(mediaEntry.getStoreType());
        MediaStore.MediaStoreItem mediaStoreItem = store.getMediaStoreItem(mediaEntry.getItemId());
        if (mediaStoreItem == null) throw new IOException("PDF not created yet!");
        if (store.supportsFileAccess()) {
            return ParcelFileDescriptor.open(mediaStoreItem.getFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            // The store has no direct file access, so copy the content into a temporary file
            InputStream in = null;
            try {
                in = mediaStoreItem.openContentInputStream(0);
                // The copy's name comes from the entry's slug, and tmpFile is kept so that close()
                // can delete it.
                tmpFile = new File(app.getFilesDir(), mediaEntry.slug + ".pdf");
                OutputStream out = new FileOutputStream(tmpFile);
                try {
                    // Copies in 1 KB chunks until read returns -1 at end of stream. The output is
                    // closed even if a read fails; the input is closed by the outer finally.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
                return ParcelFileDescriptor.open(tmpFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } finally {
                Utils.close(in);
            }
        }
    }

    private Bitmap getPageBitmap(int page, int width, int height) {
        Bitmap bitmap = null;

        PdfRenderer.Page pageObj = null;
        try {
            pageObj = renderer.openPage(page);
            double pdfWidth = pageObj.getWidth();
            double pdfHeight = pageObj.getHeight();
            double xScale = width / pdfWidth;
            double yScale = height / pdfHeight;
            // The larger of the two scales covers the requested box in both directions while
            // keeping the page's aspect ratio. For a 600x800 page and a 300x300 request, xScale is
            // 0.5 and yScale is 0.375, so scale is 0.5 and the bitmap is 300x400.
            double scale = Math.max(xScale, yScale);
            bitmap = Bitmap.createBitmap((int)(scale * pdfWidth), (int)(scale * pdfHeight), Bitmap.Config.ARGB_8888);
            pageObj.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            // PdfRenderer allows only one open page at a time, so the page is closed even when
            // rendering throws.
            if (pageObj != null) pageObj.close();
        }

        return bitmap;
    }

    /**
     * Can be called more than once: each resource is nulled after release, so a second call does
     * nothing.
     */
    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (tmpFile != null) {
            tmpFile.delete();
            tmpFile = null;
        }
        System.gc();
    }

    @Override
    public synchronized Bitmap loadBitmap(MediaEntryImageKey key) throws IOException {
        // The key's image string is parsed as the zero-based page index; a non-numeric value
        // throws NumberFormatException.
        return getPageBitmap(Integer.valueOf(key.getImage()), key.getWidth(), key.getHeight());
    }

    @Override
    public synchronized int getPagesCount(ItemId itemId) {
        // Ignores itemId and reports this instance's open document, or 0 when nothing is open.
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public synchronized int getPagesCountIfAvailable(ItemId itemId) throws IOException {
        // A stored non-zero value, including the -1 from a failed open, is returned as is; 0 means
        // not known yet.
        int pagesCount = databaseManager.getDocumentPagesCount(itemId);
        if (pagesCount != 0)
            return pagesCount;

        MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
        if (mediaEntry != null && mediaEntry.isDownloaded()) {
            // Asks the app for the entry's loader, reads its count and closes it before caching
            // the result. If that loader has no renderer, the count is 0, so the next call tries
            // again.
            PdfLoader pdfLoader = app.getPdfLoader(mediaEntry);
            pagesCount = pdfLoader.getPagesCount(mediaEntry.getItemId());
            pdfLoader.close();
            databaseManager.setDocumentPagesCount(itemId, pagesCount);
            return pagesCount;
        }
        return 0;
    }

}
