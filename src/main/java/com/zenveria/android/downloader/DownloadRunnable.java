/*
 * Downloads one media entry's content into local media stores on a background thread. It handles
 * four kinds of content: HLS playlists, MPD manifests, paged MMPM documents, or a single HTTP file
 * that can resume where it stopped. run() resolves the best URL, syncs notes, starts a periodic
 * progress timer and picks a download path. Its finally block then turns the outcome into the
 * entry's status and posts a DownloadingEvent. Each path retries a bounded number of times through
 * handleException, and polls checkStopped between steps so that cancel() or a refusal from the
 * service ends work through DownloadCancelledException. isStopped, bestUrl, needToTryWithoutRange
 * and checkFileSize are shared between these paths.
 */
package com.zenveria.android.downloader;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.enums.StatusCode;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.PostActionEvent;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.exception.UnexpectedResponseException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.CountingOutputStream;
import com.zenveria.android.utils.io.DirectByteArrayOutputStream;
import com.zenveria.android.utils.io.InterruptibleInputStream;
import com.zenveria.android.video.exoplayer.PlayerUtil;
import com.zenveria.android.video.exoplayer.WidevineKeysFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXException;

/**
 * Runnable run per queued download. cancel() writes isStopped under the instance lock from another
 * thread, while the worker reads it without locking in checkStopped.
 */
public class DownloadRunnable implements Runnable {

    private static final Logger L = Logger.getLogger(DownloadRunnable.class);
    private static final boolean LOG = false;
    /**
     * Retry limit for plain files, MPD chunks and HLS files. handleException compares against this
     * value, so the third failed attempt throws instead of sleeping.
     */
    private static final int MAX_ATTEMPT_COUNT = 3;
    /**
     * Retry limit for the HLS playlist loop. The give-up decision inside handleException still
     * compares against MAX_ATTEMPT_COUNT, so both limits end on the same attempt only while they
     * hold equal values.
     */
    private static final int MAX_HLS_ATTEMPT_COUNT = 3;
    private static final int BUFFER_SIZE = 8192;
    /**
     * One second in nanoseconds, used with System.nanoTime to post progress events at most about
     * once per second while a plain file streams.
     */
    private static final long NANOSEC_IN_SEC = 1000000000L;
    /**
     * Bounds for the sleep between attempts; see getRetryTimeout.
     */
    private static final long MIN_RETRY_TIMEOUT = 1000; // 1 sec
    private static final long MAX_RETRY_TIMEOUT = 30000; // 30 sec
    /**
     * Period in milliseconds of the DOWNLOADING PostActionEvent. The timer fires first with no
     * delay.
     */
    private static final long POST_ACTION_DELAY = 30000;

    /**
     * Title of the media item read at construction. It is an empty string when the item lookup
     * throws ItemNotFoundException, and it is sent with every DownloadingEvent.
     */
    public final String title;
    private final MediaEntry entry;

    /**
     * These fields are filled by the inject call in the constructor, which must run before
     * mediaManager is used to look up the entry.
     */
    @Inject transient IZenveria app;
    @Inject transient INetworkManager networkManager;
    @Inject transient IDatabaseManager databaseManager;
    @Inject transient ISettingsManager settingsManager;
    @Inject SecretManager secretManager;
    @Inject transient BaseMediaManager mediaManager;

    /**
     * Set from Zenveria.getDownloadServiceInstance() at the start of run(). While it is null,
     * checkStopped only looks at isStopped.
     */
    private DownloadService downloadService;

    /**
     * URL of the most recent request built by getResponse, with spaces escaped.
     */
    private URL url;
    /**
     * Set by cancel(). Once true, the next checkStopped throws and run() leaves the final status
     * to its finally block.
     */
    private boolean isStopped;

    /**
     * Asynchronously saves media content to file.
     */
    private final ExecutorService storeExecutor = Executors.newSingleThreadExecutor();

    /**
     * When true, getResponse sends no Range header, so the next request fetches the whole file
     * from byte zero. It is set after a 416 or 505 answer and by getContentLength.
     */
    private boolean needToTryWithoutRange;

    /**
     * True when the entry had a stored download URL that differs from the new best URL.
     * downloadMediaFile checks it once, on the first successful response, to catch partial data
     * left from the old address.
     */
    private boolean checkFileSize;
    /**
     * Created lazily in startPostDownloadingTimer and cancelled and cleared in
     * stopPostDownloadingTimer.
     */
    private Timer postDownloadingTimer;

    /**
     * Resolved once in run() and kept for later runs of the same instance. Every download path
     * reads its address from it.
     */
    private MediaUrl bestUrl;

    /**
     * Injects dependencies, then resolves the entry and title for the item.
     */
    DownloadRunnable(ItemId itemId) {
        Zenveria.getComponent().inject(this);

        // cancel() and getItemId() tolerate a null entry; the download paths read it directly.
        this.entry = mediaManager.getMediaEntry(itemId);

        // Defaults to empty so that a missing item does not make construction fail.
        String title1 = "";
        try {
            title1 = mediaManager.getMediaItem(itemId).getTitle();
        } catch (ItemNotFoundException e) {
            //ignore
        }
        this.title = title1;
    }

    /**
     * Linear backoff: attempt 1 sleeps 1000 ms, 2 sleeps 2000 ms, 3 sleeps 3000 ms. The 30000 ms
     * cap only applies from attempt 30 on.
     */
    private static long getRetryTimeout(int attempt) {
        return Math.min(attempt * MIN_RETRY_TIMEOUT, MAX_RETRY_TIMEOUT);
    }

