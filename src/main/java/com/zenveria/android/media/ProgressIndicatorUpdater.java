/*
 * Keeps a progress indicator view up to date with two values: channel sync progress, which is the
 * share of finished sync tasks, and download progress, which is the shares of episode media that
 * loaded or failed. Event-bus subscriptions trigger each recomputation. Download fractions are
 * computed on one background thread and then applied on the main thread. The last values shown are
 * kept in fields and in private shared preferences, so syncProgressView can restore the view at
 * once. setProgressView must be called before syncProgressView, because syncProgressView uses the
 * view without a null check.
 */
package com.zenveria.android.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaManager;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.SyncCompleteEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.widget.ProgressIndicatorView;
import com.squareup.otto.Subscribe;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

public class ProgressIndicatorUpdater {
    private static final Logger L = Logger.getLogger(ProgressIndicatorUpdater.class);

    private static final int UPDATE_PERIOD = 1000000000;

    /**
     * Sync progress is redrawn only when it moves by at least 0.01. For example, a move from 0.50
     * to 0.505 is skipped.
     */
    private static final float MIN_VISIBLE_SYNC_VALUE = 0.01f;
    /**
     * Download progress is redrawn only when the summed change of the loaded and failed fractions
     * exceeds 0.001.
     */
    private static final float MIN_UPDATE_VALUE = 0.001f;

    private static final String UPDATER_PREFERENCES = "updaterPreferences";
    private static final String LAST_SYNC_EXTRA = "lastSyncExtra";
    private static final String LAST_DOWNLOADED_PROGRESS_EXTRA = "lastDownloadedProgressExtra";
    private static final String LAST_FAILED_PROGRESS_EXTRA = "lastFailedProgressExtra";

    @Inject transient IZenveria app;
    @Inject transient ChannelsManager channelsManager;

    /**
     * A single worker thread runs the map scans one at a time, so their results are posted in the
     * order they were submitted.
     */
    private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main thread, where the view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences updaterPreferences;

    private ProgressIndicatorView progressView;

    /**
     * These are the last values pushed to the view and are used to filter out small changes. They
     * start at 0 in each instance and are not read from preferences.
     */
    private float lastSyncProgress;
    private float lastLoadedProgress;
    private float lastFailedProgress;

    private long lastUpdate;

