/*
 * Runs on a background thread and queues downloads for the downloadable episodes and documents
 * under the channels a user has marked for preloading. run() first checks that the download
 * service is open, external storage is ready and the app is online. It then reads the preloaded
 * channel slugs for its ContextId and walks each channel's rows through a cursor. Each row of type
 * 2 or 3 is parsed, its media entry is looked up, and the static addDownloads starts a download
 * unless that entry already reports a finished download. cancel() may be called from another
 * thread.
 */
package com.zenveria.android.network;

import android.content.Intent;
import android.os.Process;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;

import java.util.ConcurrentModificationException;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class PreloadThread extends Thread {
    @Inject BaseMediaManager mediaManager;
    @Inject IZenveria app;
    @Inject IDatabaseManager databaseManager;

    private static final Logger L = Logger.getLogger(PreloadThread.class);
    /**
     * Static, so the finished-check and startDownload pair is serialized across all PreloadThread
     * instances, not only within one thread; without it two threads could both see an unfinished
     * entry and start the same item twice.
     */
    private static final Object addDownloadMutex = new Object();
    private final ContextId contextId;
    /**
     * Written by cancel() on the caller's thread and read by the run loop, so volatile makes the
     * change visible without locking.
     */
    private volatile boolean isCancelled;

    public PreloadThread(ContextId contextId) {
        super("Preload");
        Zenveria.getComponent().inject(this);
        this.contextId = contextId;
    }

    /**
     * Returns true when a download was started, and also returns true at once when the download
     * service is closed; returns false when the item is not downloadable or its media entry
     * already reports a finished download. A null media entry counts as not downloaded.
     */
    public static boolean addDownloads(MediaItem item, MediaEntry me, DownloadService downloadService) {
        if (DownloadService.isServiceClosed()) {
            return true;
        }

        if (item.isDownloadable()) {
            boolean fileExists = false;
            synchronized (addDownloadMutex) {
                if (me != null) {
                    fileExists = me.isDownloadFinishedStatus();
                }

                if ((!fileExists)) {
                    L.d("NetworkManager.doPreload: Preloading %s", item.getTitle());
                    downloadService.startDownload(item.getItemId(), true);
                    Intent i = new Intent("com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast");
                    i.putExtra("slug", item.parentSlug);
                    i.putExtra("contentsource", item.contentSourceSlug);
                    i.putExtra("user", item.getUser());
                    Zenveria.getInstance().sendBroadcast(i);
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isCancelled() {
        return this.isCancelled;
    }

    public void cancel() {
        L.d("PreloadThread: CANCEL! accountName=%s", contextId.getUserId());
        this.isCancelled = true;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (DownloadService.isServiceClosed()) {
            return;
        }

        if (!Zenveria.isExternalStorageReady) {
            return;
        }

        Process.setThreadPriority(10);
        if (app.isOffline()) {
            return;
        }

        try {
            DownloadService downloadService = Zenveria.getDownloadService();
            String[] channelSlugsArr = this.databaseManager.getPreloadsByType(contextId, Zenveria.PreloaderType.CHANNEL);
            if (channelSlugsArr != null) {
                // Cancellation is checked only between channels; a channel whose cursor is already
                // being read is processed to its end.
                for (int i = 0; (i < channelSlugsArr.length) && (!isCancelled); i++) {
                    String channelSlug = channelSlugsArr[i];
                    if (channelSlug != null) {
                        this.addDownloads(databaseManager.getDocsEpsForParent(channelSlug), downloadService);
                    }
                }
            }
        } catch (ConcurrentModificationException cme) {
            L.e("NetworkManager.doPreload: exception: ", cme);
        }

        L.d("NetworkManager.doPreload: complete");
    }

    private void addDownloads(Cursor cursor, DownloadService downloadService) {
        if (DownloadService.isServiceClosed()) {
            return;
        }
        try {
            int colTypeId = cursor.getColumnIndex("type");
            while (cursor.moveToNext()) {
                AbstractDocumentEpisode docEp = null;
                int type = cursor.getInt(colTypeId);
                // Type 2 rows become episodes and type 3 rows documents; any other type leaves
                // docEp null and the row is skipped.
                switch (type) {
                    case 2:
                        docEp = Episode.parseFromDbCursor(cursor);
                        break;
                    case 3:
                        docEp = Document.parseFromDbCursor(cursor);
                        break;
                }

                if (docEp != null) {
                    MediaEntry me = mediaManager.getEpisodeMediaEntry(docEp);
                    addDownloads(docEp, me, downloadService);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
