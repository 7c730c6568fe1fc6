/*
 * Acts as the process-wide application object: the constructor builds the Dagger component,
 * onCreate injects managers and reads resource-driven settings, and other code reaches everything
 * else through getInstance, the static accessors and the IZenveria methods. Long-lived helpers are
 * created lazily on first request and kept in fields, some static and some per instance; these
 * include the executors, timers, player and download services, media stores, caches and the
 * streaming server. Events go through one Otto bus, which by default must be used on the main
 * thread, so postEvent and the register methods route through a main-thread Handler. Broadcast
 * receivers and a shared-preferences listener update static flags or hand work to background
 * threads. Persistent state such as offline timestamps, summary counts and M-code choices lives in
 * the PreferencesStore created in onCreate, so most instance methods need onCreate to have run
 * first.
 */
package com.zenveria.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.zenveria.android.controller.ControllerFactory;
import com.zenveria.android.dagger.CollectionsModule;
import com.zenveria.android.dagger.DaggerZenveriaComponent;
import com.zenveria.android.dagger.ZenveriaComponent;
import com.zenveria.android.dagger.ZenveriaModule;
import com.zenveria.android.dagger.UploadModule;
import com.zenveria.android.dagger.UtilsModule;
import com.zenveria.android.database.DataModel;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.enums.SlugType;
import com.zenveria.android.event.ClearMemoryEvent;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.IEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.features.workspace.WorkspaceProvider;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.MmpmCacher;
import com.zenveria.android.manager.StreamingHttpServer;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.MCode;
import com.zenveria.android.model.Slug;
import com.zenveria.android.model.Summary;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.collections.sync.CollectionsUpdater;
import com.zenveria.android.network.rest.ZenveriaAPIModule;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.receiver.NetworkConnectionReceiver;
import com.zenveria.android.store.FileMediaStore;
import com.zenveria.android.store.LegacyMediaStore;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.store.ReliableExternalMediaStore;
import com.zenveria.android.store.ReliableInternalMediaStore;
import com.zenveria.android.storyboard.StoryboardHandler;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.BaseInteractiveViewerActivity;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.utils.CustomThread;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.PrioritizedRunnable;
import com.zenveria.android.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The constructor stores the only instance in the static instance field, so static helpers such as
 * getPlayerManager, getDownloadService, getUniqueDeviceId and getNotificationManager work only
 * after the framework has created the application.
 */
public class Zenveria extends Application implements IZenveria {