    /**
     * Injection must come before the preferences lookup, because the lookup uses the injected app.
     */
    public ProgressIndicatorUpdater() {
        Zenveria.getComponent().inject(this);
        updaterPreferences = app.getSharedPreferences(UPDATER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setProgressView(ProgressIndicatorView progressView) {
        this.progressView = progressView;
    }

    /**
     * Shows the persisted values first, then schedules a fresh download computation and recomputes
     * sync progress.
     */
    public void syncProgressView() {
        progressView.setSyncProgress(updaterPreferences.getFloat(LAST_SYNC_EXTRA, 0f));
        progressView.setLoadProgress(updaterPreferences.getFloat(LAST_DOWNLOADED_PROGRESS_EXTRA, 0f), updaterPreferences.getFloat(LAST_FAILED_PROGRESS_EXTRA, 0f));
        updateDownloadProgress();
        updateSyncProgressIndicatorView();
    }

    @Subscribe
    public void updateSyncProgress(ChannelSyncResultEvent event) {
        updateSyncProgressIndicatorView();
    }

    private void updateSyncProgressIndicatorView() {
        if (progressView == null) {
            return;
        }
        int queuedTasksCount = channelsManager.getQueuedTasksCount();
        int doneTasksCount = channelsManager.getDoneTasksCount();
        // When nothing is queued and nothing is done, the bar is set to full. This branch skips
        // both the threshold check and the stored value.
        if (queuedTasksCount == 0 && doneTasksCount == 0) {
            progressView.setSyncProgress(1);
        } else {
            float progressValue = getProgressValue(doneTasksCount, queuedTasksCount);

            if (Math.abs(lastSyncProgress - progressValue) >= MIN_VISIBLE_SYNC_VALUE) {
                progressView.setSyncProgress(progressValue);
                lastSyncProgress = progressValue;

                // SyncCompleteEvent is posted only on the move to 1. The stored value is read here
                // before it is overwritten below.
                if (progressValue == 1 && updaterPreferences.getFloat(LAST_SYNC_EXTRA, 0f) != 1) {
                    app.postEvent(new SyncCompleteEvent());
                }

                // commit writes synchronously on the calling thread.
                updaterPreferences.edit().putFloat(LAST_SYNC_EXTRA, progressValue).commit();
            }
        }
    }

    /**
     * Returns done/(done+notDone); for example, 3 done and 1 pending gives 0.75. Two zero counts
     * return 1, and negative counts throw.
     */
    public static float getProgressValue(int doneItemsCount, int notDoneItemsCount) {
        if (doneItemsCount < 0 || notDoneItemsCount < 0) {
            throw new UnsupportedOperationException("Negative items count");
        }
        if (doneItemsCount == 0 && notDoneItemsCount == 0) {
            return 1;
        }
        return doneItemsCount / ((float) (doneItemsCount + notDoneItemsCount));
    }

    private void updateDownloadProgressIndicatorView(DownloadProgressValue downloadProgressValue) {
        if (progressView != null && downloadProgressValue != null) {
            float failedProgress = downloadProgressValue.failedProgress;
            float loadedProgress = downloadProgressValue.loadedProgress;
            // Compares against the last values shown, not the stored ones. For example, loaded
            // 0.3000 to 0.3005 with failed unchanged sums to 0.0005 and is skipped. NaN
            // differences compare false.
            if (Math.abs(failedProgress - lastFailedProgress) + Math.abs(loadedProgress - lastLoadedProgress) > MIN_UPDATE_VALUE) {
                updateLastProgress(loadedProgress, failedProgress);
                progressView.setLoadProgress(loadedProgress, failedProgress);
            }
        }
    }

    private void updateLastProgress(float loadedProgress, float failedProgress) {
        lastLoadedProgress = loadedProgress;
        lastFailedProgress = failedProgress;
        updaterPreferences.edit()
                .putFloat(LAST_DOWNLOADED_PROGRESS_EXTRA, loadedProgress)
                .putFloat(LAST_FAILED_PROGRESS_EXTRA, failedProgress)
                .commit();
    }

    /**
     * Fractions are taken over the entries whose status is listed. Failed, no space and
     * unauthenticated count as failed; succeeded counts as loaded; the requesting, paused, loading
     * and waiting states count only toward the total. For example, 2 succeeded, 1 failed and 1
     * loading give 0.5 loaded and 0.25 failed. An empty map gives 0/0, so both values are NaN.
     */
    public static DownloadProgressValue getDownloadProgress(Map<ItemId, MediaEntry> map) {
        float loadedCount = 0;
        float failedCount = 0;
        float unprocessedCount = 0;

        for (Map.Entry<ItemId, MediaEntry> entry : map.entrySet()) {
            MediaEntry mediaEntry = entry.getValue();
            switch (mediaEntry.getDownloadStatus()) {
                case FAILED:
                case NO_SPACE:
                case UNAUTHENTICATED:
                    failedCount++;
                    unprocessedCount++;
                    break;
                case SUCCEEDED:
                    loadedCount++;
                    unprocessedCount++;
                    break;
                case REQUESTING:
                case PAUSED:
                case LOADING:
                case WAITING_FOR_WIFI:
                case WAITING_FOR_CONNECTION:
                    unprocessedCount++;
                    break;
            }
        }
        return new DownloadProgressValue(loadedCount / unprocessedCount, failedCount / unprocessedCount);
    }

    /**
     * Holds the loaded and failed fractions, each in 0..1, or NaN when no entries were counted.
     */
    public static class DownloadProgressValue {
        final float loadedProgress;
        final float failedProgress;

        DownloadProgressValue(float loadedProgress, float failedProgress) {
            this.loadedProgress = loadedProgress;
            this.failedProgress = failedProgress;
        }

        public float getLoadedProgress() {
            return loadedProgress;
        }

        public float getFailedProgress() {
            return failedProgress;
        }
    }

    @Subscribe
    public void updateDownloadProgress(DownloadingEvent event) {
        updateDownloadProgress();
    }

    /**
     * Scans the media map off the main thread; only the resulting view update runs on the main
     * thread.
     */
    private void updateDownloadProgress() {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final DownloadProgressValue downloadProgressValue = getDownloadProgress(MediaManager.getEpisodeMedia());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgressIndicatorView(downloadProgressValue);
                    }
                });
            }
        });
    }
}