    /**
     * Schedules a task that posts the current downloaded byte count as a DOWNLOADING
     * PostActionEvent, once right away and then every 30 s. It reuses the Timer if one already
     * exists.
     */
    private void startPostDownloadingTimer() {
        if (postDownloadingTimer == null) {
            postDownloadingTimer = new Timer();
        }
        postDownloadingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Read on the Timer thread while the worker thread keeps updating the entry.
                long bytes = entry.getBytesDownloaded();
                app.postEvent(new PostActionEvent(PostActionEvent.Action.DOWNLOADING, Pair.create("bytes", String.valueOf(bytes))));
            }
        }, 0, POST_ACTION_DELAY);
    }

    /**
     * Called from run()'s finally on every outcome. It stops the periodic events and posts a
     * single DOWNLOADED action only when the entry reports it is fully downloaded.
     */
    private void stopPostDownloadingTimer() {
        if (postDownloadingTimer != null) {
            postDownloadingTimer.cancel();
            postDownloadingTimer = null;
        }
        if (entry.isDownloaded()) {
            app.postEvent(new PostActionEvent(PostActionEvent.Action.DOWNLOADED, Pair.create("bytes", String.valueOf(entry.getBytesDownloaded()))));
        }
    }

    public MediaEntry getEntry() {
        return entry;
    }

    public MediaEntry.DownloadStatus getStatus() {
        return entry.getDownloadStatus();
    }

    /**
     * Marks this runnable stopped and optionally records a new status. The worker notices through
     * checkStopped rather than being stopped directly. A null status stops the download without
     * changing the stored status. The event's final flag is true only for CANCELLED. run() itself
     * uses this for the UNAUTHENTICATED, NO_SPACE, WAITING_FOR_WIFI and REQUESTING outcomes.
     */
    public synchronized void cancel(final MediaEntry.DownloadStatus status) {
        isStopped = true;
        if (entry == null) {
            return;
        }
        // Skips the write when the entry already holds that status.
        if (status != null && !entry.isStatusEqual(status)) {
            entry.setDownloadStatus(status);
        }

        app.postEvent(new DownloadingEvent(DownloadingEvent.getStatusOfEntry(entry), title, entry, status == MediaEntry.DownloadStatus.CANCELLED));
    }

    /**
     * Records FAILED with the given code and posts a FAILED event. An entry the user already
     * cancelled or erased keeps that state, so a late failure cannot overwrite it.
     */
    private void error(int error) {
        if (!entry.isStatusEqual(MediaEntry.DownloadStatus.CANCELLED) && !entry.isStatusEqual(MediaEntry.DownloadStatus.ERASED)) {
            entry.setDownloadStatusError(MediaEntry.DownloadStatus.FAILED, error);
            app.postEvent(new DownloadingEvent(DownloadingEvent.Status.FAILED, title, entry));
        }
    }

    /**
     * Worker entry point: sets up, runs one download path, then settles the final status.
     */
    @Override
    public void run() {
        // Lowers the thread to background priority. The MPD path changes it briefly around key
        // fetching.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        DownloadService service = Zenveria.getDownloadServiceInstance();
        downloadService = service;
        // With no service instance, or when the service will not load this entry now, run()
        // returns before any status change or event.
        if (service == null) {
            return;
        }

        if (!downloadService.canContinueLoading(entry)) {
            return;
        }

        downloadService.notifyUserOnStart(title);
        IntentHelper.sendBroadcastPreloadStarted(downloadService, entry);

        // Tags this thread's sockets for TrafficStats accounting.
        TrafficStats.setThreadStatsTag(13);
        // Becomes true only after setDownloadComplete. The finally block combines it with
        // isStopped to choose the final status.
        boolean successfulEnding = false;

        try {
            entry.setDownloadStatus(MediaEntry.DownloadStatus.LOADING);
            app.postEvent(new DownloadingEvent(DownloadingEvent.Status.CONNECTING, title, entry));

            // Only the first run resolves the URL. A repeated run of the same instance reuses it.
            if (bestUrl == null) {
                bestUrl = networkManager.getContentBestUrl(entry.getItemId(), true);
            }
            // synchronize notes
            {
                // Asks which item slugs changed since the stored notes revision. It syncs this
                // item's notes when no revision is stored yet or when its slug is in that list.
                String notesRevisionId = settingsManager.getLastActiveDeviceSettings().getNotesRevisionId();

                List<String> notesUpdate = networkManager.getNotesUpdate(entry.getItemId().getContentSourceSlug(), entry.user, notesRevisionId);
                if (TextUtils.isEmpty(notesRevisionId) || notesUpdate.contains(entry.getItemId().getItemSlug())) {
                    networkManager.synchronizeNotes(entry.getItemId());
                }
            }

            // When the best URL differs from the stored one, the entry records the new URL.
            // checkFileSize is set only if an older URL existed, because a first download has no
            // earlier data to compare.
            if (!TextUtils.equals(bestUrl.getUrl(), entry.getDownloadedUrl())) {
                this.checkFileSize = entry.getDownloadedUrl() != null;
                entry.setDownloadUrl(bestUrl.getUrl());
                BaseMediaManager.refreshEpisodeEntry(entry);
            }

            // Started after URL and notes resolution, so failures before this point post no
            // DOWNLOADING actions. The finally block stops it.
            startPostDownloadingTimer();

            // HLS starts playlist recursion from bestUrl, passing a null playlist URL. MPD
            // downloads the manifest plus its base URLs. MMPM-compatible documents go page by page
            // when their preferred format is MMPM; otherwise they switch to the plain store and
            // download as one file. All other items download as one file, with episodes loading
            // their storyboard first.
            if (entry.isVideoOfType(ContainerType.HLS)) {
                downloadHlsPlaylist(entry, new DownloadContext.MediaDownloadContext(entry), null);
            } else if (entry.isVideoOfType(ContainerType.MPD)) {
                downloadMpdVideo(entry);
            } else {
                ItemId itemId = entry.getItemId();

                if (entry.getDocType().isMmpmCompatible()) {
                    Document document = (Document) mediaManager.getMediaItem(itemId);
                    if (mediaManager.findPreferredFormat(document).getDocType() == DocumentType.MMPM) {
                        DownloadContext downloadContext = new DownloadContext.MediaDownloadContext(entry);
                        downloadMmpmDocument(downloadContext);
                    } else {
                        // When the store type actually changes, the downloaded byte count is
                        // recomputed, so the resume offset matches what the plain store holds.
                        if (entry.changeStoreType(MediaStoreType.PLAIN_STORE)) {
                            entry.refreshBytesDownloaded();
                        }
                        downloadMediaFile();
                    }
                } else {
                    MediaItem mediaItem = mediaManager.getMediaItem(itemId);
                    if (mediaItem.isEpisode()) {
                        app.getStoryboardHandler().loadStoryboard((Episode) mediaItem);
                    }
                    downloadMediaFile();
                }
            }

            // After a cancel, isStopped stays true, so the entry is not marked SUCCEEDED even
            // though the path returned normally.
            if (!isStopped) {
                setDownloadComplete();
                successfulEnding = true;
            }
        } catch (UnexpectedResponseException e) {
            error(e.getStatusCode());

        } catch (AuthenticationException e) {
            cancel(MediaEntry.DownloadStatus.UNAUTHENTICATED);

        } catch (InterruptedIOException e) {
            error(1);
            L.w(e);

        } catch (SecretManager.SecretNotFoundException e) {
            // secured file but secret not found
            entry.setHasReliableContent(true);
            cancel(MediaEntry.DownloadStatus.UNAUTHENTICATED);

        } catch (IOException e) {
            // handleException rewraps a SecretNotFoundException cause into an IOException, so the
            // secret case also arrives here and needs the same handling.
            if (e.getCause() instanceof SecretManager.SecretNotFoundException) {
                // secured file but secret not found
                entry.setHasReliableContent(true);
                cancel(MediaEntry.DownloadStatus.UNAUTHENTICATED);
            } else {
                L.e("DownloadThread.run", e);
                // Other I/O failures cancel as NO_SPACE only when less than 1 MiB is free.
                // Otherwise the finally block decides the status.
                if (Zenveria.getBytesAvailable() < 1024 * 1024) {
                    cancel(MediaEntry.DownloadStatus.NO_SPACE);
                }
            }

        } catch (ItemNotFoundException e) {
            L.e(e);
            error(2);

        } catch (DownloadCancelledException e) {
            // checkStopped already set the interrupt flag; this sets it again after the exception
            // unwinds.
            Thread.currentThread().interrupt();

        } catch (SAXException e) {
            L.e(e);
            error(3);

        } catch (NoBindingException e) {
            L.e(e);
            error(StatusCode.NO_USER_BINDING.getCode());

        } finally {
            // If not stopped and not successful, it is a failure (error(0)) when the service still
            // allows loading. Otherwise the service refused: WAITING_FOR_WIFI if the content
            // length cannot be downloaded now, else REQUESTING. If stopped, the entry goes back to
            // REQUESTING unless it is downloaded, cancelled or erased.
            stopPostDownloadingTimer();
            if (!isStopped) {
                if (!successfulEnding) {
                    if (Zenveria.getDownloadService().canContinueLoading(entry)) {
                        error(0);
                    } else {
                        if (entry != null) {
                            if (!Zenveria.getDownloadService().canDownloadSize(entry.getContentLength())) {
                                cancel(MediaEntry.DownloadStatus.WAITING_FOR_WIFI);
                            } else {
                                cancel(MediaEntry.DownloadStatus.REQUESTING);
                            }
                        }
                    }
                }
            } else {
                if (!entry.isDownloaded() && !entry.isStatusEqual(MediaEntry.DownloadStatus.CANCELLED) && !entry.isStatusEqual(MediaEntry.DownloadStatus.ERASED)) {
                    entry.setDownloadStatus(MediaEntry.DownloadStatus.REQUESTING);
                }
            }

            // A download still marked as loading at this point has failed
            if (entry.isStatusEqual(MediaEntry.DownloadStatus.LOADING)) {
                entry.setDownloadStatus(MediaEntry.DownloadStatus.FAILED);
            }
            // The last event carries whatever status the steps above settled on.
            app.postEvent(new DownloadingEvent(DownloadingEvent.getStatusOfEntry(entry), title, entry));
        }
    }

    /**
     * Downloads one file over HTTP into the entry's store, resuming from the byte count already
     * stored. Each of up to three attempts sends a Range request. A 416 or 505 reply is handled by
     * comparing sizes. A success appends the body to the store while advancing the stored byte
     * count, which becomes the next attempt's resume offset.
     */
    private void downloadMediaFile() throws IOException, DownloadCancelledException {
        MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
        DownloadingEvent event = new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, title, entry);

        int attemptCount = 1;
        while (attemptCount <= MAX_ATTEMPT_COUNT) {
            checkStopped();
            L.d("DownloadThread.run: Starting DownloadThread for entry=%s", entry);

            try {
                Response response = getResponse();
                int responseCode = response.code();
                checkStopped();

                // 416 means the requested range starts past the end, which can mean the file is
                // already complete. The full length is probed without Range. Example: 5000 bytes
                // stored and 5000 reported means done, so it returns. 4000 stored, or a failed
                // probe returning -1, means the data is erased and the loop's next attempt
                // restarts from zero without Range.
                if (responseCode == 416 || responseCode == 505) {
                    long oldFileSize = getContentLength();
                    if (entry.getBytesDownloaded() != oldFileSize) {
                        needToTryWithoutRange = true;
                        // Delete file and progress
                        entry.removeFromDownloaderAndErase();
                        entry.setBytesDownloaded(0);
                    } else {
                        entry.setContentLength(oldFileSize, false);
                        return;
                    }
                } else {
                    // Other codes are classified by ResponseCodeResult. ERROR throws and is passed
                    // to handleException by the catch below. AUTHENTICATION_EXPIRE extends the
                    // session and, on success, restarts this whole method with a fresh attempt
                    // counter.
                    switch (NetworkManager.ResponseCodeResult.getFromResponseCode(responseCode)) {
                        case ERROR:
                            throw new UnexpectedResponseException(responseCode);
                        case AUTHENTICATION_EXPIRE:
                            boolean extended = networkManager.extendAuthenticationSession();
                            if (extended) {
                                downloadMediaFile();
                                return;
                            }
                            throw new UnexpectedResponseException(responseCode);
                        default:
                            checkStopped();
                            // When resuming, the body holds only the remaining bytes, so the total
                            // is that length plus what is stored. Example: 3000 stored and a body
                            // of 7000 gives a total of 10000. A length of zero or less is unknown
                            // or empty, so this attempt fails through error(0) and an IOException.
                            long fileSize = response.body().contentLength();
                            if (fileSize <= 0) {
                                error(0);
                                throw new IOException("Invalid contentLength");
                            }

                            long bytesDownloaded = entry.getBytesDownloaded();
                            fileSize += bytesDownloaded;
                            long previousContentLength = entry.getContentLength();
                            entry.setContentLength(fileSize, true);

                            // Checked only on the first response after a URL change. If partial
                            // data exists and the new total differs from the previously stored
                            // total, the stored bytes came from a different file. Example: stored
                            // total 10000, new total 12000, 3000 bytes stored leads to a reset and
                            // a retry from zero.
                            if (checkFileSize) {
                                checkFileSize = false;
                                if (!entry.isDownloaded() && bytesDownloaded > 0 && previousContentLength != fileSize) {
                                    entry.prepareForRedownloadingFile();
                                    throw new IOException("Content corrupted, re-downloading required");
                                }
                            }

                            // False means the stored bytes already equal the total, so nothing is
                            // streamed but the entry is still saved below.
                            if (prepareDownload(fileSize)) {
                                app.postEvent(event);
                                checkStopped();
                                OutputStream out = mediaStore.openMediaOutputStream(entry.getItemId(), true);
                                InputStream in = null;
                                try {
                                    int bytesRead;
                                    // Checks free space against the bytes still to come before
                                    // reading anything.
                                    checkForNoSpace(response.body().contentLength());

                                    in = response.body().byteStream();
                                    byte[] buffer = new byte[BUFFER_SIZE];

                                    long startTime = System.nanoTime();

                                    // Each block is written and added to the stored byte count
                                    // right away, so a later attempt's Range header resumes at
                                    // exactly the last written byte. Progress events are throttled
                                    // to about one per second.
                                    while (true) {
                                        checkStopped();
                                        bytesRead = in.read(buffer);
                                        if (bytesRead == -1) {
                                            break;
                                        }

                                        out.write(buffer, 0, bytesRead);
                                        entry.setBytesDownloaded(entry.getBytesDownloaded() + bytesRead);

                                        long currentTime = System.nanoTime();

                                        if (currentTime - startTime > NANOSEC_IN_SEC) {
                                            app.postEvent(event);
                                            startTime = currentTime;
                                        }
                                        checkStopped();
                                    }

                                    // Flushes, then posts a final event so listeners see the
                                    // finished count.
                                    out.flush();

                                    app.postEvent(event);
                                } finally {
                                    Utils.close(in);
                                    Utils.close(out);
                                }
                            }
                    }

                    // The entry is persisted only when the download was not cancelled.
                    if (!isStopped) {
                        entry.saveToDatabase();
                        L.d("DownloadThread.run: DownloadThread(%s): Complete", entry.slug);
                    } else {
                        L.d("DownloadThread.run: DownloadThread(%s): canceled", entry.slug);
                    }
                    return;
                }
            } catch (DownloadCancelledException e) {
                // Cancellation is rethrown at once so it is never treated as a retryable failure.
                throw e;
            } catch (Exception e) {
                // handleException either sleeps, letting the loop make its next attempt, or throws
                // and ends the loop.
                handleException(e, attemptCount);
            }

            attemptCount++;
        }
    }

    /**
     * Cancels as NO_SPACE and aborts when the free space left after this body would be 10 MiB or
     * less. Example: 50 MiB free and 45 MiB required leaves 5 MiB, so it aborts. An unknown length
     * of -1 raises the margin by only one byte.
     */
    private void checkForNoSpace(long bytesRequired) throws DownloadCancelledException {
        long availableSpace = Zenveria.getBytesAvailable();
        if (availableSpace - bytesRequired <= 10485760L) { // minimal required bytes to store new file
            L.d("DownloadThread.run: no free space: %d", Zenveria.getBytesAvailable());

            cancel(MediaEntry.DownloadStatus.NO_SPACE);

            // Sets the interrupt flag so blocking calls on this thread also end.
            Thread.currentThread().interrupt();
            throw new DownloadCancelledException();
        }
    }

    /**
     * Locks the entry so the check and the write happen as one step against other code that
     * synchronizes on the same entry.
     */
    private void setDownloadComplete() {
        synchronized (entry) {
            if (entry.getDownloadStatus() != MediaEntry.DownloadStatus.SUCCEEDED) {
                entry.setDownloadStatus(MediaEntry.DownloadStatus.SUCCEEDED);
            }
        }
    }

    /**
     * Decides whether to stream a body for the given total size. Example with a total of 10000: 0
     * or 4000 stored returns true; 10000 stored returns false; 12000 stored resets the entry and
     * throws so the next attempt starts over.
     */
    private boolean prepareDownload(long fileSize) throws IOException {
        if (entry.getContentLength() != fileSize) {
            entry.setContentLength(fileSize, true);
        }

        long oldFileSize = entry.getBytesDownloaded();
        boolean shouldContinueDownloading = oldFileSize == 0 || oldFileSize < fileSize;
        if (shouldContinueDownloading) {
            // Ok, continue download file and write it to media store
            L.d("DownloadThread.run: entry.bytesDownloaded(%d) < entry.fileSize(%d), starting download", oldFileSize, fileSize);
        } else {
            if (oldFileSize > fileSize) {
                L.d("DownloadThread.run: entry.bytesDownloaded(%d) > entry.fileSize(%d), re-downloading", oldFileSize, fileSize);
                entry.prepareForRedownloadingFile();
                throw new IOException("Content corrupted, re-downloading required");
            } else {
                L.d("DownloadThread.run: entry.bytesDownloaded(%d) == entry.fileSize(%d), not downloading", oldFileSize, fileSize);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds and runs a GET for bestUrl with spaces escaped as %20. It asks for identity encoding
     * so Content-Length and Range offsets count the raw file bytes.
     */
    private Response getResponse() throws AuthenticationException, IOException, DownloadCancelledException {
        String oldFileUrl = bestUrl.getUrl();
        String fileUrl = oldFileUrl.replace(" ", "%20");
        url = new URL(fileUrl);

        checkStopped();

        Request.Builder requestBuilder = new Request.Builder().url(url);

        if (needToTryWithoutRange) {          // Server does not support Range, request without it
            L.d("DownloadThread.run: Range not supported! Not setting range and deleting file");
        } else {
            long bytesDownloaded = entry.getBytesDownloaded();
            if (bytesDownloaded > 0) {
                // Example: 4096 bytes stored gives "bytes=4096-", asking the server for everything
                // from that offset on.
                requestBuilder.addHeader("Range", "bytes=" + bytesDownloaded + "-");
            }
        }

        requestBuilder.addHeader("Accept-Encoding", "identity");

        checkStopped();

        Request request = requestBuilder.build();

        // Runs the call on the current thread. The caller consumes the returned response.
        return networkManager.getOkHttpClient().newCall(request).execute();
    }

    @Override
    public String toString() {
        return "DownloadThread[title=" + title + ",entry=" + entry;
    }

    /**
     * Probes the full file length. It first disables Range for all later requests, then requests
     * the whole file and reads its declared length before closing. OkHttp reports -1 when the
     * length is unknown, and any exception also yields -1.
     */
    private long getContentLength() {
        // Returns -1 if an error occurred, the content length otherwise.

        Response httpConn = null;
        try {
            needToTryWithoutRange = true;
            httpConn = getResponse();
            return httpConn.body().contentLength();
        } catch (Exception e) {
            return -1;
        } finally {
            if (httpConn != null) {
                Utils.close(httpConn);
            }
        }
    }

    /**
     * Downloads an episode's MPD stream. It parses the manifest and fetches playback keys, then
     * stores the manifest and every base URL as chunks. Connection, parse and key failures happen
     * outside the try and propagate to run(). Only I/O failures in the chunk phase are retried, up
     * to three attempts.
     */
    private void downloadMpdVideo(MediaEntry entry) throws IOException, DownloadCancelledException, ItemNotFoundException {
        ItemId itemId = entry.getItemId();
        MediaItem mediaItem = mediaManager.getMediaItem(itemId);

        if (!(mediaItem instanceof Episode)) {
            throw new UnsupportedOperationException("MPD video is not an episode");
        }

        final MpdParser mpdParser = new MpdParser();
        int attempt = 1;
        while (attempt <= MAX_ATTEMPT_COUNT) {
            checkStopped();

            Response mpdResponce = networkManager.openHttpConnection(bestUrl.getUrl(), 1);
            mpdParser.parse(new InterruptibleInputStream(mpdResponce.body().byteStream(), DownloadRunnable.this));

            List<String> baseUrls = mpdParser.getBaseUrls();
            if (baseUrls.isEmpty()) {
                throw new UnsupportedOperationException("No MPD baseUrl is found");
            }

            // Directory part of the manifest URL. Example: "x/y/video.mpd" becomes "x/y".
            String currentBaseUrl;
            {
                String url = bestUrl.getUrl();
                currentBaseUrl = url.substring(0, url.lastIndexOf('/'));
            }

            // Sets the thread priority to -1 for the key fetch, then restores background priority.
            android.os.Process.setThreadPriority(-1);
            // VOD manifests give a full first base URL; otherwise it is joined to the manifest
            // directory.
            fetchMpdKeys(mpdParser.isVOD() ? baseUrls.get(0) : currentBaseUrl + "/" + baseUrls.get(0), (Episode) mediaItem);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            try {
                DownloadContext downloadContext = new DownloadContext.MediaDownloadContext(entry);
                DownloadContext.EstimatingDownloadContext estimatingDownloadContext = new DownloadContext.EstimatingDownloadContext(entry, downloadContext);
                MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
                try {
                    // One chunk per base URL plus one for the manifest itself.
                    estimatingDownloadContext.setChunksCount(baseUrls.size() + 1);
                    // VOD stores the manifest from the parser's location and each segment under
                    // the last path component of its URL; "seg/a.mp4" is stored as "a.mp4". Other
                    // manifests are fetched from bestUrl, and each base URL is both resolved
                    // against the manifest directory and used as the stored name.
                    if (mpdParser.isVOD()) {
                        downloadMpdChunk(mpdParser.getLocation(), "manifest.mpd", estimatingDownloadContext, mediaStore);
                        for (String baseUrl : baseUrls) {
                            downloadMpdChunk(baseUrl, baseUrl.substring(baseUrl.lastIndexOf('/') + 1), estimatingDownloadContext, mediaStore);
                        }
                    } else {
                        downloadMpdChunk(bestUrl.getUrl(), "manifest.mpd", estimatingDownloadContext, mediaStore);
                        for (String baseUrl : baseUrls) {
                            downloadMpdChunk(currentBaseUrl + "/" + baseUrl, baseUrl, estimatingDownloadContext, mediaStore);
                        }
                    }
                } finally {
                    // Commits chunk progress even on failure. Afterwards the total length is set
                    // to the bytes downloaded, so a finished entry reports equal totals.
                    estimatingDownloadContext.commitTo(downloadContext);
                    this.entry.setContentLength(this.entry.getBytesDownloaded(), true);
                }
                break;
            } catch (IOException e) {
                handleException(e, attempt);
            }

            attempt++;
        }
    }

    /**
     * Runs under the instance lock. An IllegalStateException from the fetcher is logged and
     * swallowed, so the chunk download still goes ahead.
     */
    private synchronized void fetchMpdKeys(String location, Episode episode) {
        try {
            WidevineKeysFetcher widevineKeysFetcher = new WidevineKeysFetcher(episode);
            String userAgent = PlayerUtil.getUserAgent(app.getContext());
            widevineKeysFetcher.fetchKeys(downloadService.getBaseContext(), userAgent, location, new FragmentedMp4Extractor());
        } catch (IllegalStateException e) {
            L.d("Fetched keys");
        }
    }

    /**
     * Stores one MPD resource under '/' plus the given name, or plus a hash of the location when
     * the name is empty. begin and end bracket the chunk for the estimating context; if
     * downloadFile throws, endChunk is not reached.
     */
    private void downloadMpdChunk(String location, @Nullable String fileName, DownloadContext.EstimatingDownloadContext downloadContext, MediaStore mediaStore) throws IOException, DownloadCancelledException {
        downloadContext.beginChunk();
        String md5 = TextUtils.isEmpty(fileName) ? Hasher.getHashFromString(location) : fileName;
        md5 = '/' + md5;
        downloadFile(downloadContext, location, md5, mediaStore, false);
        downloadContext.endChunk();
    }

    /**
     * Downloads an HLS playlist and everything it references, recursing into nested playlists. The
     * top-level call stores the main playlist with a null hash; nested ones are stored under the
     * hash of their URL. The local copy is rewritten by HlsPlaylistProcessor to point at hashed
     * names. Segments then go to the plain store, and keys go to the keys store encrypted.
     */
    private void downloadHlsPlaylist(MediaEntry entry, DownloadContext downloadContext, @Nullable String playlistUrl) throws AuthenticationException, IOException, DownloadCancelledException {
        checkStopped();

        String playlistHash;
        String url;

        if (playlistUrl == null) {
            url = bestUrl.getUrl();
            playlistHash = null;
        } else {
            playlistHash = Hasher.getHashFromString(playlistUrl);
            url = playlistUrl;
        }

        checkStopped();

        MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
        final HlsParser hlsParser = new HlsParser();

        int attempt = 1;
        while (attempt <= MAX_HLS_ATTEMPT_COUNT) {
            checkStopped();

            try {
                // Here, unlike the MPD path, connection and parse failures are inside the try and
                // are retried.
                Response hlsResponce = networkManager.openHttpConnection(url, 1);
                hlsParser.parse(new InterruptibleInputStream(hlsResponce.body().byteStream(), DownloadRunnable.this));
                OutputStream rawOutputStream = mediaStore.openMediaOutputStream(this.entry.getItemId(), playlistHash, false);
                CountingOutputStream outputStream = new CountingOutputStream(rawOutputStream);

                try {
                    // Writes the parsed blocks through the processor, so the stored playlist
                    // refers to local hashed names instead of remote URLs.
                    HlsParser.write(hlsParser.getBlocks(), outputStream, new HlsPlaylistProcessor(hlsParser));
                    outputStream.flush();
                } finally {
                    Utils.close(outputStream);
                    Utils.close(hlsResponce);
                }

                break;
            } catch (IOException e) {
                handleException(e, attempt);
            }

            attempt++;
        }
        checkStopped();

        List<HlsParser.Block> blocks = hlsParser.getBlocks();
        HlsParser.PlaylistBlock playlistBlock = hlsParser.getBestPlaylist();

        // Only the best variant is followed, matching the processor, which drops every other
        // playlist block. Recursion depth follows how deeply the playlists nest.
        if (playlistBlock != null) {
            checkStopped();
            downloadHlsPlaylist(entry, downloadContext, playlistBlock.getPlaylistUrl());
        }

        List<HlsParser.MediaBlock> mediaBlocks = HlsParser.findBlocks(blocks, HlsParser.BlockType.MEDIA);
        int mediaChunkCount = mediaBlocks.size();

        if (mediaChunkCount > 0) {
            DownloadContext.EstimatingDownloadContext estimatingDownloadContext = new DownloadContext.EstimatingDownloadContext(entry, downloadContext);
            estimatingDownloadContext.setChunksCount(mediaChunkCount);

            MediaStore plainMediaStore = app.getMediaStore(MediaStoreType.PLAIN_STORE);

            // Segments already stored are handled one step behind. A stored segment is remembered
            // with its size. If the next one is stored too, the remembered one is counted as done.
            // If the next one is missing, the remembered one is downloaded again before the
            // missing one. Example: with A and B stored and C missing, A is counted at B, and at
            // C, B is re-fetched and then C is fetched.
            HlsParser.MediaBlock unavaliableMediaBlock = null;
            long knownSize = 0;

            try {
                for (HlsParser.MediaBlock mediaBlock : mediaBlocks) {
                    checkStopped();

                    estimatingDownloadContext.beginChunk();

                    String mediaUrl = getHlsChunkUrl(mediaBlock.getMediaUrl(), url);
                    long mediaBlockDownloadedSize = getMediaBlockDownloadedSize(mediaUrl, plainMediaStore);

                    if (mediaBlockDownloadedSize > 0) {
                        if (unavaliableMediaBlock != null) {
                            estimatingDownloadContext.incrementContentLength(knownSize);
                            estimatingDownloadContext.incrementBytesDownloaded(knownSize);
                            estimatingDownloadContext.saveToDatabase();
                            estimatingDownloadContext.endChunk();
                        }

                        knownSize = mediaBlockDownloadedSize;
                        unavaliableMediaBlock = mediaBlock;
                        continue;
                    }

                    if (unavaliableMediaBlock != null) {
                        estimatingDownloadContext.beginChunk();
                        mediaUrl = getHlsChunkUrl(unavaliableMediaBlock.getMediaUrl(), url);
                        String mediaHash = Hasher.getHashFromString(unavaliableMediaBlock.getMediaUrl());
                        downloadHlsFile(estimatingDownloadContext, mediaUrl, mediaHash, plainMediaStore, false);
                        estimatingDownloadContext.endChunk();
                        unavaliableMediaBlock = null;
                    }

                    String mediaHash = Hasher.getHashFromString(mediaBlock.getMediaUrl());
                    mediaUrl = getHlsChunkUrl(mediaBlock.getMediaUrl(), url);
                    downloadHlsFile(estimatingDownloadContext, mediaUrl, mediaHash, plainMediaStore, false);

                    estimatingDownloadContext.endChunk();
                }
            } finally {
                // Commits the estimated progress even when a segment download throws.
                estimatingDownloadContext.commitTo(downloadContext);
            }

            downloadContext.saveBytesDownloaded();
        }

        // The entry is flagged and saved before any key is fetched. Each key is stored under the
        // hash of its playlist URL, and the true flag makes downloadHlsFile wrap the store stream
        // with secretManager.
        List<HlsParser.KeyBlock> keyBlocks = HlsParser.findBlocks(blocks, HlsParser.BlockType.KEY);
        if (keyBlocks.size() > 0) {
            MediaStore mediaKeysStore = app.getKeysMediaStore();

            this.entry.setHasReliableContent(true);
            this.entry.saveToDatabase();

            for (HlsParser.KeyBlock keyBlock : keyBlocks) {
                checkStopped();
                String absoluteUrl = getHlsChunkUrl(keyBlock.getKeyUrl(), url);
                String md5 = Hasher.getHashFromString(keyBlock.getKeyUrl());
                downloadHlsFile(downloadContext, absoluteUrl, md5, mediaKeysStore, true);
            }
            downloadContext.saveBytesDownloaded();
        }
    }

    /**
     * Resolves a segment or key URI. A string that parses as a URL is returned unchanged; anything
     * else is appended to the playlist's directory. Example: "seg1.ts" with "a/b/index.m3u8" gives
     * "a/b/seg1.ts", and with a playlist string that has no slash the two are simply concatenated.
     */
    private static String getHlsChunkUrl(String mediaChunkUrl, String playlistUrl) {
        try {
            new URL(mediaChunkUrl);
            return mediaChunkUrl;
        } catch (MalformedURLException e) {
            int lastIndexOfSlash = playlistUrl.lastIndexOf('/');

            String result;
            if (lastIndexOfSlash != -1) {
                result = playlistUrl.substring(0, lastIndexOfSlash + 1) + mediaChunkUrl;
            } else {
                result = playlistUrl + mediaChunkUrl;
            }

            return result;
        }
    }

    /**
     * Stored size for the hash of the given URL; 0 when the item is absent or not available.
     */
    private long getMediaBlockDownloadedSize(String mediaUrl, MediaStore mediaStore) {
        MediaStore.MediaStoreItem storeItem = null;

        try {
            storeItem = mediaStore.getMediaStoreItem(entry.getItemId(), Hasher.getHashFromString(mediaUrl));
        } catch (MediaNotAvailableException e) {
            // ignore
        }

        long length = 0;
        if (storeItem != null) {
            length = storeItem.getContentLength();
        }

        return length;
    }

    /**
     * Fetches one HLS file. This thread reads the whole body into two queues: buffer copies and
     * their valid lengths. Writing to the store then runs on the single storeExecutor thread, in
     * submission order. The method can return while that write is still pending, and write errors
     * are only logged.
     */
    private void downloadHlsFile(DownloadContext downloadContext, String absoluteUrl, String targetMd5, MediaStore mediaStore, boolean encrypt) throws IOException, DownloadCancelledException {
        MediaStore.MediaStoreItem storeItem = mediaStore.getMediaStoreItem(entry.getItemId(), targetMd5);
        long currentSize = storeItem != null ? storeItem.getContentLength() : 0;

        int attemptNumber = 1;
        while (attemptNumber <= MAX_ATTEMPT_COUNT) {
            checkStopped();
            try {
                Response response = networkManager.openHttpConnection(absoluteUrl, 0, 1);
                checkStopped(response);
                long contentLength = response.body().contentLength();
                // An unknown length (-1) is not added here; the progress listener adds bytes as
                // they arrive instead.
                if (contentLength >= 0) {
                    downloadContext.incrementContentLength(contentLength);
                }

                checkStopped(response);
                // A file whose stored size equals the reported length is counted as downloaded
                // without reading the body. Example: 2048 stored and 2048 reported is skipped.
                if (contentLength == currentSize) {
                    // file is already downloaded
                    Utils.close(response);
                    downloadContext.incrementBytesDownloaded(contentLength);
                    downloadContext.saveToDatabase();
                    return;
                }

                // Adds each block to the downloaded count, adds it to the length when the length
                // was unknown, and polls checkStopped.
                final DownloadProgressListener progressListener = new DownloadProgressListener(downloadContext, contentLength);

                final LinkedBlockingQueue<byte[]> bytes = new LinkedBlockingQueue<>();
                final LinkedBlockingQueue<Integer> sizes = new LinkedBlockingQueue<>();

                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    InputStream in = response.body().byteStream();
                    int bytesRead;

                    checkForNoSpace(response.body().contentLength());
                    while (true) {
                        bytesRead = in.read(buffer);
                        if (bytesRead == -1) {
                            break;
                        }

                        checkStopped();
                        bytes.put(Arrays.copyOf(buffer, BUFFER_SIZE)); // copy the buffer because storeExecutor consumes it asynchronously
                        // Kept in step with the buffer queue; the writer takes one of each per
                        // write.
                        sizes.put(bytesRead);
                        progressListener.onProgress(bytesRead, 0);
                    }
                } catch (InterruptedException e) {
                    L.e(e);
                    // An interrupt while queuing shuts the executor down immediately.
                    storeExecutor.shutdownNow();
                } finally {
                    Utils.close(response);
                    try {
                        // End marker: the size -1 tells the writer to stop after the last real
                        // buffer.
                        bytes.put(new byte[0]);
                        sizes.put(-1);
                    } catch (InterruptedException e) {
                        L.e(e);
                    }
                }

                storeExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OutputStream out = null;
                        try {
                            out = mediaStore.openMediaOutputStream(entry.getItemId(), targetMd5, false);
                            if (encrypt) {
                                out = secretManager.reliableOutputStream(out, entry.getItemId());
                            }

                            byte[] buffer;
                            int bufferSize;
                            while (true) {
                                buffer = bytes.take();
                                if (buffer == null) {
                                    break;
                                }

                                bufferSize = sizes.take();

                                if (bufferSize == -1) {
                                    break;
                                }

                                out.write(buffer, 0, bufferSize);
                            }
                        } catch (IOException | SecretManager.SecretManagerException | InterruptedException e) {
                            L.e(e);
                        } finally {
                            Utils.close(out);
                        }
                    }
                });

                // Posted once the data is queued, not once it is written.
                app.postEvent(new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, title, entry));

                downloadContext.saveToDatabase();
                return;
            } catch (DownloadCancelledException e) {
                throw e;
            } catch (Exception e) {
                handleException(e, attemptNumber);
            }

            attemptNumber++;
        }
    }

    /**
     * Synchronous single-file download used for MPD chunks and MMPM pages. It skips the file when
     * the stored size equals the reported length; otherwise it streams straight into the store,
     * optionally through secretManager's output stream. Progress counters are updated per block
     * and saved at the end.
     */
    private void downloadFile(DownloadContext downloadContext, String absoluteUrl, String targetMd5, MediaStore mediaStore, boolean encrypt) throws IOException, DownloadCancelledException {
        MediaStore.MediaStoreItem storeItem = mediaStore.getMediaStoreItem(entry.getItemId(), targetMd5);
        long currentSize = storeItem != null ? storeItem.getContentLength() : 0;

        int attemptNumber = 1;
        DownloadingEvent event = new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, title, entry);
        while (attemptNumber <= MAX_ATTEMPT_COUNT) {
            checkStopped();
            try {
                Response response = networkManager.openHttpConnection(absoluteUrl, 0, 1);
                checkStopped(response);
                long contentLength = response.body().contentLength();
                // The known length is added and saved before the body is read, so the total is
                // visible while bytes arrive.
                if (contentLength >= 0) {
                    downloadContext.incrementContentLength(contentLength);
                    downloadContext.saveToDatabase();
                }

                checkStopped(response);
                if (contentLength == currentSize) {
                    // file is already downloaded
                    Utils.close(response);
                    downloadContext.incrementBytesDownloaded(contentLength);
                    downloadContext.saveBytesDownloaded();
                    break;
                }

                OutputStream out = mediaStore.openMediaOutputStream(entry.getItemId(), targetMd5, false);
                try {
                    if (encrypt) {
                        out = secretManager.reliableOutputStream(out, entry.getItemId());
                    }

                    checkForNoSpace(response.body().contentLength());
                    // Adds each block to the downloaded count, adds it to the length if the length
                    // is unknown, and polls checkStopped so a cancel aborts mid-file.
                    copyStream(response.body().byteStream(), out, BUFFER_SIZE, new DownloaderProgressListener() {
                        @Override
                        public void onProgress(int bytesRead, long totalBytesRead) throws InterruptedIOException, DownloadCancelledException {
                            downloadContext.incrementBytesDownloaded(bytesRead);
                            if (contentLength < 0) {
                                downloadContext.incrementContentLength(bytesRead);
                            }

                            checkStopped();
                        }
                    });
                } finally {
                    out.close();
                    Utils.close(response);
                }

                downloadContext.saveBytesDownloaded();
                app.postEvent(event);
                break;
            } catch (SecretManager.SecretManagerException e) {
                // Wraps the secret error in an IOException before applying the retry rules.
                handleException(Utils.newIOException(e), attemptNumber);
            } catch (DownloadCancelledException e) {
                throw e;
            } catch (Exception e) {
                handleException(e, attemptNumber);
            }

            attemptNumber++;
        }
    }

    /**
     * Reads a whole stream into an in-memory buffer, polling checkStopped after each read and
     * reporting each block to the listener. The input is closed even on failure.
     */
    private DirectByteArrayOutputStream readStreamToBuffer(InputStream inputStream, Utils.ProgressListener listener) throws IOException, DownloadCancelledException {
        DirectByteArrayOutputStream buffer = new DirectByteArrayOutputStream();
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            int size;
            long bytesRead = 0l;

            while ((size = inputStream.read(buff)) != -1) {
                checkStopped();
                buffer.write(buff, 0, size);
                bytesRead += size;
                if (listener != null) {
                    listener.onProgress(size, bytesRead);
                }
            }
        } finally {
            inputStream.close();
        }
        return buffer;
    }

    /**
     * Retry rules. RuntimeExceptions are rethrown unchanged. A SecretNotFoundException cause
     * becomes an IOException that run() recognises. The third attempt throws an
     * InterruptedIOException, which run() reports as error(1). Timeouts and SSL errors reconnect
     * the network first. Otherwise it sleeps, then returns so the caller retries. Example: a
     * timeout on attempt 1 reconnects and sleeps 1000 ms.
     */
    private static void handleException(Exception e, int attemptNumber) throws IOException {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }

        L.w(e);

        if (e.getCause() instanceof SecretManager.SecretNotFoundException) {
            throw new IOException(e);
        }

        if (attemptNumber == MAX_ATTEMPT_COUNT) {
            throw new InterruptedIOException(e.getMessage());
        }

        // If it was because of an error in the network or on the server
        if (e instanceof SocketTimeoutException || e instanceof SSLException || (e.getMessage() != null && e.getMessage().contains("timeout"))) {      // SocketTimeoutException and similar
            new Utils().reconnectNetwork();                                                             // Reconnect
        } else if (e.getClass() == InterruptedIOException.class) {
            if (Thread.currentThread().isInterrupted()) {
                throw (InterruptedIOException) e;
            }
        }

        try {
            Thread.sleep(getRetryTimeout(attemptNumber));
        } catch (InterruptedException e1) {
            throw new InterruptedIOException(e1.getMessage());
        }
    }

    /**
     * Same check as checkStopped, but it closes the open response before throwing, so no
     * connection stays open after a cancel.
     */
    private void checkStopped(Response response) throws DownloadCancelledException {
        try {
            checkStopped();
        } catch (DownloadCancelledException e) {
            Utils.close(response);
            throw e;
        }
    }

    /**
     * Fails when cancel() was called or the service no longer allows this entry. It sets the
     * interrupt flag and throws a checked exception that every retry loop rethrows instead of
     * retrying.
     */
    protected void checkStopped() throws DownloadCancelledException {
        if (isStopped || (downloadService != null && !downloadService.canContinueLoading(entry))) {
            Thread.currentThread().interrupt();
            throw new DownloadCancelledException();
        }
    }

    /**
     * Downloads a paged document. It fetches the page list, records the page count, then stores
     * each page as one chunk under '/' plus the hash of its URL. In the secure store each page
     * image is also precached right after it is downloaded. Chunk progress is committed in
     * finally.
     */
    private void downloadMmpmDocument(DownloadContext downloadContext) throws AuthenticationException, IOException, SecretManager.SecretNotFoundException, DownloadCancelledException, SAXException {
        ItemId itemId = entry.getItemId();
        DownloadContext.EstimatingDownloadContext estimatingDownloadContext = new DownloadContext.EstimatingDownloadContext(entry, downloadContext);

        MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
        String url = bestUrl.getUrl();
        DownloadingEvent event = new DownloadingEvent(DownloadingEvent.Status.DOWNLOADING, title, entry);
        checkStopped();

        try {
            List<MmpmPage> pages = networkManager.getMmpmFile(itemId, url);

            int pageCount = pages.size();
            databaseManager.setDocumentPagesCount(itemId, pageCount);

            estimatingDownloadContext.setChunksCount(pageCount);

            for (int i = 0; i < pageCount; i++) {
                checkStopped();
                MmpmPage page = pages.get(i);
                String location = page.getPageUrl();

                estimatingDownloadContext.beginChunk();
                String md5 = '/' + Hasher.getHashFromString(location);
                downloadFile(estimatingDownloadContext, location, md5, mediaStore, false);

                app.postEvent(event);
                estimatingDownloadContext.endChunk();

                if (entry.getStoreType() == MediaStoreType.SECURE_STORE) {
                    app.getMmpmCacher().precacheMmpmPageImage(entry, location);
                }
            }
        } finally {
            estimatingDownloadContext.commitTo(downloadContext);
        }
    }

    public boolean isStopped() {
        return isStopped;
    }

    public ItemId getItemId() {
        return entry != null ? entry.getItemId() : null;
    }

    /**
     * Called after every copied block; throwing from it aborts the copy.
     */
    private interface DownloaderProgressListener {

        /**
         * Notify progress.
         */
        void onProgress(int delta, long totalBytesRead) throws InterruptedIOException, DownloadCancelledException;
    }

    /**
     * Listener used by downloadHlsFile for queued HLS reads.
     */
    private class DownloadProgressListener implements DownloaderProgressListener {
        final DownloadContext downloadContext;
        final long contentLength;

        DownloadProgressListener(DownloadContext downloadContext, long contentLength) {
            this.downloadContext = downloadContext;
            this.contentLength = contentLength;
        }

        @Override
        public void onProgress(int bytesRead, long totalBytesRead) throws InterruptedIOException, DownloadCancelledException {
            downloadContext.incrementBytesDownloaded(bytesRead);
            if (contentLength < 0) {
                downloadContext.incrementContentLength(bytesRead);
            }

            checkStopped();
        }
    }

    /**
     * Copies until end of stream, calling the listener after each write, and returns the total. It
     * does not close either stream.
     */
    private static long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize, DownloaderProgressListener listener) throws IOException, DownloadCancelledException {
        byte[] buffer = new byte[bufferSize];
        long totalBytesRead = 0;

        int bytesRead;
        while (-1 != (bytesRead = inputStream.read(buffer, 0, bufferSize))) {
            outputStream.write(buffer, 0, bytesRead);
            totalBytesRead += (long) bytesRead;
            if (listener != null) {
                listener.onProgress(bytesRead, totalBytesRead);
            }
        }

        return totalBytesRead;
    }

    /**
     * Checked exception with no message that carries a cancellation up through the retry loops.
     */
    private static class DownloadCancelledException extends Exception {
    }

    /**
     * Rewrites playlist blocks to local names. The best variant becomes its hash plus ".m3u8",
     * other variants are dropped by returning null, keys become their hash plus ".key", and media
     * becomes its hash plus ".ts". Other blocks pass through unchanged. Each hash is taken from
     * the same URL string downloadHlsPlaylist hashes when naming stored files.
     */
    public static class HlsPlaylistProcessor implements HlsParser.BlockProcessor {
        private final HlsParser.PlaylistBlock bestPlaylist;

        public HlsPlaylistProcessor(HlsParser parser) {
            super();
            this.bestPlaylist = parser.getBestPlaylist();
        }

        @Override
        public HlsParser.Block process(HlsParser.Block block) {
            switch (block.getType()) {
                case PLAYLIST:
                    // Only the variant chosen as best is kept.
                    if (block.equals(bestPlaylist)) {
                        HlsParser.PlaylistBlock playlistBlock = (HlsParser.PlaylistBlock) block;
                        String playlistUrl = playlistBlock.getPlaylistUrl();
                        String md5 = Hasher.getHashFromString(playlistUrl);
                        return playlistBlock.withPlaylistUrl(md5 + ".m3u8");
                    } else {
                        // remove playlist block
                        return null;
                    }
                case KEY:
                    HlsParser.KeyBlock keyBlock = (HlsParser.KeyBlock) block;
                    String md5 = Hasher.getHashFromString(keyBlock.getKeyUrl());
                    return keyBlock.withKeyUrl(md5 + ".key");
                case MEDIA:
                    HlsParser.MediaBlock mediaBlock = (HlsParser.MediaBlock) block;
                    String mediaUrl = mediaBlock.getMediaUrl();
                    md5 = Hasher.getHashFromString(mediaUrl);
                    return mediaBlock.withMediaUrl(md5 + ".ts");
            }
            return block;
        }
    }
}
