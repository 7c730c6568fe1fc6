/*
 * Runs a started Android service that downloads queued media items one at a time. Downloads
 * proceed only while the app is online, a network is up, the last active context is usable and the
 * pause counter is zero. Items enter the shared static queue through startDownload, the moveToTop
 * variants and the UpdateDownloadsThread scan of unfinished database entries.
 * startDownloadingFromQueue takes the head item, records it in currentDownloadRunnable and runs it
 * on a single-thread executor; the FutureTask done hook drops finished items and, after waiting
 * out any pause, chains to the next one. Control work goes through a separate single-thread
 * executor, queue starts are serialized on the service monitor, and the notification count follows
 * the queue through the size-change listener.
 */
package com.zenveria.android.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.event.CloseDownloaderEvent;
import com.zenveria.android.event.CountUpdatedEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaItemData;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.utils.CustomThread;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.PowerConnectionReceiver;
import com.zenveria.android.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.inject.Inject;

import net.sqlcipher.Cursor;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;
import static com.zenveria.android.enums.ConnectionType.NONE;
import static com.zenveria.android.enums.ConnectionType.WIFI;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.CANCELLED;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.ERASED;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.LOADING;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.REQUESTING;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.SUCCEEDED;
import static com.zenveria.android.pieces.MediaEntry.DownloadStatus.WAITING_FOR_WIFI;