    public static final String BROADCAST_DELETE_BAD_FILE = "com.zenveria.android.intent.OnDeleteBadFile";
    public static final String BROADCAST_DO_CHANNEL_SYNC_ENDING = "com.zenveria.android.intent.DoChannelSyncEndingBroadcast";
    public static final String BROADCAST_DO_CHANNEL_UPDATE_NOTIFICATION = "com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast";
    public static final String BROADCAST_EXIT = "com.zenveria.android.intent.Exit";
    public static final String BROADCAST_IMAGE_FETCHED = "com.zenveria.android.intent.ImageFetchedBroadcast";
    public static final String BROADCAST_INVALIDATE_VIEWS = "com.zenveria.android.intent.InvalidateViews";
    public static final String BROADCAST_ONPLAYER_ERROR = "com.zenveria.android.intent.OnPlayerErrorBroadcast";
    public static final String BROADCAST_ONPLAYER_STARTED = "com.zenveria.android.intent.OnPlayerStartedBroadcast";
    public static final String BROADCAST_ONPLAYER_STOPPED = "com.zenveria.android.intent.OnPlayerStoppedBroadcast";
    public static final String BROADCAST_ONPLAY_END = "com.zenveria.android.intent.OnPlayEndBroadcast";
    public static final String BROADCAST_ONPLAY_START = "com.zenveria.android.intent.OnPlayStartBroadcast";
    public static final String BROADCAST_ONSTREAM_STOP_UPDATES = "com.zenveria.android.intent.OnStreamStopUpdates";
    public static final String BROADCAST_PRELOAD_STARTED = "com.zenveria.android.intent.PreloadStartedBroadcast";
    public static final String BROADCAST_PRELOAD_STOPPED = "com.zenveria.android.intent.PreloadStoppedBroadcast";
    public static final String BROADCAST_SHOWEP_REMOVED = "com.zenveria.android.intent.ShowEpRemovedBroadcast";
    public static final String BROADCAST_SHOW_INFORMATION_FOR_EPISODE = "com.zenveria.android.intent.ShowInformationForEpisodeBroadcast";
    public static final String DEBUG_CONTENT_SOURCE = "d3bug";
    public static final String EXIT = "EXIT";
    public static final String INTENT_BUNDLE_CHANNEL_AUTHENTICATED = "channelAuthenticated";
    public static final String FILE_PATH_BASE = "/mediaflyav/";
    public static final String FILE_PATH_CACHE = FILE_PATH_BASE + "cache/";
    public static final String FILE_PATH_CACHE_IMAGES = FILE_PATH_CACHE + "images/";
    /**
     * MEGABYTE is a compile-time constant, so this forward reference is inlined and the value is
     * 10 × 1,048,576 = 10,485,760 bytes.
     */
    public static final long FREE_SPACE_LIMIT = 10 * Zenveria.MEGABYTE;
    public static final boolean LOG = false;
    public static final boolean TRACE = false;
    public static final boolean DEBUG = false;
    public static final String EXPIRATION_DIALOG_TAG = "expiration_dialog";
    private static final String OPEN_ON_STARTUP_SLUG = "openOnStartupSlug";
    private static final String OPEN_ON_STARTUP_SLUG_TYPE = "openOnStartupSlugType";
    public static final String INTENT_BUNDLE_KEY_TITLE = "title";
    public static final String INTENT_BUNDLE_KEY_TITLE2 = "title2";
    public static final String INTENT_BUNDLE_KEY_URL = "url";
    public static final String INTENT_BUNDLE_KEY_SLUG = "slug";
    public static final String INTENT_BUNDLE_KEY_CONTENTSOURCE = "contentsource";
    public static final String INTENT_BUNDLE_KEY_USER = "user";
    public static final String INTENT_BUNDLE_KEY_EPISODE = "episode";
    public static final String INTENT_BUNDLE_KEY_ACTIVEUSER_NAME = "activeusername";
    public static final String INTENT_BUNDLE_KEY_ACTIVEUSER_DISPLAY_NAME = "activeuserdisplayname";
    public static final String INTENT_BUNDLE_KEY_REFERRER = "referrer";
    public static final String INTENT_BUNDLE_KEY_ERROR = "error";
    public static final String INTENT_BUNDLE_KEY_CHANNEL_VIEW_HINT = "CHANNEL_VIEW_HINT";
    public static final String INTENT_BUNDLE_KEY_LOAD_BOOKMARK = "LOAD_BOOKMARK";
    public static final String INTENT_BUNDLE_KEY_PLAY_FROM_BEGIN = "PLAY_FROM_BEGIN";
    public static final String INTENT_BUNDLE_KEY_PAUSE_AFTER_INIT = "PAUSE_AFTER_INIT";
    public static final String INTENT_BUNDLE_KEY_DATA_EXTRAS = "DATA_EXTRAS";
    public static final String INTENT_BUNDLE_KEY_ASSOCIATE_CODE = "associate_code";
    public static final long MEGABYTE = 1024 * 1024;
    /**
     * These Intent objects are single shared instances, so any extra or flag that a sender adds to
     * one is seen by every later sender of that same object.
     */
    public static final Intent INTENT_SHOW_INFORMATION_FOR_EPISODE = new Intent(BROADCAST_SHOW_INFORMATION_FOR_EPISODE);
    public static final Intent INTENT_SHOWEP_REMOVED = new Intent(BROADCAST_SHOWEP_REMOVED);
    public static final Intent INTENT_ONPLAY_START = new Intent(BROADCAST_ONPLAY_START);
    public static final Intent INTENT_ONSTREAM_STOP_UPDATES = new Intent(BROADCAST_ONSTREAM_STOP_UPDATES);
    public static final Intent INTENT_ONPLAYER_STARTED = new Intent(BROADCAST_ONPLAYER_STARTED);
    public static final Intent INTENT_ONPLAYER_STOPPED = new Intent(BROADCAST_ONPLAYER_STOPPED);
    public static final Intent INTENT_ONPLAYER_ERROR = new Intent(BROADCAST_ONPLAYER_ERROR);
    public static final Intent INTENT_ONPLAY_END = new Intent(BROADCAST_ONPLAY_END);
    public static final Intent INTENT_DELETE_BAD_FILE = new Intent(BROADCAST_DELETE_BAD_FILE);
    public static final Intent INTENT_IMAGE_FETCHED = new Intent(BROADCAST_IMAGE_FETCHED);
    public static final Intent INTENT_EXIT = new Intent(BROADCAST_EXIT);
    /**
     * Sets the fixed core and maximum size of all three thread pools below; on a 4-core device
     * each pool runs at most 4 threads at once.
     */
    static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final Logger L = Logger.getLogger(Zenveria.class);
    /**
     * Resolved once, when the class is initialized, from the external storage root at that moment;
     * later changes to the storage location are not reflected.
     */
    private static final File LEGACY_EXTERNAL_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "/mediaflyav/");
    private static final File ZENVERIA_SYSTEM_DIRECTORY = new File(LEGACY_EXTERNAL_DIRECTORY, "system/");
    public static String EMAIL_SUBJECT;
    public static String FILE_PATH_DOWNLOADS;
    public static String FILE_PATH_PDFS;
    public static long lastTokenRefreshTime = -1;
    /**
     * In-memory copy of the counter that incrementPleaseDownloadShown also writes to preferences.
     */
    public static int numPleaseDownloadShown = 0;
    public static String userAgent = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
    public static boolean isScreenOn = true;
    public static boolean isExternalStorageReady = true;
    public static boolean isPlayerShowing = false;
    public static boolean isPlayerForcedHidden = false;
    public static boolean cleanupDb = false;
    public static boolean isDebugInfoEnabled = false;
    public static String BUILD_DESCRIPTOR;
    /**
     * Assigned in the constructor, before onCreate. setComponent can replace it, and
     * initDependencyInjection injects from whichever component is current when it runs.
     */
    private static ZenveriaComponent component;
    private static Timer helperTimer;
    private static Zenveria instance;
    private static String sharedSecret;
    /**
     * Reused by getBytesAvailable, which calls restat each time so the free-space figure is
     * current rather than the value from construction.
     */
    private static StatFs stat;
    /**
     * Volatile because both content directories are built lazily and may be read from several
     * threads; a reader either sees null and builds its own equal File, or sees the finished one.
     */
    private static volatile File contentCacheDirectory;
    private static volatile File contentExternalDirectory;

    /**
     * device's connectivity manager
     */
    static ConnectivityManager connectivityManager;

    /**
     * device's notification manager
     */
    static NotificationManager notificationManager;

    /**
     * UI thread timer
     */
    static Timer uiTimer;

    /**
     * network timer
     */
    static Timer networkTimer;

    /**
     * thread pool provider
     */
    static ExecutorService threadPoolExecutor;

    /**
     * thread pool provider for sync operations
     */
    static ExecutorService channelsSyncExecutor;

    /**
     * thread pool provider for network operations
     */
    static ExecutorService networkExecutor;

    /**
     * media player manager
     */
    static volatile PlayerManagerService playerManager;

    /**
     * DownloadService object used across all activities
     */
    static volatile DownloadService downloadService;

    /**
     * Whether the landing screen should be shown so the user can choose an account
     */
    static boolean showLandingScreen = false;

    /**
     * Demo app code, read when the landing screen is enabled
     */
    static String demoAppCode;

    /**
     * Both values are static. appId is read from resources in onCreate, and deviceId stays null
     * until getUniqueDeviceId first calls initDeviceId.
     */
    static String appId;
    static String deviceId;
    /**
     * Shared live M-code state. getMCode hands out copies, while accessMCode and the setters below
     * change this object directly.
     */
    private static MCode mCode = new MCode();
    /**
     * Both flags stay true until onCreate overwrites them from boolean resources.
     */
    private static boolean updateBanners = true, updateSplash = true;
    /**
     * Final and created in the constructor, so the receiver object exists before onCreate and any
     * later registration.
     */
    final BroadcastReceiver networkConnectionReceiver;
    /**
     * external storage broadcast receiver
     * sets public static boolean {@link #isExternalStorageReady}
     */
    final BroadcastReceiver externalMediaBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Recomputes readiness from the current storage state instead of the intent action, so
            // any mount or unmount broadcast leaves the flag matching reality.
            isExternalStorageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    };
    /**
     * Default Otto bus. Its default thread enforcer requires posting and registering on the main
     * thread, which is why every access goes through the handler below unless already on that
     * thread.
     */
    private static final Bus eventBus = new Bus();
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class.
     * handleMessage forwards only msg_post_event messages to the bus and ignores every other what
     * value.
     */
    private static final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.msg_post_event) {
                eventBus.post(msg.obj);
            }
        }
    };
    /**
     * Media stores created on demand, one per store type
     */
    private final Map<MediaStoreType, MediaStore> mediaStoreMap = new EnumMap<>(MediaStoreType.class);
    /**
     * Guards the lazy creation of storyboardHandler, so concurrent callers of getStoryboardHandler
     * all receive the same instance.
     */
    private final Object storyboardHandlerLock = new Object();
    /**
     * notifies the download service when the cellular limit preference changes
     */
    private CustomThread notifyDownloadServiceThread;
    /**
     * Cached landscape-ordered screen size, computed once by getDisplaySize and kept after
     * orientation changes.
     */
    private volatile Point displaySize;
    private DataModel dataModel;
    private PreferencesStore preferencesStore;
    private boolean isServiceClosed;
    private MmpmCacher mmpmCacher;
    private PdfLoader pdfLoader;
    private StoryboardHandler storyboardHandler;
    /**
     * The screen on and off receivers only flip the static isScreenOn flag; nothing in this class
     * reads it.
     */
    protected BroadcastReceiver onScreenOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isScreenOn = true;
        }
    };
    protected BroadcastReceiver onScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isScreenOn = false;
        }
    };

    /**
     * Last known headset state. It starts false, so an initial unplugged broadcast changes
     * nothing, and only a plugged-to-unplugged transition can trigger a pause.
     */
    private boolean headsetPlugged;
    protected BroadcastReceiver onHeadSetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // For headset plug broadcasts the platform sends "state" as 0 for unplugged and 1 for
            // plugged, so any non-zero value counts as plugged.
            int state = extras.getInt("state");
            boolean newState = (state != 0);

            try {
                // Pauses only when the headset is removed while an audio episode is playing, and
                // never starts the player service. Video keeps playing, and the caught exception
                // keeps a bad episode lookup from escaping the receiver.
                if (headsetPlugged && !newState && isPlayerManagerInitialized()) {
                    if (playerManager.getLastPlayedEpisode().isAudio()
                            && playerManager.isPlayerPlaying()) {
                        playerManager.pause();
                    }
                }
                headsetPlugged = newState;
            } catch (Exception e) {
                L.e(e);
            }
        }
    };
    /**
     * These injected managers are null until initDependencyInjection runs in onCreate. The exit
     * receiver later sets networkManager and channelsManager back to null, which several methods
     * check before use.
     */
    @Inject
    transient ChannelsManager channelsManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient DrawableManager drawableManager;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient WorkspaceProvider workspaceProvider;
    /**
     * exit broadcast receiver; releases managers, the streaming server and memory
     */
    protected BroadcastReceiver onExit = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Clearing networkManager is the signal used by initDependenciesIfDestroyedOnClose to
            // inject again, and it also makes onStatusEvent return early.
            networkManager = null;
            if (drawableManager != null) {
                drawableManager.setCurrentlyVisible(null);
            }

            // Locks on the class object so shutdown and the null assignment happen together for
            // code that also holds the class lock.
            synchronized (Zenveria.class) {
                if (channelsManager != null) {
                    channelsManager.shutdown();
                    channelsManager = null;
                }
            }

            if (streamingServer != null) {
                streamingServer.shutdown();
                streamingServer = null;
            }

            // Runs the default memory-trim level, 16: it posts ClearMemoryEvent, clears drawables
            // and purges timers, but 16 is below TRIM_MEMORY_UI_HIDDEN (20), so channel and
            // data-model caches are kept.
            Zenveria.this.clearMemory();
        }
    };
    /**
     * Created in onCreate and used by initApplication, onApplicationClose and close. Each of them
     * checks for null, so calls made before onCreate do nothing.
     */
    private ApplicationInitializer initializer;
    private CollectionsUpdater collectionsUpdater;
    StreamingHttpServer streamingServer;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, and an
     * anonymous listener with no other reference could be garbage-collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            // A cellular limit change must reach the download service, but getDownloadService()
            // waits without limit and may not run on the main thread, so the call is moved to a
            // worker thread.
            if ("cellular_limit".equals(key)) {
                // Interrupts the previous worker so that, after rapid changes, only the newest
                // thread goes on to forward the preference.
                if (notifyDownloadServiceThread != null) {
                    notifyDownloadServiceThread.interrupt();
                }

                notifyDownloadServiceThread = new CustomThread("notifyDownloadServiceThread") {

                    @Override
                    protected void perform() throws InterruptedException {

                        DownloadService downloadService = getDownloadService();
                        // A thread that was superseded while waiting for the service stops here
                        // instead of forwarding an outdated change.
                        checkInterrupted();

                        downloadService.onSharedPreferenceChanged(preferences, key);
                    }
                };
                notifyDownloadServiceThread.start();
            } else if ("PREFERENCES_KEY_PROMPT_FOR_MCODE".equals(key) && !mCode.shouldCustomizeMCodeOnStart()) {
                mCode.setCustomizeMCodeOnStart(preferencesStore.getBoolean("PREFERENCES_KEY_PROMPT_FOR_MCODE"));
            }
        }
    };

    /**
     * Runs before onCreate and before any Context method can be used, so it does only context-free
     * work: building the component, publishing instance and sampling external storage.
     */
    public Zenveria() {
        super();
        setComponent(buildComponent());
        instance = this;
        // Depends on the external storage path at construction; getBytesAvailable later re-stats
        // the same path.
        stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        networkConnectionReceiver = new NetworkConnectionReceiver();
    }

    public static Zenveria getInstance() {
        return instance;
    }

    public static boolean updateBanners() {
        return updateBanners;
    }

    public static boolean updateSplash() {
        return updateSplash;
    }

    public static String getSharedSecret() {
        return sharedSecret;
    }

    public static String getAppId() {
        return appId;
    }

    @Override
    public MCode getMCode() {
        // Returns a copy, so changes made by callers do not affect the shared mCode; use setMCode
        // or accessMCode to change it.
        return new MCode(mCode);
    }

    @Override
    public void setMCode(MCode mCode) {
        Zenveria.mCode = mCode;
    }

    /**
     * Gives callers holding a {@link ControllerFactory.ZenveriaFriend} access to {@link #mCode}.
     */
    @Override
    public MCode accessMCode(ControllerFactory.ZenveriaFriend friend) {
        // The friend token is the only check: any non-null ZenveriaFriend gets the live object,
        // and a null token throws with a localized message.
        if (friend == null) {
            throw new RuntimeException(getString(R.string.illegal_access_mcode));
        }
        return mCode;
    }

    /**
     * @return the playerManager
     */
    public static PlayerManagerService getPlayerManager() {
        // Same as getPlayerManager(true): starts PlayerManagerService if needed and waits until it
        // registers itself.
        return getPlayerManager(true);
    }

    public static void setPlayerManager(PlayerManagerService playerManager) {
        Zenveria.playerManager = playerManager;
    }

    /**
     * @return the playerManager
     */
    public static PlayerManagerService getPlayerManager(boolean waitOnNull) {
        // start playerManager service
        if (playerManager == null && waitOnNull) {
            // Starts the service and then polls every 250 ms. The loop ends only once
            // setPlayerManager has stored a non-null value; there is no timeout.
            instance.startService(new Intent(instance, PlayerManagerService.class));
            while (playerManager == null) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException ex) {
                }
            }
        }

        return playerManager;
    }

    /**
     * @return whether the PlayerManager is initialized
     */
    @Deprecated
    public static boolean isPlayerManagerInitialized() {
        return playerManager != null;
    }

    @Deprecated
    public static DownloadService getDownloadService() {
        // Passing -1 means wait without limit, and because -1 is not positive it also enforces the
        // off-main-thread rule.
        return getDownloadService(-1);
    }

    public static void setDownloadService(DownloadService downloadService) {
        Zenveria.downloadService = downloadService;
    }

    public static DownloadService getDownloadServiceInstance() {
        return downloadService;
    }

    /*
     * @param wait if the downloadService is null the service is started and polled until it is
     * available; a negative value waits without limit, otherwise null may be returned on timeout
     */

    public static DownloadService getDownloadService(int wait) {
        // Waits of zero or below are refused on the main thread; a positive wait skips this check,
        // so a bounded wait may be used from UI code.
        if (wait <= 0) {
            Utils.preventRunningOnMainThread();
        }

        if (downloadService == null) {
            instance.startService(new Intent(instance, DownloadService.class));
            // A negative wait leaves lastSearch at 0, which disables the timeout check below, so
            // the loop polls until the service registers.
            long lastSearch = wait >= 0 ? System.nanoTime() : 0L;
            // Turns the wait from milliseconds into microseconds for the comparison below. For
            // example, wait = 5 gives 5,000 µs, which is 5,000,000 ns, so the loop gives up after
            // about 5 ms and returns null if the service is still missing.
            wait *= 1000;
            while (downloadService == null) {
                try {
                    if (lastSearch > 0 && (System.nanoTime() - lastSearch) > TimeUnit.MICROSECONDS.toNanos(wait)) {
                        break;
                    }
                    Thread.sleep(250L);
                } catch (InterruptedException ex) {
                }
            }
        }

        return downloadService;
    }

    /**
     * @return count Active Downloads
     */
    public static int countActiveDownloads() {
        // Returns 0 when the service is not running and does not start it, unlike
        // getDownloadService.
        if (downloadService == null) {
            return 0;
        }

        return DownloadService.getDownloadsCount();
    }

    public static long getBytesAvailable() {
        stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Free space in bytes is block size times available blocks; for example 4,096-byte blocks
        // × 250,000 free blocks = 1,024,000,000 bytes.
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

    /**
     * @return whether we are not connected to any network
     */
    @Override
    public boolean isOffline() {
        // With no active network, getActiveNetworkInfo returns null and the device counts as
        // offline; otherwise the result follows isConnected.
        boolean isOffline = true;
        final NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();

        if (info != null) {
            isOffline = !info.isConnected();
        }

        return isOffline;
    }

    /**
     * @return thread pool executor
     */
    public static ExecutorService getThreadPoolExecutor() {
        // Created lazily on first use. Core and maximum size are both NUMBER_OF_CORES and the
        // LinkedBlockingQueue has no bound, so extra tasks queue instead of adding threads.
        if (threadPoolExecutor == null) {
            // unbounded work queue (capacity Integer.MAX_VALUE)
            int poolSize = NUMBER_OF_CORES;
            // With an unbounded queue, tasks are rejected only after shutdown, and
            // DiscardOldestPolicy then drops them silently instead of throwing.
            threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    Utils.newThreadFactory("[Mediafly.pool-{0}]"), new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        return threadPoolExecutor;
    }

    public static void executeAsync(Runnable runnable) {
        getThreadPoolExecutor().execute(runnable);
    }

    public static Executor getChannelsSyncExecutor() {
        // The PriorityBlockingQueue orders waiting tasks by their natural ordering, so everything
        // queued here must be Comparable; executeSyncChannel wraps each runnable in a
        // PrioritizedRunnable for this.
        if (channelsSyncExecutor == null) {
            int poolSize = NUMBER_OF_CORES;
            // Priority applies only to queued tasks: while fewer than NUMBER_OF_CORES threads
            // exist, each new task starts at once regardless of its itemId.
            channelsSyncExecutor = new ThreadPoolExecutor(poolSize, poolSize, 0L,
                    TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(),
                    Utils.newThreadFactory("[Mediafly.pool-{0}]"), new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        return channelsSyncExecutor;
    }

    public static void executeSyncChannel(Runnable runnable, long itemId) {
        // itemId is passed to PrioritizedRunnable, which decides each task's place in the sync
        // queue.
        getChannelsSyncExecutor().execute(new PrioritizedRunnable(runnable, itemId));
    }

    public static ExecutorService getNetworkExecutor() {
        if (networkExecutor == null) {
            int poolSize = NUMBER_OF_CORES;
            // Same fixed size and unbounded queue as the general pool, but uses DiscardPolicy;
            // after shutdown, submissions are dropped silently.
            networkExecutor = new ThreadPoolExecutor(poolSize, poolSize, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                    Utils.newThreadFactory("[Zenveria.network-{0}]"), new ThreadPoolExecutor.DiscardPolicy());
        }

        return networkExecutor;
    }

    /**
     * @return helper timer
     */
    public synchronized static Timer getHelperTimerCreated() {
        if (helperTimer == null) {
            // A daemon timer, so pending helper tasks do not keep the process alive.
            // getHelperTimer returns null until this method or setHelperTimer has run.
            helperTimer = new Timer("[Zenveria.helperTimer]", true); // Daemonized timer
        }
        return helperTimer;
    }

    public synchronized static Timer getHelperTimer() {
        return helperTimer;
    }

    /**
     * replaces the helper timer
     */
    public synchronized static void setHelperTimer(Timer timer) {
        helperTimer = timer;
    }

    public static void schedule(TimerTask timerTask, long delay) {
        // Always schedules on the created helper timer; schedule throws if that timer has already
        // been cancelled.
        getHelperTimerCreated().schedule(timerTask, delay);
    }

    public static File getLegacyExternalDirectory() {
        return LEGACY_EXTERNAL_DIRECTORY;
    }

    public static File getSystemDirectory() {
        return ZENVERIA_SYSTEM_DIRECTORY;
    }

    public static String getUniqueDeviceId() {
        // The first call runs the preference, database and UUID lookup in initDeviceId; later
        // calls return the cached static value.
        if (deviceId == null) {
            instance.initDeviceId();
        }

        return deviceId;
    }

    /**
     * @return network timer
     */
    public static Timer getNetworkTimer() {
        if (networkTimer == null) {
            // Unlike the helper timer, the network and UI timers are created as non-daemon
            // threads.
            networkTimer = new Timer("[Zenveria.networkTimer]");
        }
        return networkTimer;
    }

    /**
     * @return UI thread timer
     */
    public static Timer getUiTimer() {
        if (uiTimer == null) {
            uiTimer = new Timer("[Zenveria.uiTimer]");
        }
        return uiTimer;
    }

    /**
     * @return Notification Manager
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * @return Connectivity Manager
     */
    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    @Override
    public void clearImageCache() {
        // Fails if injection has not yet set drawableManager; it is only usable after onCreate.
        drawableManager.clearImageCache();
    }

    @Override
    public StoryboardHandler getStoryboardHandler() {
        // Lazy creation inside the lock, so all callers share one StoryboardHandler.
        synchronized (storyboardHandlerLock) {
            if (storyboardHandler == null) {
                storyboardHandler = new StoryboardHandler();
            }
            return storyboardHandler;
        }
    }

    @Override
    public StoryboardHandler getStoryboardHandlerResized() {
        StoryboardHandler s = getStoryboardHandler();
        // resizeCache runs on every call, even when the shared handler already exists.
        s.resizeCache();

        return s;
    }

    @Override
    public PdfLoader getPdfLoader(MediaEntry item) throws IOException {
        if (pdfLoader == null) {
            pdfLoader = new PdfLoader();
        }
        // A single loader is reused and reopened with the new item on every call, so an earlier
        // caller's loader now points at the latest item.
        pdfLoader.open(item);
        return pdfLoader;
    }

    @Override
    public void resetStreamingServer() {
        synchronized (Zenveria.this) {
            // Drops the reference without shutting the server down; the next getStreamingServer
            // call builds a new one.
            streamingServer = null;
        }
    }

    @Override
    public StreamingHttpServer getStreamingServer() {
        // Checks outside the lock for a fast path, then again inside the lock so two threads
        // cannot both create a server.
        if (streamingServer == null) {

            synchronized (Zenveria.this) {
                // Double Checked Locking
                if (streamingServer == null) {
                    streamingServer = new StreamingHttpServer();
                }
            }
        }

        return streamingServer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come first because later steps and the receivers rely on the injected
        // managers and an initialized networkManager.
        initDependencyInjection();

        // Created before the preference listener is registered, because the listener reads
        // preferencesStore when the prompt preference changes.
        preferencesStore = new PreferencesStore(this);

        // init ThreeTen Android backport
        AndroidThreeTen.init(this);

        final Resources res = getResources();

        //register listener on the default shared preferences
        registerDefaultSharedPrefsListener();

        //get app ID and shared secret
        appId = res.getString(R.string.zenveria_app_id);
        sharedSecret = res.getString(R.string.zenveria_shared_secret);

        //get default value of the mcode
        String mcodeString = res.getString(R.string.mcode);
        // An empty M-code resource is treated as no M-code, which makes BUILD_DESCRIPTOR fall back
        // to the app name.
        if (TextUtils.isEmpty(mcodeString)) {
            mcodeString = null;
        }
        mCode.setMCode(mcodeString);
        mCode.setCustomizeMCodeOnStart(res.getBoolean(R.bool.customize_mcode_on_start));

        //build descriptor is used for the downloads storage directory
        BUILD_DESCRIPTOR = (mcodeString != null ? mcodeString : "Zenveria") + "mobile";

        // BUILD_DESCRIPTOR is the M-code or "Zenveria" followed by "mobile". For example, M-code
        // "abc" gives "abcmobile", so downloads go under downloads/abcmobile/ and PDFs under
        // downloads/pdfs/abcmobile/.
        FILE_PATH_DOWNLOADS = "/mediaflyav/downloads/" + BUILD_DESCRIPTOR + '/';
        FILE_PATH_PDFS = "/mediaflyav/downloads/pdfs/" + BUILD_DESCRIPTOR + '/';

        EMAIL_SUBJECT = res.getString(R.string.app_name);

        updateBanners = res.getBoolean(R.bool.update_banners);
        updateSplash = res.getBoolean(R.bool.update_splash);

        showLandingScreen = res.getBoolean(R.bool.show_landing_screen);

        if (showLandingScreen) {
            demoAppCode = res.getString(R.string.demo_app);
        }

        // Turns on WebView remote debugging only when the installed app is marked debuggable.
        enableWebViewDebugging();

        initializer = new ApplicationInitializer(preferencesStore);
        // initApplication runs on the main thread. Log setup then runs in the background, and app
        // receivers are registered on the main thread only after initLog has finished.
        initializer.initApplication();
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                initializer.initLog();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                initializer.registerAppReceivers();
            }
        }.execute();
    }

    @Override
    public void initDependenciesIfDestroyedOnClose() {
        // A null networkManager means the exit receiver cleared the managers, so injection and
        // network initialization are run again.
        if (networkManager == null) {
            initDependencyInjection();
        }
    }

    private void initDependencyInjection() {
        component.inject(this);

        try {
            // A failed network initialization is logged and startup continues, so later network
            // calls have to cope with an uninitialized manager.
            networkManager.init();
        } catch (IOException e) {
            L.e(e);
        }
    }

    public static void setComponent(ZenveriaComponent component) {
        Zenveria.component = component;
    }

    private static void enableWebViewDebugging() {
        // FLAG_DEBUGGABLE is read from the manifest flags of the installed application.
        WebView.setWebContentsDebuggingEnabled((instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private static ZenveriaComponent buildComponent() {
        // Every module is a fresh instance, so each call yields an independent component graph;
        // the constructor calls this once.
        return DaggerZenveriaComponent.builder()
                .zenveriaModule(new ZenveriaModule())
                .collectionsModule(new CollectionsModule())
                .uploadModule(new UploadModule())
                .utilsModule(new UtilsModule())
                .zenveriaAPIModule(new ZenveriaAPIModule())
                .build();
    }

    public static ZenveriaComponent getComponent() {
        return Zenveria.component;
    }

    @Override
    public CustomThread getNotifyDownloadServiceThread() {
        return notifyDownloadServiceThread;
    }

    /**
     * Register default SharedPreferencesManager listener that will call appropriate methods when settings are changed
     */
    private void registerDefaultSharedPrefsListener() {
        // Registers on the default preferences file only; changes written to other preference
        // files never reach this listener.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    /**
     * Check to see whether the landing screen should be shown for the user to select an account
     */
    public static boolean shouldShowLandingScreen() {
        return showLandingScreen;
    }

    /**
     * Whether debug info should be shown
     */
    @Override
    public void setShowDebugInfo(final boolean show) {
        isDebugInfoEnabled = show;
        // Updates both the static flag used at runtime and the persisted value, so the setting
        // survives a restart.
        preferencesStore.putBoolean("debuginfo", show);
    }

    @Override
    public void setShouldDBCleanupOnNextLaunch(boolean shouldCleanup) {
        cleanupDb = shouldCleanup;
        preferencesStore.putBoolean("triggerdbcleanup", shouldCleanup);
    }

    @Override
    public void incrementPleaseDownloadShown() {
        // Increments first and then stores, so the persisted number equals the new count; going
        // from 0 stores 1.
        preferencesStore.putInt("numPleaseDownloadShown", ++numPleaseDownloadShown);
    }

    @Override
    public void saveCustomizationMCodeToPrefs(String customizationMCode) {
        mCode.setCustomizationMCode(customizationMCode);
        // A null customization code removes the key instead of storing null, so a later read sees
        // it as absent.
        if (customizationMCode == null) {
            preferencesStore.remove("PREFERENCES_KEY_CUSTOMIZATION_MCODE");
        } else {
            preferencesStore.putString("PREFERENCES_KEY_CUSTOMIZATION_MCODE", customizationMCode);
        }
    }

    @Override
    public void saveCustomizationMCodeToPrefs() {
        //use mcode in memory
        String customizationMCode = mCode.getCustomizationMCode();
        if (customizationMCode == null) {
            preferencesStore.remove("PREFERENCES_KEY_CUSTOMIZATION_MCODE");
        } else {
            preferencesStore.putString("PREFERENCES_KEY_CUSTOMIZATION_MCODE", customizationMCode);
        }
    }

    @Override
    public void saveDefaultMCodeToPrefs(String defaultMCode) {
        mCode.setDefaultMCode(defaultMCode);
        // Unlike the customization code, the default code is always stored with putString, even
        // when it is null.
        preferencesStore.putString("defaultmcode", defaultMCode);
    }

    @Override
    public void saveDefaultMCodeToPrefs() {
        String defaultMCode = mCode.getDefaultMCode();
        preferencesStore.putString("defaultmcode", defaultMCode);
    }

    @Override
    public void saveDefaultContentSourceSlugToPrefs(String slug) {
        contentSourceManager.setDefaultContentSourceSlug(slug);
        preferencesStore.putString("defaultcontentsourceslug", slug);
    }

    @Override
    public void clearMemory() {
        // Level 16 falls between TRIM_MEMORY_RUNNING_CRITICAL (15) and TRIM_MEMORY_UI_HIDDEN (20),
        // so timers are purged and channel and data-model caches are kept.
        clearMemory(16);
    }

    @Override
    public void clearMemory(final int level) {
        // The clear event and the drawable cache clear happen at every level; the deeper steps
        // below depend on how severe the level is.
        postEvent(new ClearMemoryEvent());
        if (drawableManager != null) {
            drawableManager.clearCache(level);
        }

        // Timer.purge removes cancelled tasks from the timer queues; it does not cancel live
        // tasks.
        if (level > TRIM_MEMORY_RUNNING_CRITICAL) {
            if (uiTimer != null) uiTimer.purge();
            if (networkTimer != null) networkTimer.purge();
        }

        // Only levels above UI_HIDDEN, such as the background and complete levels, release channel
        // manager memory and the data-model cache.
        if (level > TRIM_MEMORY_UI_HIDDEN) {
            final ChannelsManager channelsManager = this.channelsManager;
            if (channelsManager != null) {
                channelsManager.releaseMemory();
            }

            if (dataModel != null) {
                dataModel.clearCache();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearMemory();
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        clearMemory(level);
    }

    @Override
    @Subscribe
    public void onStatusEvent(final StatusEvent event) {
        // After an exit has cleared networkManager, status events are ignored, including the
        // offline timestamp update.
        if (networkManager == null) {
            return;
        }

        updateWentOfflineTimestamp();

        // Queued post-online actions are started only on an online event; offline events just
        // update the timestamp.
        if (event.isOnline()) {
            networkManager.startPostActionsWhenOnlineThread();
        }
    }

    @Override
    public void updateWentOfflineTimestamp() {
        // Records when the current offline period began: going online resets the value to 0, and
        // while offline only the first call writes the time, so later calls keep the original
        // start.
        if (!isOffline()) {
            preferencesStore.putLong("preferencesKeyWentOfflineTimestamp", 0);
        } else if (preferencesStore.getLong("preferencesKeyWentOfflineTimestamp") == 0) {
            preferencesStore.putLong("preferencesKeyWentOfflineTimestamp", System.currentTimeMillis());
        }
    }

    @Override
    public boolean deleteDatabase(String name) {
        return super.deleteDatabase(name);
    }

    @Override
    public File getExternalCacheDir() {
        return super.getExternalCacheDir();
    }

    @Override
    public long getWentOfflineTimestamp() {
        return preferencesStore.getLong("preferencesKeyWentOfflineTimestamp");
    }

    @Override
    public boolean isAddContentSourceMethodAtRoot() {
        return preferencesStore.getBoolean("PREFERENCES_KEY_ADD_MCODE_AT_ROOT");
    }

    @Override
    public void setDefaultContentSourceSettings(DeviceSettings settings) {
        preferencesStore.putBoolean("PREFERENCES_KEY_PROMPT_FOR_MCODE", settings.isPromptForCustomSource());
        preferencesStore.putBoolean("PREFERENCES_KEY_ADD_MCODE_AT_ROOT", settings.isAddContentSourceMethodAtRoot());
    }

    @Override
    public Point getDisplaySize() {
        // Computed once and cached; a race only makes two threads compute the same value.
        if (displaySize == null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int w = metrics.widthPixels;
            int h = metrics.heightPixels;
            // Stores the longer side first whatever the current orientation. For example, a
            // portrait 1080×1920 screen is saved as Point(1920, 1080).
            if (w > h) {
                displaySize = new Point(w, h);
            } else {
                displaySize = new Point(h, w);
            }
        }

        return displaySize;
    }

    @Override
    public File getContentExternalDirectory() {
        if (contentExternalDirectory == null) {
            final File externalFilesDir = getExternalFilesDir(null);
            // Returns null without caching when external storage is unavailable, so the next call
            // tries again.
            if (externalFilesDir == null) {
                return null;
            }

            contentExternalDirectory = new File(externalFilesDir, "content");
        }

        return contentExternalDirectory;
    }

    @Override
    public File getContentInternalDirectory() {
        return getFilesDir();
    }

    @Override
    public File getContentCacheDirectory() {
        // Builds a "content-cache" subfolder under the app cache directory. A null cache directory
        // is not cached, so a later call can still succeed.
        if (contentCacheDirectory == null) {
            final File cacheDir = getCacheDir();
            if (cacheDir == null) {
                return null;
            }

            contentCacheDirectory = new File(cacheDir, "content-cache");
        }

        return contentCacheDirectory;
    }

    @Override
    public MediaStore getMediaStore(final MediaStoreType storeType) {
        // All access to the EnumMap goes through its own lock, so each handled store type gets
        // exactly one MediaStore instance for the life of the application.
        synchronized (mediaStoreMap) {
            MediaStore mediaStore = mediaStoreMap.get(storeType);
            if (mediaStore == null) {
                switch (storeType) {
                    case LEGACY_STORE:
                        mediaStore = new LegacyMediaStore();
                        break;
                    case PLAIN_STORE:
                        mediaStore = new FileMediaStore();
                        break;
                    case SECURE_STORE:
                        mediaStore = new ReliableExternalMediaStore();
                        break;
                }
                mediaStoreMap.put(storeType, mediaStore);
            }
            return mediaStore;
        }
    }

    @Override
    public MediaStore getKeysMediaStore() {
        // Builds a new internal store on every call instead of caching it like getMediaStore does.
        return new ReliableInternalMediaStore();
    }

    @Override
    public void postEvent(final IEvent event) {
        // Posts directly when already on the main thread; otherwise it wraps the event in a
        // msg_post_event message so the handler posts it on the main looper.
        if (isRunningOnMainThread()) {
            eventBus.post(event);
        } else {
            Message.obtain(handler, R.id.msg_post_event, event).sendToTarget();
        }
    }

    @Subscribe
    @Override
    public void onContextAuthEvent(final ContextAuthEvent event) {
        final ContextId contextId = event.getContextId();

        switch (event.getAction()) {
            case ENTER:
            case AUTHENTICATED:
                // The authorization check may block, so it runs in the general pool. Delta sync,
                // downloader update and media refresh happen only if the context is authorized.
                executeAsync(() -> {

                    final boolean isAuthorized = contentSourceManager.isContextAuthorized(contextId, true);

                    if (isAuthorized) {
                        if (channelsManager != null) {
                            channelsManager.fireDeltaSync(contextId, null);
                        }

                        updateDownloader();
                        new MediaUtils().refreshEpisodeMedia();
                    }
                });
                break;
            case EXIT:
                // On exit, playback, sync and the channels manager are stopped, but
                // channelsManager is not set to null here, unlike in the exit broadcast.
                if (playerManager != null) {
                    playerManager.stop();
                }
                if (channelsManager != null) {
                    channelsManager.stopSync(contextId);
                    channelsManager.shutdown();
                }

                //stop the download from service point of view
                DownloadService.cleanDownloaderItems();

                break;
        }
    }

    @Override
    public void updateDownloader() {
        // getDownloadService() waits without limit and refuses the main thread, so the wait and
        // updateDownloads run in the thread pool.
        executeAsync(() -> getDownloadService().updateDownloads());
    }

    @Override
    public void registerEventListener(final Object object) {
        // Registration is queued on the handler's looper, so it finishes asynchronously; an event
        // posted straight after this call from the main thread can be delivered before the object
        // is registered.
        handler.post(new Runnable() {

            @Override
            public void run() {
                eventBus.register(object);
            }
        });
    }

    @Override
    public void unregisterEventListener(final Object object) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Otto throws when unregistering an object that is not registered; that is logged
                // as a warning so repeated unregister calls are harmless.
                try {
                    eventBus.unregister(object);
                } catch (Exception e) {
                    L.w("Unregistered object", e);
                }
            }
        });
    }

    @Override
    public void cleanupPreferences() {
        // Sets the wiped flag that updateChannelsIfWasWiped later consumes, and drops the summary
        // counts so isSummaryEmpty reports true and updateSummary fetches fresh counts.
        preferencesStore.putBoolean("preferencesKeyDataWiped", true);
        preferencesStore.remove("channelCount");
        preferencesStore.remove("fileCount");

        resetAutodownload();
    }

    @Override
    public boolean showOfflineExpiredIfNecessary(User user, FragmentManager fragmentManager) {
        // Returns false while online without touching any dialog that is already shown.
        if (!isOffline()) {
            return false;
        }

        final long offlineTimestamp = getWentOfflineTimestamp();
        OfflineExpirationDialog.ExpirationType expiredType = null;

        // Without a user, or with no recorded offline start (timestamp 0), no expiration type
        // applies and no dialog is shown.
        if (user != null && offlineTimestamp != 0) {
            final long offlineTime = System.currentTimeMillis() - offlineTimestamp;
            final int offlineDays = (int) (offlineTime / DateUtils.DAY_IN_MILLIS);
            final int offlineMinutes = (int) (offlineTime / DateUtils.MINUTE_IN_MILLIS);

            // The wipe threshold is checked before the user's minute limit, so a long offline
            // period gives WIPE_EXPIRED even when minutes remain.
            if (offlineDays > User.getOfflineExpirationWipeDays()) {
                expiredType = OfflineExpirationDialog.ExpirationType.WIPE_EXPIRED;
            } else if (user.hasOfflineExpirationMinutes()) {
                if (offlineMinutes > user.getOfflineExpirationMinutes()) {
                    expiredType = OfflineExpirationDialog.ExpirationType.EXPIRED;
                } else if (((user.getOfflineExpirationMinutes() - offlineMinutes) / 1440) == 1) {
                    expiredType = OfflineExpirationDialog.ExpirationType.DAY_BEFORE_EXPIRATION;
                } else if (((user.getOfflineExpirationMinutes() - offlineMinutes) / 1440) == 0) {
                    expiredType = OfflineExpirationDialog.ExpirationType.LAST_DAY_EXPIRATION;
                }
            }
        }

        boolean showOfflineExpiredDialogIsNecessary = expiredType != null;
        if (showOfflineExpiredDialogIsNecessary) {
            // Checks the fragment tag so repeated calls do not stack dialogs; true is still
            // returned when the dialog is already on screen.
            final Fragment dialog = fragmentManager.findFragmentByTag(EXPIRATION_DIALOG_TAG);
            if (dialog == null) {
                final OfflineExpirationDialog offlineExpirationDialog = OfflineExpirationDialog.newInstance(expiredType);
                offlineExpirationDialog.setCancelable(false);
                offlineExpirationDialog.show(fragmentManager, EXPIRATION_DIALOG_TAG);
            }
        }

        return showOfflineExpiredDialogIsNecessary;
    }

    @Override
    public void updateChannelsIfWasWiped(final ContextId contextId) {
        // One-shot: the enter event makes onContextAuthEvent run a delta sync, and the flag is
        // then cleared so later calls do nothing until cleanupPreferences sets it again.
        if (preferencesStore.getBoolean("preferencesKeyDataWiped")) {
            postEvent(ContextAuthEvent.enter(contextId));
            preferencesStore.putBoolean("preferencesKeyDataWiped", false);
        }
    }

    @Override
    public void restart() {
        if (playerManager != null) {
            playerManager.stop();
        }

        resetAutodownload();

        // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task and removes the
        // existing activity stack.
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    @Override
    public void resetAutodownload() {
        if (channelsManager != null) {
            channelsManager.shutdown();
        }
        // Requesting downloads are stopped only when the service is already running; the static
        // downloader items are cleaned either way.
        if (downloadService != null) {
            downloadService.stopAllDownloads(MediaEntry.DownloadStatus.REQUESTING);
        }

        DownloadService.cleanDownloaderItems();
    }

    @Override
    public void onAccountChanged(final Activity activity) {
        resetAutodownload();

        // The target intent is built on the calling thread. Starting it and finishing the old
        // activity happen on the UI thread, and both are skipped if that activity is already
        // finishing.
        final Intent intent = createAccountIntent(contentSourceManager.getDefaultContentSource(), activity);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    private Intent createAccountIntent(final ContentSource contentSource, final Activity activity) {
        Intent intent;
        // Sources that need binding go to the URL binding viewer when they support the "Url"
        // method, otherwise to the bindings screen at "__root__". Sources without binding go to
        // account selection with singleStartAllowed set.
        if (contentSource.isRequireBinding()) {
            if (contentSource.supportBindingMethod("Url")) {
                intent = BaseInteractiveViewerActivity.getUrlBindingActivity(activity, contentSource);
            } else {
                intent = ContentSourcesBindingsActivity.createIntent(activity, contentSource.slug, "__root__");
            }
        } else {
            intent = ChooseAccountActivity.createIntent(activity, contentSource.slug);
            intent.putExtra("singleStartAllowed", true);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void initApplication() {
        if (initializer != null) {
            initializer.initApplication();
        }
    }

    @Override
    public void onApplicationClose() {
        if (initializer != null) {
            initializer.close();
        }
    }

    @Override
    public void close() {
        // Downloader items are cleaned only if the download service has been created; the
        // initializer is closed in either case.
        if (downloadService != null) {
            DownloadService.cleanDownloaderItems();
        }

        if (initializer != null) {
            initializer.close();
        }
    }

    @Override
    public void updateUpdateDialogShownTimestamp() {
        preferencesStore.putLong("preferencesKeyUpdateDialogShown", System.currentTimeMillis());
    }

    @Override
    public boolean hasUpdateDialogShownDelayExpired() {
        // The delay counts as expired once more than 172,800,000 ms have passed since the stored
        // time, which is 2 × 24 × 60 × 60 × 1000, or two days.
        long timeStamp = preferencesStore.getLong("preferencesKeyUpdateDialogShown");
        long currentTimeMillis = System.currentTimeMillis();
        long diffInMillis = currentTimeMillis - timeStamp;
        // two days
        return diffInMillis > 172800000L;
    }

    @Override
    public void removeDefaultPreferences() {
        preferencesStore.remove("defaultmcode");
        preferencesStore.remove("defaultcontentsourceslug");
    }

    @Override
    public void closeApplication(Context context) {
        close();

        final Intent intentToExit = new Intent(context, ChannelActivity.class);
        intentToExit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // ChannelActivity is started at the top of a cleared task with EXIT set to true in its
        // extras.
        intentToExit.putExtra(EXIT, true);
        context.startActivity(intentToExit);
    }

    @Override
    public MmpmCacher getMmpmCacher() {
        if (mmpmCacher == null) {
            mmpmCacher = new MmpmCacher();
        }
        return mmpmCacher;
    }

    @Override
    public void resetMmpmCacher() {
        // Clears the cacher and drops it, so the next getMmpmCacher call builds a new, empty one.
        if (mmpmCacher != null) {
            mmpmCacher.clear();
            mmpmCacher = null;
        }
    }

    @Override
    public DataModel getDataModel() {
        if (dataModel == null) {
            dataModel = new DataModel();
        }

        return dataModel;
    }

    @Override
    public Summary getSummary() {
        return new Summary(
                preferencesStore.getInt("channelCount"),
                preferencesStore.getInt("fileCount"));
    }

    @Override
    public void saveSummary(Summary summary) {
        preferencesStore.putInt("channelCount", summary.getChannelsCount());
        preferencesStore.putInt("fileCount", summary.getFilesCount());
    }

    @Override
    public void updateSummary(boolean force) {
        if (isSummaryEmpty() || force) {
            // Emptiness is checked here and again inside call(), because counts saved by another
            // task between submit and run would make this fetch unnecessary.
            getNetworkExecutor().submit(new FutureTask<Summary>(new Callable<Summary>() {

                @Override
                public Summary call() throws Exception {
                    if (isSummaryEmpty() || force) {
                        return networkManager.getContentSummary();
                    }

                    return null;
                }
            }) {

                @Override
                protected void done() {
                    // done() runs on the executor thread after call() completes. A null result
                    // means nothing was fetched, and failures from getContentSummary arrive as
                    // ExecutionException and are only logged.
                    super.done();
                    try {
                        final Summary summary = get();
                        if (summary == null) {
                            return;
                        }
                        saveSummary(summary);
                    } catch (InterruptedException e) {
                        L.e(e);
                    } catch (ExecutionException e) {
                        L.e(e);
                    }
                }
            });
        }
    }

    private boolean isSummaryEmpty() {
        final Summary summary = getSummary();
        // Empty only when both counts are zero; 0 channels with 3 files is not empty, so no
        // refresh is triggered without force.
        return summary.getChannelsCount() == 0 && summary.getFilesCount() == 0;
    }

    @Override
    public Slug getOpenOnStartSlug() {
        // The slug type is stored as an enum ordinal and read back by index into
        // SlugType.values(), so reordering SlugType changes the meaning of values already saved.
        return new Slug(preferencesStore.getString(OPEN_ON_STARTUP_SLUG), SlugType.values()[preferencesStore.getInt(OPEN_ON_STARTUP_SLUG_TYPE)]);
    }

    @Override
    public void setOpenOnStartSlug(Slug value) {
        preferencesStore.putString(OPEN_ON_STARTUP_SLUG, value.getValue());
        preferencesStore.putInt(OPEN_ON_STARTUP_SLUG_TYPE, value.getType().ordinal());
    }

    @Override
    public void clearOpenOnStartSlug() {
        preferencesStore.remove(OPEN_ON_STARTUP_SLUG);
        preferencesStore.remove(OPEN_ON_STARTUP_SLUG_TYPE);
    }

    @Override
    public boolean isServiceClosed() {
        return isServiceClosed;
    }

    @Override
    public void setIsServiceClosed(boolean isServiceClosed) {
        this.isServiceClosed = isServiceClosed;
    }

    @Override
    public void updateCollections() {
        // Creates the updater and runs a full update only on the first call; it is never reset, so
        // later calls do nothing for the rest of the process.
        if (collectionsUpdater == null) {
            collectionsUpdater = new CollectionsUpdater();
            collectionsUpdater.runFullUpdate();
        }
    }

    @Override
    public FileInputStream openFileInput(String file) throws FileNotFoundException {
        return super.openFileInput(file);
    }

    @Override
    public FileOutputStream openFileOutput(String file, int mode) throws FileNotFoundException {
        return super.openFileOutput(file, mode);
    }

    private void initDeviceId() {
        // A device id still kept in preferences is moved into the database, and the preference
        // entry is then cleared by storing null.
        deviceId = preferencesStore.getString("deviceId");
        if (deviceId != null) {
            databaseManager.updateDeviceId(deviceId);
            preferencesStore.putString("deviceId", null);
        } else {
            // Otherwise the database value is used, and a random UUID is generated and saved only
            // when the database has none, so the id stays stable across launches.
            deviceId = databaseManager.getDeviceId();
            if (deviceId == null) {
                deviceId = generateDeviceID();
                databaseManager.updateDeviceId(deviceId);
            }
        }
    }

    private static final String generateDeviceID() {
        return UUID.randomUUID().toString();
    }

    @Override
    public boolean isRunningOnMainThread() {
        // Compares against the main Looper's thread, the same check postEvent uses to decide
        // whether it can post to the bus directly.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Each preloader kind carries a one-letter code returned by code().
     */
    public enum PreloaderType {
        CHANNEL("c"), SHOW("s");

        private final String code;

        PreloaderType(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }
    }
}
