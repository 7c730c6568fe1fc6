/*
 * Displays a PDF media entry page by page on top of AbstractDocumentViewer, supplying a lazily
 * created PdfLoader and a thumbnail fetcher built on that same loader. Each page load runs as a
 * background task that checks the entry really exists in its media store, forces a download if it
 * does not, and polls until a download event marks the download finished or failed. The loader and
 * fetcher are held per activity and released in onStop, and the next request through the getters
 * creates them again.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.viewer.DocumentPageLoader;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.media.viewer.PdfThumbnailBitmapFetcher;
import com.zenveria.android.media.viewer.ThumbnailBitmapFetcher;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.dialog.ProgressDialogFragment;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;

public class PdfViewerActivity extends AbstractDocumentViewer {
    private static final Logger L = Logger.getLogger();

    @Inject
    transient IDatabaseManager databaseManager;

    private PdfLoader pdfPageLoader;
    private ThumbnailBitmapFetcher thumbnailFetcher;

    protected int cacheSize = 1;


    public PdfViewerActivity() {
        // Injection runs in the constructor, before any lifecycle callback, so databaseManager is
        // set before any loading task reads the page count.
        Zenveria.getComponent().inject(this);
    }


    @Override
    protected synchronized ThumbnailBitmapFetcher getThumbnailBitmapFetcher() {
        if (thumbnailFetcher == null) {
            // The fetcher wraps the loader returned by getDocumentPageLoader, so both must be
            // dropped together when the loader is closed.
            thumbnailFetcher = new PdfThumbnailBitmapFetcher((PdfLoader) getDocumentPageLoader());
        }

        return thumbnailFetcher;
    }


    /**
     * Returns the {@link DocumentPageLoader} for the page bitmaps, creating it on first use.
     * Subclasses can override this to modify the decoder.
     *
     * @return A default loader
     */
    @Override
    protected synchronized DocumentPageLoader getDocumentPageLoader() {

        // If creation throws IOException, the activity finishes and null is returned; because the
        // field stays null, a later call tries to create the loader again.
        if (pdfPageLoader == null) {
            try {
                pdfPageLoader = app.getPdfLoader(mediaEntry);   // is closed in onStop
            } catch (IOException e) {
                L.e("Unable to instantiate PdfLoader", e);
                finish();
            }
        }

        return pdfPageLoader;
    }


    @Override
    protected String getPageIdentifier(int pageNumber) {
        // The page number itself is the identifier, so page 3 maps to "3".
        return String.valueOf(pageNumber);
    }


    /**
     * @param pageNumber The page number to load
     * @return The task for loading the image in the background
     */
    @Override
    protected ImageLoadingTask getImageLoadingTask(int pageNumber) {

        return new ImageLoadingTask(pageNumber) {

            ProgressDialogFragment progressDialogFragment;
            // Starts from the entry's stored flag, and onPreExecute may reset it to false. It is
            // volatile, like isFailed, because the event handler writes it while doInBackground
            // polls it on another thread.
            private volatile boolean isDownloaded = mediaEntry.isDownloaded();
            private volatile boolean isFailed;

            @Override
            protected void onPreExecute() {
                // Registering before the download starts ensures a DownloadingEvent that arrives
                // during doInBackground is not missed; the listener is removed in onPostExecute or
                // onCancelled.
                app.registerEventListener(this);

                // checking if file is really in download folder
                MediaStore mediaStore = app.getMediaStore(mediaEntry.getStoreType());
                MediaStore.MediaStoreItem item = null;
                try {
                    item = mediaStore.getMediaStoreItem(mediaEntry.getItemId());
                } catch (MediaNotAvailableException e) {
                    L.e(e);
                }

                // item is not in cache
                if (item == null) {
                    // The entry claims to be downloaded, but the store has no item, so the stale
                    // download record is erased and a forced download follows.
                    if (mediaEntry.isDownloaded()) {
                        mediaEntry.removeFromDownloaderAndErase();
                    }
                    isDownloaded = false;  // restore state
                }

                if (!isDownloaded) {
                    if (!isFinishing()) {
                        // The page number is zero-based here, so pageNumber 0 is shown to the user
                        // as page 1.
                        String message = getString(R.string.loading_page) + (pageNumber+1) + "...";
                        progressDialogFragment = ProgressDialogFragment.newIndeterminateDialog(message);
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where a plain commit would throw.
                        getSupportFragmentManager().beginTransaction()
                                .add(progressDialogFragment, "loadingDialog")
                                .commitAllowingStateLoss();
                    }
                }

                super.onPreExecute();
            }


            @Override
            protected Bitmap doInBackground(Void... params) {
                if (!isDownloaded) {
                    DownloadService.startForceDownload(PdfViewerActivity.this, itemId);
                }

                // Polls every 500 ms until the task is cancelled, a DOWNLOADED event arrives, or
                // another finished status marks a failure; an interrupt is only logged and the
                // loop keeps waiting.
                while (!isCancelled() && !isDownloaded && !isFailed) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        L.e(e);
                    }
                }

                if (isCancelled() || isFailed) {
                    return null;
                }

                // a pages count of -1 means the document cannot be shown
                long pagesCount = databaseManager.getDocumentPagesCount(mediaEntry.getItemId());
                // A null bitmap is passed to super.onPostExecute when the document cannot be
                // shown.
                if (pagesCount == -1) {
                    return null;
                }

                return super.doInBackground(params);
            }


            @Override
            protected void onPostExecute(Bitmap bitmap) {
                app.unregisterEventListener(this);
                // A cancelled task skips display; onCancelled dismisses the dialog on that path.
                if (isCancelled()) {
                    return;
                }

                super.onPostExecute(bitmap);

                if (progressDialogFragment != null && !isFinishing()) {
                    progressDialogFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                app.unregisterEventListener(this);

                if (progressDialogFragment != null && !isFinishing()) {
                    progressDialogFragment.dismissAllowingStateLoss();
                }
            }


            @Subscribe
            public void onDownloadEvent(DownloadingEvent event) {
                // Events for other entries are ignored. DOWNLOADED ends the wait successfully, and
                // any other status whose isDone is true ends it as a failure.
                if (event.getMediaEntry().equals(mediaEntry)) {
                    if (event.getStatus() == DownloadingEvent.Status.DOWNLOADED) {
                        this.isDownloaded = true;
                    } else if (event.getStatus().isDone()) {
                        this.isFailed = true;
                    }
                }
            }

        };   // end of task
    }


    @Override
    protected boolean isCacheEnabled() {
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The loader is closed here, and the fetcher, which wraps it, is dropped too, so the
        // getters rebuild both on the next request.
        if (pdfPageLoader != null) {
            pdfPageLoader.close();
            pdfPageLoader = null;
            thumbnailFetcher = null;
        }
    }
}