@SuppressWarnings({"ConstantConditions"})
public class DownloadService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    // Every startForeground, notify and cancel in this class uses this one id, so they all address
    // the same notification.
    private static final int DOWNLOADER_NOTIFICATION_ID = 2349883;
    private static final String WAKELOCK_TAG = "Zenveria:DownloaderWakelockTag";
    private static final boolean LOG = false;

    private static final Logger L = Logger.getLogger(DownloadService.class);
    // Last notification built; updateNotificationNumber rebuilds it only once this is non-null,
    // meaning getGeneralNotification has run at least once.
    private Notification generalNotification;
    // Title of the last built notification, reused as the title when only the count changes.
    private String lastMessage;

    private PendingIntent notificationContentIntent;
    // Actions handled in onStartCommand; the pause and resume actions are sent by the notification
    // button built in getNotificationAction.
    private static final String CLOSE_SERVICE_ACTION = "closeServiceAction";
    private static final String PAUSE_DOWNLOADS_ACTION = "pauseDownloadsAction";
    private static final String RESUME_DOWNLOADS_ACTION = "resumeDownloadsAction";
    private static final String FORCE_DOWNLOAD_ACTION = "forceDownloadAction";
    // Extra key for the ArrayList of ItemId values that startForceDownload sends and
    // onStartCommand reads back.
    private static final String ITEM_ID_EXTRA = "itemId";

    // Static monitor taken only in cancelDownloads while it rewrites the status of queued items.
    private final static Object loaderLock = new Object();

    // The download in flight, or null when idle. Static helpers read it once into a local so a
    // concurrent reset cannot null it between the check and the use; it is set and cleared inside
    // synchronized (this) in startDownloadingFromQueue and done().
    private static DownloadRunnable currentDownloadRunnable;
    // Both executors are created lazily and recreated if found shut down, because onDestroy calls
    // shutdownNow on them.
    private ExecutorService controlExecutor;
    private ExecutorService downloadThreadExecutor;

    // Guards isPausedCounter; resumeCondition is signalled when the counter falls to zero and is
    // awaited in tryToDownloadFromQueue.
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition resumeCondition = lock.newCondition();
    // Set by the close action; it stops UpdateDownloadsThread scans and keeps onDestroy from
    // saving the queue a second time.
    private static boolean isClosed = false;
    private CustomThread updateDownloadsThread;
    // Counted pause: two pause() calls followed by one resume() leave it at 1, so downloads stay
    // paused until a second resume().
    private static long isPausedCounter = 0;
    // True from onCreate until close or destroy; startDownload and done() start no new runnable
    // once it is false.
    private static boolean isRunning = true;

    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseMediaManager mediaManager;
    @Inject transient IZenveria app;
    @Inject transient ISettingsManager settingsManager;
    @Inject transient BaseContentSourceManager contentSourceManager;

    private BroadcastReceiver screenStateReceiver;
	private PowerManager.WakeLock wakeLock;

    // Receives the queue size change; posts it as a CountUpdatedEvent and uses it as the
    // notification count, but only while a service instance is registered.
    private DownloaderItems.OnSizeChangedListener listener = new DownloaderItems.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int state) {
            if (Zenveria.getDownloadServiceInstance() != null) {
                app.postEvent(new CountUpdatedEvent(state));
                if (isServiceRunning()) {
                    updateNotificationNumber(state);
                }
            }
        }
    };
    // Static so the queue outlives any single service instance; onCreate attaches the listener of
    // the current instance.
    private static DownloaderItems downloaderItems = new DownloaderItems();

    // Injection happens here so settingsManager, mediaManager and the other fields are set before
    // onCreate and any queued work use them.
    public DownloadService() {
        Zenveria.getComponent().inject(this);
    }

	@Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    // Copies the queue, then moves the running item to the front unless the queue head already
    // equals it. Example: queue [B, A] with A running gives [A, B]; queue [B, C] with A running
    // gives [A, B, C].
    public static List<ItemId> getDownloadItems() {
        final LinkedList<ItemId> linked = new LinkedList<>(downloaderItems.getItems());
        final DownloadRunnable current = currentDownloadRunnable;
        if (current != null) {
            final ItemId mediaEntry = current.getItemId();
            if (mediaEntry != null) {
                if (!mediaEntry.equals(downloaderItems.peek())) {
                    linked.remove(mediaEntry);
                    linked.addFirst(mediaEntry);
                }
            }
        }
        return linked;
    }

    // True when the item is queued or is the one currently downloading.
    public static boolean containsInDownloads(final ItemId entry) {
        if (!downloaderItems.contains(entry)) {
            final DownloadRunnable current = currentDownloadRunnable;
            if (current == null || !current.getItemId().equals(entry)) {
                return false;
            }
        }
        return true;
    }

    // Usable without a live instance: cancels the running download with a null status, clears the
    // queue, stops the service if one is registered and removes the notification.
    public static void cleanDownloaderItems() {
        final DownloadRunnable current = currentDownloadRunnable;
        if (current != null) {
            current.cancel(null);
        }
        currentDownloadRunnable = null;
        downloaderItems.clear();
        if (Zenveria.getDownloadServiceInstance() != null) {
            Zenveria.getDownloadServiceInstance().stopSelf();
        }
        Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
    }

    // Cancels the runnable only when it is this item, and clears the field so
    // startDownloadingFromQueue can start another one; the item then leaves the queue either way.
    public static void removeDownloaderItem(final ItemId item, final DownloadStatus status) {
        final DownloadRunnable current = currentDownloadRunnable;
        if (current != null) {
            final ItemId itemId = current.getItemId();
            if (itemId.equals(item)) {
                current.cancel(status);
                currentDownloadRunnable = null;
            }
        }
        downloaderItems.removeItem(item);
    }

    // Builds display data in the order given by getDownloadItems, skipping null data and SUCCEEDED
    // items; with no service instance it returns an empty list, and an interrupt of the caller
    // returns whatever was gathered so far.
    public static List<MediaItemData> getDownloaderData() {
        final List<MediaItemData> data = new ArrayList<>();
        final List<ItemId> downloaderItems = getDownloadItems();
        if (Zenveria.getDownloadServiceInstance() == null || downloaderItems == null || downloaderItems.isEmpty()) {
            return data;
        }
        final int size = downloaderItems.size();
        for (int i = 0; i < size && !Thread.currentThread().isInterrupted(); i++) {
            final ItemId entry = downloaderItems.get(i);
	        final MediaItemData dt = MediaItemData.emptyInstance().getDownloaderItemData(entry);
			if (dt != null && dt.getDownloadStatus() != DownloadStatus.SUCCEEDED) {
				data.add(dt);
            }
        }
        return data;
    }

	// Wraps the single id so both variants send the same intent.
	public static void startForceDownload(final Context ctx, final ItemId itemId) {
		final ArrayList<ItemId> ids = new ArrayList<>(1);
		ids.add(itemId);

		startForceDownload(ctx, ids);
	}

	public static void startForceDownload(final Context ctx, final List<ItemId> itemIds) {
		// Copied into an ArrayList because putParcelableArrayListExtra only takes ArrayList;
		// onStartCommand hands the list to moveToTop.
		final ArrayList<ItemId> hashIds = new ArrayList<>(itemIds);
		ctx.startService(new Intent(ctx, DownloadService.class)
			.setAction(FORCE_DOWNLOAD_ACTION)
			.putParcelableArrayListExtra(ITEM_ID_EXTRA, hashIds));
	}

	@Override
    public void onCreate() {
        super.onCreate();
        L.d("DownloadService.onCreate");
        isRunning = true;
        // Tapping the notification opens DownloadManagerActivity.
        notificationContentIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadManagerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Clears any notification left over from an earlier instance.
        Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
        Zenveria.setDownloadService(this);
        downloaderItems.setOnSizeChangedListener(listener);
        acquireWakeLock();
        registerScreenStateReceiver();
    }

    // Only ACTION_SCREEN_ON is filtered; the receiver is unregistered in onDestroy.
    private void registerScreenStateReceiver() {
        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filter);
    }

    // On screen-on it rescans pending downloads through Zenveria.executeAsync instead of in
    // onReceive.
    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Zenveria.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloads();
                    }
                });
            }
        }
    }

    // Takes a partial wake lock, which keeps the CPU running, only when PowerConnectionReceiver
    // reports the device connected. If a lock is already held it logs and returns, so it is never
    // acquired twice; it has no timeout and is released in onDestroy.
    public void acquireWakeLock() {
		final Context context = getApplicationContext();
		if (PowerConnectionReceiver.isConnected(context)) {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			if (wakeLock != null) {
				L.e("Acquiring wakelock which was not released");
				return;
			}

			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
			wakeLock.acquire();
        }
	}

	// Nulling the field lets acquireWakeLock create a new lock later.
	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

    // One thread named downloadControl, so control tasks such as startDownload bodies and
    // stopAllDownloads run one after another.
    private Executor getControlExecutor() {
        if (controlExecutor == null || controlExecutor.isShutdown()) {
            controlExecutor = Executors.newFixedThreadPool(1, Utils.newThreadFactory("downloadControl"));
        }
        return controlExecutor;
    }

    // Kept apart from the control executor so a long DownloadRunnable does not hold up control
    // tasks.
    private Executor getDownloadExecutor() {
        if (downloadThreadExecutor == null || downloadThreadExecutor.isShutdown()) {
            downloadThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return downloadThreadExecutor;
    }

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (FORCE_DOWNLOAD_ACTION.equals(action)) {
            // Force download puts the given ids at the head of the queue and starts the first one.
            moveToTop(intent.<ItemId>getParcelableArrayListExtra(ITEM_ID_EXTRA));
        } else if (CLOSE_SERVICE_ACTION.equals(action)) {
            final DownloadRunnable current = currentDownloadRunnable;
            if (current != null) {
                // Cancels with REQUESTING, the same status used for pause and reprioritising,
                // before the queue is saved.
                current.cancel(REQUESTING);
            }
            // Save items on disk for the next recovery
            downloaderItems.saveState();
            // Mark service to be removed from memory
            isClosed = true;
            // With isRunning false, startDownload and done() stop starting new runnables while the
            // rest of the close runs.
            isRunning = false;
            if (updateDownloadsThread != null) {
                updateDownloadsThread.interrupt();
            }
            // Stop all downloads
            cancelDownloads(null, null);
            // Remove all items
            cleanDownloaderItems();
            // Clean from memory
            app.postEvent(new CloseDownloaderEvent());
            app.setIsServiceClosed(true);
        } else if (PAUSE_DOWNLOADS_ACTION.equals(action)) {
            // Repeated pause taps add only one count, so a single resume tap undoes them.
            if (!isPaused()) {
                // After the counter rises, the running download is stopped with REQUESTING. done()
                // keeps that item queued, and tryToDownloadFromQueue then blocks until resume.
                DownloadService.pause();
                final DownloadRunnable current = currentDownloadRunnable;
                if (current != null) {
	                current.cancel(REQUESTING);
                }
            }
        } else if (RESUME_DOWNLOADS_ACTION.equals(action)) {
            // Resume only acts when paused, so it never reaches the zero-counter error in
            // resume().
            if (isPaused()) {
	            DownloadService.resume();
            }
        } else if (app.isServiceClosed()) {
            stopSelf();
        } else if (intent == null) {
            if (settingsManager.getLastActiveContextId() != null) {
                getControlExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
                        updateDownloads();
                        shutdownIfNotRunning();
                    }
                });
            } else {
                getControlExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
	                    shutdownIfNotRunning();
                    }
                });
            }
        }
        return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (screenStateReceiver != null) {
			unregisterReceiver(screenStateReceiver);
		}
		releaseWakeLock();
		if (!isClosed) {
            downloaderItems.saveState();
        }
		isRunning = false;
		// Clearing the instance makes the size listener and the static helpers treat the service
		// as gone.
		Zenveria.setDownloadService(null);
		stopAllDownloads(null);

		if (controlExecutor != null) {
			controlExecutor.shutdownNow();
		}

		if (downloadThreadExecutor != null) {
			downloadThreadExecutor.shutdownNow();
		}
        Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public static boolean isServiceClosed() {
        return isClosed;
    }

    // True between onCreate and close or destroy.
    public static boolean isServiceRunning() {
        return isRunning;
    }

	// Each call needs a matching resume() before downloads continue.
	public static void pause() {
		lock.lock();
		try {
            isPausedCounter++;
        } finally {
            lock.unlock();
        }
	}

	// Decrements and signals one waiter when the count reaches zero: from 2 it goes to 1 with no
	// signal, from 1 to 0 with a signal. At zero it only logs, and a negative count throws.
	public static void resume() {
		lock.lock();
		try {
            if (isPausedCounter < 0) {
                throw new RuntimeException("Negative Downloader pause counter");
            } else if (isPausedCounter == 0) {
                L.e("Attempt to resume Downloader while it is not paused");
            } else {
                isPausedCounter--;
                if (isPausedCounter == 0) {
	                resumeCondition.signal();
                }
            }
        } finally {
            lock.unlock();
        }
	}

    // Read under the lock so it agrees with pause and resume.
    public static boolean isPaused() {
        lock.lock();
        try {
            return isPausedCounter > 0;
        } finally {
            lock.unlock();
        }
    }

    // Defaults toTop to false, so the item is appended rather than moved ahead.
    public void startDownload(final ItemId mediaItemAlias, final boolean forceLoad) {
        startDownload(mediaItemAlias, forceLoad, false);
    }

    // synchronized only covers submitting the task; the checks run on the control thread. When
    // downloads are blocked the item is only marked REQUESTING and put first for a later rescan. A
    // plain request for a queued item is dropped, and a toTop request for the running item does
    // nothing.
    public synchronized void startDownload(final ItemId itemId, final boolean force, final boolean toTop) {
        getControlExecutor().execute(() -> {
            Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
            MediaItem mediaItem;
            try {
                mediaItem = mediaManager.getMediaItem(itemId);
            } catch (final ItemNotFoundException e) {
                L.e(e);
                return;
            }
            if (!mediaItem.isDownloadable() || !mediaItem.isSupported()) {
                L.d("Entry [%s] is not downloadable", itemId);
                return;
            }
            if (!canDownload()) {
                setupItemForDownload(itemId);
                downloaderItems.addFirstItem(itemId);
                return;
            }
            if (!toTop && downloaderItems.contains(itemId)) {
                L.d("Entry [%s] is already on loading, discard", itemId);
                return;
            }
            if (toTop) {
                final DownloadRunnable current = currentDownloadRunnable;
                if (current != null) {
                    final ItemId currentItemId = current.getItemId();
                    if (currentItemId != null && currentItemId.equals(itemId)) {
                        L.d("Entry [%s] already loading", itemId);
                        return;
                    }
                }
            }
            // Nothing is queued without an active context.
            final ContextId ctxId = settingsManager.getLastActiveContextId();
            if (ctxId == null) {
                return;
            }
            MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
            if (mediaEntry != null) {
                // ERASED entries are revived only when forced, as moveToTop does.
                if (!mediaEntry.isStatusEqual(ERASED) || force) {
                    // Already on disk: the status becomes SUCCEEDED and nothing is queued.
                    if (mediaEntry.isDownloaded()) {
                        L.d("DownloadService.download: no further downloading required, updating status and returning");
                        mediaEntry.setDownloadStatus(SUCCEEDED);
                    } else if (isRunning) {
                        startDownloadingRunnable(mediaEntry, toTop);
                    }
                }
            } else {
                try {
                    final String downloadUrl = mediaItem.getBestUrl(true);
                    // TextUtils.isEmpty also covers a null URL; the request then ends without a
                    // second lookup.
                    if (TextUtils.isEmpty(downloadUrl)) {
                        L.d("Entry [%s] has empty url", itemId);
                        return;
                    }
                    // Asks the media manager again, this time with a supplier of the chosen URL,
                    // and queues the entry it returns.
                    mediaEntry = mediaManager.getMediaEntry(itemId,
                        () -> downloadUrl,
                        true);
                    if (isRunning) {
                        startDownloadingRunnable(mediaEntry, toTop);
                    }
                } catch (final ItemNotFoundException e) {
                    L.e(e);
                }
            }
            // Stops the service later if this request left the queue empty and idle.
            shutdownIfNotRunning();
        });
    }

    // Refuses entries the current connection may not download. New items are appended unless
    // toTop, and marked REQUESTING. For toTop the item moves to the head; a running download is
    // cancelled with REQUESTING so done() keeps it queued and chains to the new head.
    private void startDownloadingRunnable(final MediaEntry entry, final boolean toTop) {
        // False on a connection that is neither Wi-Fi nor cellular, or when the cellular setting
        // refuses this size.
        if (!canDownloadSize(entry.getContentLength())) {
            return;
        }
        final ItemId mediaEntry = entry.getItemId();
        if (!downloaderItems.contains(mediaEntry)) {
            if (!toTop) {
                downloaderItems.addItem(mediaEntry);
            }
            setupItemForDownload(mediaEntry);
        }
        if (canDownload()) {
            synchronized (this) {
                if (toTop) {
                    downloaderItems.removeItem(mediaEntry);
                    downloaderItems.addFirstItem(mediaEntry);
                    if (currentDownloadRunnable == null) {
                        startDownloadingFromQueue();
                    } else {
                        currentDownloadRunnable.cancel(REQUESTING);
                    }
                } else if (currentDownloadRunnable == null) {
                    startDownloadingFromQueue();
                }
            }
        }
    }

    // Blocks while paused; an interrupt abandons chaining. The pause lock is released before the
    // service monitor is taken, so this method never holds both.
    private void tryToDownloadFromQueue() {
        lock.lock();
        try {
            while (isPausedCounter > 0) {
                resumeCondition.await();
            }
        } catch (InterruptedException e) {
            L.e(e);
            return;
        } finally {
            lock.unlock();
        }
        synchronized (this) {
            startDownloadingFromQueue();
        }
    }

    // Every caller holds the service monitor, which keeps two runnables from starting at once. It
    // returns early when one is running or the queue is empty.
    private void startDownloadingFromQueue() {
        if (currentDownloadRunnable != null) {
            return;
        }
        if (downloaderItems.isEmpty()) {
            shutdownIfNotRunning();
            return;
        }
        // The item is only peeked here; done() or the skip path below removes it.
        final ItemId entry = downloaderItems.peek();
        if (entry == null) {
            return;
        }
        final DownloadRunnable downloadRunnable = new DownloadRunnable(entry);
        final MediaEntry mediaEntry = downloadRunnable.getEntry();
        if (mediaEntry == null) {
            L.e("Attempting to start download but DownloadRunnable has null MediaEntry");
            return;
        }
        final long contentLength = mediaEntry.getContentLength();
        // Skips an item already complete: with a length of 5000 and 5000 bytes on disk it reports
        // completion, removes it, saves it and recurses to the next one. A length of 0 never
        // counts as complete here.
        if (mediaEntry.isDownloaded() && contentLength != 0 && contentLength == mediaEntry.getBytesDownloaded()) {
            notifyUserOnComplete(downloadRunnable.title);
            IntentHelper.sendBroadcastPreloadStopped(this, mediaEntry);
            downloaderItems.removeItem(entry);
            mediaEntry.saveToDatabase();
            startDownloadingFromQueue();
            return;
        }
        // Set before submitting so any concurrent starter sees the service busy.
        currentDownloadRunnable = downloadRunnable;
        mediaEntry.setDownloadStatus(LOADING);
        // FutureTask calls done() after run returns, throws or is cancelled, so cleanup and
        // chaining happen on every outcome.
        getDownloadExecutor().execute(new FutureTask<Void>(downloadRunnable, null) {
            @Override
            protected void done() {
                synchronized (DownloadService.this) {
                    // Cleared only if still the same runnable; cancelDownload or
                    // removeDownloaderItem may already have reset it.
                    if (downloadRunnable == currentDownloadRunnable) {
                        currentDownloadRunnable = null;
                    }
                    // Items ending with REQUESTING (paused or reprioritised) or WAITING_FOR_WIFI
                    // stay queued for retry; any other status removes them.
                    if (downloadRunnable.getStatus() != REQUESTING && downloadRunnable.getStatus() != WAITING_FOR_WIFI) {
                        downloaderItems.removeItem(downloadRunnable.getItemId());
                    }
                    final MediaEntry mediaEntry = downloadRunnable.getEntry();
                    // Saves the entry when its in-memory status differs from the database copy.
                    final MediaEntry refreshed = mediaEntry.fetchFromDb();
                    if (mediaEntry.getDownloadStatus() != refreshed.getDownloadStatus()) {
                        mediaEntry.saveToDatabase();
                    }
                    // When downloads are blocked it neither notifies nor chains; the queue stays
                    // for the next rescan.
                    if (!canDownload()) {
                        return;
                    }
                    notifyUserOnComplete(downloadRunnable.title);
                    IntentHelper.sendBroadcastPreloadStopped(DownloadService.this, mediaEntry);
                    if (downloaderItems.isEmpty()) {
                        shutdownIfNotRunning();
                        return;
                    }
                }
                // Chaining happens outside the monitor because tryToDownloadFromQueue may block on
                // a pause.
                if (isRunning) {
                    tryToDownloadFromQueue();
                }
            }
        });
    }

    // Marks the entry REQUESTING unless it is fully downloaded. A length of 0 or less counts as
    // unknown and is marked; a length of 100 with 100 bytes done is left alone.
    private void setupItemForDownload(final ItemId entry) {
        try {
            final MediaEntry mediaEntry = mediaManager.getMediaEntry(entry, true);
            if (mediaEntry != null) {
                if (mediaEntry.getContentLength() <= 0 || mediaEntry.getBytesDownloaded() < mediaEntry.getContentLength()) {
                    mediaEntry.setDownloadStatus(REQUESTING);
                }
            }
        } catch (ItemNotFoundException e) {
            L.w(e);
        }
    }

    public void stopAllDownloads(final DownloadStatus status) {
        stopAllDownloads(null, status);
    }

    // Runs on the control executor: cancels with the given status, removes the notification and
    // stops the service.
    public void stopAllDownloads(@Nullable final ContextId contextId, final DownloadStatus status) {
        getControlExecutor().execute(new Runnable() {
            @Override
            public void run() {
                cancelDownloads(contextId, status);
                Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
                stopSelf();
            }
        });
    }

    // A null status only cancels the running download. A non-null status is also written to every
    // queued item, or only to items of contextId when one is given; the queue itself is not
    // changed.
    public void cancelDownloads(@Nullable final ContextId contextId, final DownloadStatus status) {
        final DownloadRunnable current = currentDownloadRunnable;
        if (current != null) {
            current.cancel(status);
        }
        if (status != null) {
            synchronized (loaderLock) {
                for (final ItemId downloaderItem : downloaderItems.getItems()) {
                    if (contextId != null && !downloaderItem.isContext(contextId)) {
                        continue;
                    }
                    final MediaEntry entry = mediaManager.getMediaEntry(downloaderItem);
                    if (entry != null) {
                        entry.setDownloadStatus(status);
                    }
                }
            }
        }
    }

    public static int getDownloadsCount() {
        return downloaderItems.size();
    }

    // Only when the context is active: sets the count and calls startForeground through
    // reflection. On any exception it falls back to a plain notify if still active.
    private void turnOnForeground(Notification notification) {
        if (isActive()) {
            try {
                notification.number = getDownloadsCount();
                Method method = Service.class.getMethod("startForeground", new Class[]{int.class, Notification.class});
                method.invoke(this, DOWNLOADER_NOTIFICATION_ID, notification);
            } catch (Exception ex) {
                if (isActive()) {
                    Zenveria.getNotificationManager().notify(DOWNLOADER_NOTIFICATION_ID, notification);
                }
            }
        }
    }

    // Remembers the title for later count updates. The pause or resume button is added only while
    // items are queued.
    private Notification getGeneralNotification(String title, String description, int flags) {
        lastMessage = title;
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(this, "downloaderChannel")
                .setContentIntent(notificationContentIntent)
                .setContentText(description)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setNumber(getDownloadsCount())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.ic_downloader);
		if (getDownloadsCount() > 0) {
            builder.addAction(getNotificationAction());
		}
        generalNotification = builder.build();
        generalNotification.category = "progress";
        // Replaces all flags set by the builder with the caller's value.
        generalNotification.flags = flags;
        return generalNotification;
    }

    // Toggles the button: when paused it sends RESUME, otherwise PAUSE. Both use request code 0,
    // and the different actions keep the two PendingIntents apart.
    private NotificationCompat.Action getNotificationAction() {
		NotificationCompat.Action action;
        Intent currentIntent = new Intent(DownloadService.this, DownloadService.class);
        if (isPaused()) {
            currentIntent.setAction(RESUME_DOWNLOADS_ACTION);
            PendingIntent pendingIntent = PendingIntent.getService(DownloadService.this, 0, currentIntent, 0);
            action = new NotificationCompat.Action.Builder(R.drawable.ic_play_grey600_24dp, getString(R.string.download_notification_resume_downloads), pendingIntent).build();
        } else {
            currentIntent.setAction(PAUSE_DOWNLOADS_ACTION);
            PendingIntent pendingIntent = PendingIntent.getService(DownloadService.this, 0, currentIntent, 0);
            action = new NotificationCompat.Action.Builder(R.drawable.ic_pause_grey600_24dp, getString(R.string.download_notification_pause_downloads), pendingIntent).build();
        }
		return action;
    }

    // A count of 0 removes the notification. Otherwise it rebuilds with the last title and posts
    // only while running; the description uses the live queue size rather than count.
    public void updateNotificationNumber(int count) {
        if (count == 0) {
            Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
        } else if (generalNotification != null) {
            NotificationCompat.Action action = getNotificationAction();

            generalNotification = new NotificationCompat.Builder(this, "downloaderChannel")
                .setContentIntent(notificationContentIntent)
				.setContentText(getDescription())
				.setContentTitle(lastMessage)
				.setWhen(System.currentTimeMillis())
                .setNumber(count)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.ic_downloader)
				.addAction(action)
				.build();
			if (isRunning) {
                Zenveria.getNotificationManager().notify(DOWNLOADER_NOTIFICATION_ID, generalNotification);
            }
        }
    }

    // For example 1 picks the single-download string and 3 the plural one.
    private String getDescription() {
        final int downloadCount = getDownloadsCount();
        return downloadCount + " " + getResources().getString(downloadCount == 1
                ? R.string.download_running_single
                : R.string.download_running_multiple);
    }

    // Non-clearable foreground notification titled with the item name.
    void notifyUserOnStart(String name) {
        turnOnForeground(getGeneralNotification(getResources().getString(R.string.downloading_notification) + " " + name, getDescription(), Notification.FLAG_NO_CLEAR));
    }

    // When the queue is empty the notification is built auto-cancel and then removed at once;
    // otherwise it stays non-clearable.
    private synchronized void notifyUserOnComplete(String name) {
        final String title = getResources().getString(R.string.download_ended_notification) + " " + name;
        final int downloadsCount = getDownloadsCount();
        turnOnForeground(getGeneralNotification(title, getDescription(), downloadsCount == 0 ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR));
        if (downloadsCount == 0) {
            Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to the cellular limit, and only while on cellular, triggers a rescan.
        if ("cellular_limit".equals(key)) {
            if (NetworkManager.isCellularConnection()) {
                updateDownloads();
            }
        }
    }

    // Rescans unfinished database entries. On cellular it moves entries too large for the limit to
    // WAITING_FOR_WIFI, and it checks close and interrupt between steps. It then reloads the saved
    // queue, merges the ids and starts a download if idle.
    private final class UpdateDownloadsThread extends CustomThread {
        private UpdateDownloadsThread(String name) {
            super(name);
        }

        @Override
        protected void perform() throws InterruptedException {
            if (settingsManager.getLastActiveContextId() == null) {
                return;
            }
            if (isClosed || interrupted) {
                return;
            }
            final boolean isCellularConnection = NetworkManager.isCellularConnection();
            Cursor unfinishedDownloadEntries = databaseManager.getUnfinishedDownloadEntries();
            try {
                final List<ItemId> entries = ItemId.makeList(unfinishedDownloadEntries);
                // A set, so each id is added once.
                final Set<ItemId> entriesForDownloads = new HashSet<>();
                for (ItemId entry : entries) {
                    if (isCellularConnection) {
                        final MediaEntry mediaEntry = mediaManager.getMediaEntry(entry);
                        if (mediaEntry != null && !canDownloadSize(mediaEntry.getContentLength())) {
                            // cancelDownload also drops the item from the queue and may stop the
                            // service if nothing remains.
                            cancelDownload(entry, WAITING_FOR_WIFI);
                            continue;
                        }
                    }
                    if (isClosed || interrupted) {
                        return;
                    }
                    entriesForDownloads.add(entry);
                }
                if (isClosed || interrupted) {
                    return;
                }
                // Saved state is reloaded before the database ids are merged in.
                downloaderItems.readState();
                downloaderItems.addItemsSilently(entriesForDownloads);
            } finally {
                if (unfinishedDownloadEntries != null) {
                    // Closed in finally so early returns and exceptions do not leak the cursor.
                    unfinishedDownloadEntries.close();
                }
            }
            synchronized (DownloadService.this) {
                if (!downloaderItems.isEmpty() && !DownloadService.isLoading()) {
                    startDownloadingFromQueue();
                }
            }
        }
    }

	// Wi-Fi allows any size, no connection allows nothing, and cellular defers to the size limit
	// in settings.
	public boolean canDownloadSize(final long size) {
        ConnectionType type = NetworkManager.getNetworkConnectionType();
        if (type == WIFI) {
            return true;
        } else if (!NetworkManager.isCellularConnection()) {
            return false;
        } else {
			return settingsManager.canDownloadOnCellular(size);
		}
	}

	// Offline always stops loading; a null entry is treated as size 0.
	public boolean canContinueLoading(final MediaEntry entry) {
		if (app.isOffline()) {
            return false;
        }
        final long contentLength = entry != null ? entry.getContentLength() : 0;
        return canDownloadSize(contentLength);
    }

    // Requires online, some network and an active context.
    public boolean canDownload() {
        return !app.isOffline() && NetworkManager.getNetworkConnectionType() != NONE && isActive();
    }

    // Interrupts any running scan, then starts a new one asynchronously only if downloads are
    // allowed.
    public void updateDownloads() {
        if (updateDownloadsThread != null) {
            updateDownloadsThread.interrupt();
        }
        Zenveria.executeAsync(new Runnable() {
            @Override
            public void run() {
                if (canDownload()) {
                    updateDownloadsThread = new UpdateDownloadsThread("updateDownloads");
                    updateDownloadsThread.start();
                }
            }
        });
    }

    // Moves the running item to the bottom, then cancels it with REQUESTING so done() keeps it
    // queued and starts the new head.
    public void moveCurrentToLowestPriority() {
        final DownloadRunnable current = currentDownloadRunnable;
        if (current != null) {
            final ItemId id = current.getItemId();
            downloaderItems.moveToBottom(id);
            current.cancel(REQUESTING);
        }
    }

    // Puts the item first, then forces a toTop start that skips the ERASED check.
    public void moveToTop(ItemId itemId) {
        downloaderItems.addFirstItem(itemId);
        startDownload(itemId, true, true);
    }

    // Queues the ids at once, then on the control thread marks each REQUESTING and starts the
    // first; the list needs at least one id.
    public void moveToTop(final ArrayList<ItemId> itemIds) {
        downloaderItems.addFirstItems(itemIds);
        getControlExecutor().execute(() -> {
            for (final ItemId databaseId : itemIds) {
                setupItemForDownload(databaseId);
            }
            startDownload(itemIds.get(0), true, true);
        });
    }

    public static boolean isLoading() {
        return currentDownloadRunnable != null;
    }

    // Marks the running item CANCELLED and removes it, starts the next one under the monitor, then
    // checks for shutdown.
    public void cancelCurrent() {
    	final DownloadRunnable current = currentDownloadRunnable;
		if (current == null) {
            return;
        }
        final ItemId mediaEntry = current.getItemId();
        removeDownloaderItem(mediaEntry, CANCELLED);
        synchronized (this) {
            startDownloadingFromQueue();
        }
        shutdownIfNotRunning();
    }

    public void cancelDownload(final ItemId mediaEntry) {
        cancelDownload(mediaEntry, DownloadStatus.CANCELLED);
    }

    // Cancels the runnable if it is this item, writes the status, dequeues it, and stops the
    // service when the queue is empty and idle.
    public synchronized void cancelDownload(final ItemId mediaEntry, final DownloadStatus status) {
        if (currentDownloadRunnable != null) {
            final ItemId itemId = currentDownloadRunnable.getItemId();
            if (mediaEntry.equals(itemId)) {
                currentDownloadRunnable.cancel(status);
                currentDownloadRunnable = null;
            }
        }
        MediaEntry entry = mediaManager.getMediaEntry(mediaEntry);
        if (entry != null) {
            entry.setDownloadStatus(status);
        }
        downloaderItems.removeItem(mediaEntry);
        if (downloaderItems.isEmpty() && currentDownloadRunnable == null) {
            // Remove download notification
            Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
            // Terminate the service
            stopSelf();
        }
    }

    // Runs only when the queue is empty and nothing is downloading.
    private void shutdownIfNotRunning() {
        if (downloaderItems.isEmpty() && currentDownloadRunnable == null) {
            newRequest();
        }
    }

    // Rechecks for pending downloads and stops the service if the queue is still empty after a delay
    private void newRequest() {
        // The rescan may refill the queue during the 10000 ms (10 s) wait; an interrupt only ends
        // the wait early.
        updateDownloads();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
                if (DownloadService.downloaderItems.isEmpty()) {
                    DownloadService.this.stopSelf();
                }
            }
        }).start();
    }

    // No context means inactive; a context whose content source is unknown counts as active;
    // otherwise authentication decides.
    private boolean isActive() {
        final ContextId ctxId = settingsManager.getLastActiveContextId();
        if (ctxId == null) {
            return false;
        }
        final ContentSource elementContentSource = contentSourceManager.getContentSource(ctxId.getContentSourceSlug());
        if (elementContentSource == null) {
            return true;
        }
        return contentSourceManager.isAuthenticated(ctxId, elementContentSource);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Zenveria.getNotificationManager().cancel(DOWNLOADER_NOTIFICATION_ID);
        stopSelf();
    }
}
