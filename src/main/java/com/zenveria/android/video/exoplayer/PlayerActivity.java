/*
 * Runs full-screen playback of one episode on the older ExoPlayer API, for either a downloaded
 * copy or a stream. onCreate reads the intent or saved bundle and starts background futures for
 * the Episode and its MediaEntry. onStart calls setupVideoSource, which either maps a downloaded
 * file to a local URI or local streaming session right away, or runs LoadingTask to fetch a
 * network URL. Both paths end in seekAndStart and preparePlayer. Player state callbacks then drive
 * the loading dialog, a 5-second poller that keeps the bookmark current and reports progress, and
 * the end-of-playback commit. onStop releases the player, closes any local session and saves the
 * entry.
 */
package com.zenveria.android.video.exoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.preso.PresentationHelper;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.StreamingHttpServer;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.media.BestMediaMode;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.presentation.CompatiblePresentationHelper;
import com.zenveria.android.presentation.ScreensaverPresentationService;
import com.zenveria.android.provider.ZenveriaFileProvider;
import com.zenveria.android.receiver.MediaButtonIntentReceiver;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.storyboard.StoryboardHandler;
import com.zenveria.android.ui.DoubleTapException;
import com.zenveria.android.ui.DoubleTapHandler;
import com.zenveria.android.ui.activity.NoteZenveriaActivity;
import com.zenveria.android.ui.activity.ResumePlayerDialog;
import com.zenveria.android.ui.adapter.StoryboardFragmentAdapter;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.AnnotationDialog;
import com.zenveria.android.ui.dialog.SingleButtonAlertDialogFragment;
import com.zenveria.android.ui.fragment.AnnotationsFragment;
import com.zenveria.android.ui.fragment.presentation.VideoViewPresentationFragment;
import com.zenveria.android.ui.watermark.WatermarkController;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.UiUtils;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.WeakAsyncTask;
import com.zenveria.android.utils.send.BitmapSender;
import com.zenveria.android.video.VideoControllerListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

/**
 * The activity is itself the listener for surface events, player events, audio capability changes,
 * external-display presentation, alert dialogs and media buttons, so all of these callbacks share
 * the fields below.
 */
public class PlayerActivity extends NoteZenveriaActivity implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback,
        View.OnClickListener, VideoPlayer.Listener, AnnotationDialog.Annotatible, AudioCapabilitiesReceiver.Listener,
        PresentationHelper.Listener, AlertDialogFragment.Listener, VideoControllerListener {

    private static final Logger L = Logger.getLogger(PlayerActivity.class);

    /**
     * Milliseconds. Used as the delay before showing or hiding the storyboard preview and before
     * each network action report.
     */
    private static final long DELAY = 100;
    /**
     * The preview image is drawn 1.5 times the pixel size of a storyboard frame; a 320x180 frame
     * gives a 480x270 image.
     */
    private static final float PREVIEW_SCALE = 1.5F;
    /**
     * Each value is used as both the group id and the item id of its menu entry, and is matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_ANNOTATIONS = 13;
    private static final int MENU_SHARE = 14;
    /**
     * The same key is written by createIntent and onSaveInstanceState, so initializeActivityValues
     * can read either bundle.
     */
    private static final String USE_SURFACE_EXTRA = "use_surface";

    /**
     * Fragment tags. onAlertDialogClick tells the dialogs apart by these tags, so each dialog must
     * be shown with its own tag.
     */
    private static final String DIALOG_VIDEO_LOADING = "video_loading_dialog";
    private static final String DIALOG_VIDEO_REMOVED = "video_removed_dialog";
    private static final String DIALOG_VIDEO_ERROR = "video_error_dialog";
    private static final String DIALOG_SWITCH_PLAYERS = "switch_players_dialog";
    private static final String DIALOG_PLAYER_SWITCHED = "player_switched_dialog";
    private static final String DIALOG_VIDEO_OFFLINE = "video_offline_dialog";

    /**
     * Id for the legacy managed dialog API (showDialog, onCreateDialog, onPrepareDialog) used for
     * the resume prompt.
     */
    protected static final int DIALOG_RESUME_PLAYER_VIDEO = 18;

    /**
     * Minimum gap between two "playing" reports from the poller: 1000 * 30 = 30000 ms.
     */
    private static final long POST_ACTION_PERIOD = 1000 * 30; // 30 seconds

    /**
     * Taken from the app in the constructor. In the code shown it is only used to clear the cache
     * in onStop; the preview pager code builds its own local StoryboardHandler instances.
     */
    private final StoryboardHandler storyboardHandler;
    /**
     * When true, a saved position of at least one second opens the resume dialog instead of
     * seeking there directly.
     */
    private boolean loadBookmark = false;
    private final DeviceSettings deviceSettings;
    /**
     * Filled by a background lookup started in initializeActivityValues, so it stays null until
     * that finishes or when no lookup runs. LoadingTask reads it to remove a user whose binding
     * failed.
     */
    ContentSource contentSourceValue;
    /**
     * Starts as NULL_USER and is replaced by the background lookup. Its current value is passed to
     * the watermark whenever playback becomes ready.
     */
    private User user = User.NULL_USER;

    private VideoController mediaController;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private TextureView textureView;
    private SurfaceView surfaceView;

    private String contentSource;
    private String episodeSlug;
	private String userName;
    private ContainerType containerType;
    private BitmapSender bitmapSender;

    /**
     * Injected fields are filled in the constructor, before onCreate runs.
     */
    @Inject
    transient MediaUtils mediaUtils;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient BaseMediaManager mediaManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient IZenveria app;

    /**
     * Streaming URL. It may come from the intent, and LoadingTask overwrites it with the network
     * URL whenever the episode loads. On auth or IO failure it becomes null, and the URL is posted
     * with every playback action.
     */
    private String url;
    /**
     * Read from the extras and passed on only to the intents for the previous, next and
     * switched-player activities and to saved state.
     */
    private boolean pauseAfterInit;
    /**
     * Chooses between the SurfaceView layout and the TextureView layout. The choice also decides
     * which surface callbacks fire and whether annotations are offered.
     */
    private boolean useSurface;
    /**
     * Current render surface. It is set by whichever surface callback fires, cleared on destroy,
     * and attached by preparePlayer if it exists before the player does.
     */
    private Surface surface;
    /**
     * Passed to the renderer builder for MPD content. It is set for downloaded MPD sessions, and
     * by LoadingTask for downloaded entries that have a DASH URL.
     */
    private boolean useOfflineDrm = false;
    /**
     * Runs on the single polling thread, first right after the player becomes ready and then every
     * 5 s. The first run posts "play" and starts the 30-second report clock. Every run copies the
     * position and duration into the in-memory MediaEntry, which is saved only by
     * commitMediaEntry. For example, with the clock started at t and runs at t+5 s, t+10 s and so
     * on, the run at t+35 s finds 35000 > 30000, posts "playing" and restarts the clock.
     */
    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            long bookmark = player.getCurrentPosition();
            // report play action
            if (timestamp == 0) {
                postPlaybackAction(episodeSlug, "play", url, bookmark, duration, referrer);
                timestamp = System.currentTimeMillis();
            }

            if (player != null) {
                // A position of 0 leaves the stored bookmark and duration unchanged, so a saved
                // position survives until playback has actually moved.
                if (bookmark > 0) {
                    MediaEntry mediaEntry = getMediaEntry();
                    if (mediaEntry != null) {
                        mediaEntry.setDuration(duration);
                        mediaEntry.setBookmark(bookmark);
                    }
                    L.d("PollingThread: saving bookmark=%d duration=%d", bookmark, duration);
                }
                if ((System.currentTimeMillis() - timestamp) > POST_ACTION_PERIOD) {
                    timestamp = System.currentTimeMillis();
                    postPlaybackAction(episodeSlug, "playing", url, bookmark, duration, referrer);
                }
            }
        }
    };

    private MediaButtonIntentReceiver mediaButtonIntentReceiver;

    /**
     * Injection must come first, because app and settingsManager are read on the next two lines
     * and would still be null otherwise.
     */
    public PlayerActivity() {
        Zenveria.getComponent().inject(this);
        storyboardHandler = app.getStoryboardHandlerResized();
        this.deviceSettings = settingsManager.getLastActiveDeviceSettings();
    }

    /**
     * Both futures run on the shared thread pool. The MediaEntry task waits on the Episode future,
     * and every getter blocks its caller until the result is ready.
     */
    private Future<MediaEntry> futureMediaEntry;
    private Future<Episode> futureEpisode;

    /**
     * Extra keys match onSaveInstanceState. The Episode is sent as a parcel so the background task
     * can skip the database, and a null url makes LoadingTask resolve one.
     */
    public static Intent createIntent(Context context, Episode episode, boolean pauseAfterInit, String url, boolean useSurface,
                                      boolean playFromBeginning, boolean loadBookmark) {
        return new Intent(context, PlayerActivity.class)
                .putExtra("contentsource", episode.contentSourceSlug)
                .putExtra("slug", episode.slug)
                .putExtra("user", episode.getUser())
                .putExtra("url", url)
                .putExtra("episode", episode)
                .putExtra("PAUSE_AFTER_INIT", pauseAfterInit)
                .putExtra("PLAY_FROM_BEGIN", playFromBeginning)
                .putExtra("LOAD_BOOKMARK", loadBookmark)
                .putExtra(USE_SURFACE_EXTRA, useSurface);
    }

    /**
     * Same as the full overload, without an explicit URL.
     */
    public static Intent createIntent(Context context, Episode episode, boolean pauseAfterInit,
                                      boolean useSurface,
                                      boolean playFromBeginning, boolean loadBookmark) {
        return createIntent(context, episode, pauseAfterInit, null, useSurface, playFromBeginning, loadBookmark);
    }

    /**
     * Used for previous and next episode launches: no URL, no forced restart and no resume prompt.
     */
    public static Intent createIntent(Context context, Episode episode, boolean pauseAfterInit, boolean useSurface) {
        return createIntent(context, episode, pauseAfterInit, null, useSurface, false, false);
    }

    // Activity lifecycle

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the activity values must exist before tuneBookmark reads the
        // MediaEntry future and before useSurface picks the layout, and the views must exist
        // before the media controller and preview pager attach to them.
        super.onCreate(savedInstanceState);

        // assign activity values
        initializeActivityValues(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        // Blocks the main thread until the background MediaEntry lookup completes.
        tuneBookmark();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(useSurface ? R.layout.player_activity_surface : R.layout.player_activity);

        // Registered in onStart and unregistered in onStop.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);

        initializeViewComponents();

        initializeMediaController();

        initPreviewPager();

        PlayerUtil.setDefaultCookieManager();

        setupPlayerManager();

        // Its onResume and onPause are driven from onStart and onStop; it calls showPreso and
        // clearPreso when an external display comes or goes.
        presentationHelper = new CompatiblePresentationHelper(this, this);
    }

    /**
     * Only the resume prompt is built here; any other id goes to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_RESUME_PLAYER_VIDEO) {
            return new ResumePlayerDialog(this);
        }
        return super.onCreateDialog(id);
    }

    /**
     * The episode is set each time the dialog is shown, because the managed dialog instance can be
     * reused.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_RESUME_PLAYER_VIDEO) {
            Episode episode = getEpisode();
            if (episode != null) {
                ((ResumePlayerDialog) dialog).setEpisode(episode);
            }
        }
    }

    /**
     * Reads the launch or saved values, then starts the Episode and MediaEntry futures and, for a
     * named user, a content source lookup. None of these background tasks is awaited here.
     */
    private void initializeActivityValues(final Bundle extras) {
        useSurface = extras.getBoolean(USE_SURFACE_EXTRA);
        mediaButtonIntentReceiver = new MediaButtonIntentReceiver((VideoControllerListener) this);
        episodeSlug = extras.getString("slug");
        contentSource = extras.getString("contentsource");
        userName = extras.getString("user");
        url = extras.getString("url");
        playFromBeginning = extras.getBoolean("PLAY_FROM_BEGIN");
        loadBookmark = extras.getBoolean("LOAD_BOOKMARK");

		if (user == null) {
			userName = "app_context_system";
		}

		// The parceled Episode is preferred; without it the episode is loaded from the database by
		// slug, content source and user name.
		futureEpisode = Zenveria.getThreadPoolExecutor().submit(() -> {
            Episode episode = extras.getParcelable("episode");
            if (episode == null) {
                episode = databaseManager.getEpisode(ItemId.make(episodeSlug, contentSource, userName));
            }
            // bestMediaMode is written on the pool thread. Readers such as adjustAspectRatio see
            // it after getEpisode returns, because Future.get orders the task's writes before the
            // get.
            bestMediaMode = new BestMediaMode().get(episode, null, true);
            return episode;
        });

        // This task blocks a pool thread until the Episode task finishes, then loads that
        // episode's media entry.
        futureMediaEntry = Zenveria.getThreadPoolExecutor().submit(() -> mediaManager.getEpisodeMediaEntry(futureEpisode.get(), true));

        pauseAfterInit = extras.getBoolean("PAUSE_AFTER_INIT", false);

		// no sense to initialize with an "app_context_system" user. Need to obtain
		// real user name when peer-to-peer
		if (userName != null && !UserName.isDefault(userName)) {
			// Fire-and-forget. Playback can start before user and contentSourceValue are filled,
			// and the watermark then gets whichever user is current when the player becomes ready.
			Zenveria.executeAsync(() -> {
                contentSourceValue = contentSourceManager.getContentSource(contentSource);
                if (contentSourceValue != null) {
                    user = contentSourceValue.getUserByName(userName);
                }
            });
		}
        referrer = getIntentReferrer();
    }

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.video_toolbar);
    }

    /**
     * The same slug, content source and user name key is used for database lookups and network
     * action reports.
     */
    @Override
    public ItemId getItemId() {
        return ItemId.make(episodeSlug, contentSource, userName);
    }

    /**
     * Touches on the drawer layout toggle the controls on ACTION_DOWN and report a click on
     * ACTION_UP. Returning true consumes every event so nothing below the layout receives it.
     */
    private void initializeViewComponents() {
        final Toolbar toolbar = findViewById(R.id.video_toolbar);
        toolbar.bringToFront();

        setSupportActionBar(toolbar);
        findViewById(R.id.drawer_layout).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControlsVisibility();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });

        // Both layouts use the id surface_view, so the SurfaceView or TextureView type only works
        // when useSurface matches the layout inflated in onCreate.
        if (useSurface) {
            surfaceView = findViewById(R.id.surface_view);
            adjustAspectRatio(surfaceView);
            surfaceView.getHolder().addCallback(this);
        } else {
            textureView = findViewById(R.id.surface_view);
            textureView.setSurfaceTextureListener(this);
        }

        // Blocks until the Episode future completes. Without an episode the action bar keeps its
        // default title and settings.
        Episode episode = getEpisode();
        if (episode != null) {
            setupActionBar(episode.getTitle());
        }

        watermarkController = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));
    }

    /**
     * Fits the SurfaceView to the full display width at the best media mode's aspect ratio. For
     * example, a 1280x720 mode gives a ratio of about 1.778, and on a 1080-pixel-wide display the
     * height becomes round(1080 / 1.778) = 608.
     */
    private void adjustAspectRatio(final SurfaceView surfaceView) {
        if (getEpisode() == null) {
            return;
        }

        final float aspectRatio = (float) bestMediaMode.getWidth() / (float) bestMediaMode.getHeight();
        final ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        final Point size = app.getDisplaySize();
        lp.height = Math.round(size.x / aspectRatio);
        lp.width = size.x;
        surfaceView.setLayoutParams(lp);
    }

    /**
     * The action bar starts hidden and is shown together with the media controller through the
     * visibility listener.
     */
    private void setupActionBar(final String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
            actionBar.hide();
        }
    }

    /**
     * If a player manager already exists, its current playback is stopped and this episode becomes
     * now playing. Otherwise the no-argument getter is called later on the UI timer, and only once
     * the episode has loaded.
     */
    private void setupPlayerManager() {
        final PlayerManagerService mgr = Zenveria.getPlayerManager(false);
        if (mgr != null) {
            mgr.stop();
        }
        if (mgr != null) {
            mgr.setNowPlaying(getEpisode());
        } else {
            Zenveria.getUiTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getEpisode() != null) {
                        Zenveria.getPlayerManager().setNowPlaying(getEpisode());
                    }
                }
            }, 0);
        }
    }

    /**
     * Builds the controller inside the holder view, anchored to the root, then fills in previous
     * and next episode handling in the background.
     */
    private void initializeMediaController() {
        final ViewGroup root = findViewById(R.id.media_controll_holder);
        mediaController = new VideoController(this, root);
        mediaController.setAnchorView(findViewById(R.id.root));
        setMediaControllerPrevNextEpisodes();
        // The action bar follows the controls. It is hidden only while the video is playing and no
        // annotation is open, so it stays visible while paused or annotating.
        mediaController.setVisibilityListener(new VideoController.VisibilityListener() {
            @Override
            public void onShow() {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
            }

            @Override
            public void onHide() {
                if (player != null && player.isPlaying() && !isAnnotationShown) {
                    final ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                }
            }
        });

        // Consumes touches on the controller so they do not reach the drawer layout's toggle
        // handler.
        mediaController.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            return true;
        });
    }

    /**
     * Looks up the neighbouring episodes off the main thread, then wires the controller buttons on
     * the main thread. No next episode means a null next listener.
     */
    private void setMediaControllerPrevNextEpisodes() {
        // previous and next episodes of the current one
        class PrevNextEpisodes {
            final Episode prev;
            final Episode next;

            PrevNextEpisodes(final Episode prev, final Episode next) {
                this.prev = prev;
                this.next = next;
            }
        }

        new AsyncTask<Void, Void, PrevNextEpisodes>() {

            @Override
            protected PrevNextEpisodes doInBackground(final Void... aVoids) {
                MediaUtils mediaUtils = new MediaUtils();
                final Episode next = mediaUtils.getNextEpisode(getEpisode(), false);
                final Episode prev = mediaUtils.getPrevEpisode(getEpisode());
                return new PrevNextEpisodes(prev, next);
            }

            @Override
            protected void onPostExecute(final PrevNextEpisodes prevNextEpisodes) {

                final Episode next = prevNextEpisodes.next;
                final Episode prev = prevNextEpisodes.prev;

                mediaController.setPrevNextListeners(next != null ?
                        view -> {
                            // The new activity is started before finishPlayback clears now-playing
                            // and finishes this one.
                            final Intent intent = createIntent(PlayerActivity.this, next, pauseAfterInit, useSurface);
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            finishPlayback();
                        } : null,
						new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MediaEntry mediaEntry = getMediaEntry();
                                // The expression groups as (entry present and bookmark > 10000) or
                                // no previous episode. A bookmark of 15000 ms restarts the current
                                // video; 5000 ms with a previous episode opens that episode. The
                                // bookmark comes from the 5-second poller, so it can trail the
                                // real position by up to that long.
                                if (mediaEntry != null && mediaEntry.getBookmark() > 10000 || prev == null) {
                                    player.seekTo(0);
                                } else {
                                    final Intent intent = createIntent(PlayerActivity.this, prev, pauseAfterInit, useSurface);
                                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    finishPlayback();
                                }
                            }
                        }
                );
            }
        }.execute();
    }

    /**
     * Uses the episode's item id when it loaded, else one built from the raw fields. The pager is
     * set up only when a storyboard exists. The frame size is read off the main thread, and the
     * weakly held activity is checked before any views are touched.
     */
    private void initPreviewPager() {
        ItemId id;
        if (getEpisode() != null) {
            id = getEpisode().getItemId();
        } else {
            id = ItemId.make(episodeSlug, contentSource, userName);
        }
        final StoryboardHandler storyboardHandler = new StoryboardHandler();
        if (!storyboardHandler.isStoryboardExisted(id)) {
            return;
        }
        final ItemId itemId = id;
        new WeakAsyncTask<Void, Void, Rect>(this) {

            @Override
            protected Rect doInBackground(final Void... arg0) {
                return storyboardHandler.getFrameRect(itemId);
            }

            @Override
            protected void onPostExecute(final Rect frameRect) {
                if (activity.get() == null || activity.get().isFinishing()) {
                    return;
                }
                initPreviewPager(frameRect, itemId);
            }
        }.execute();
    }

    /**
     * Sizes the pager and preview image from the frame rect scaled by screen density, and drives
     * them from the seek bar. For example, a 160x90 frame at density 2 gives a 320x180 pager
     * height and image base. On a 1080-pixel-wide screen the adapter scale is 160 / 1080 * 2 ≈
     * 0.296.
     */
    private void initPreviewPager(final Rect frameRect, final ItemId itemId) {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.preview_pager);
        // Layouts without a preview pager skip the storyboard preview entirely.
        if (viewPager == null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        final int width = (int) (frameRect.width() * density);
        final int height = (int) (frameRect.height() * density);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
        final int screenWidth = app.getDisplaySize().x;
        final float scale = ((float) frameRect.width() / screenWidth) * density;

        final StoryboardHandler storyboardHandler = new StoryboardHandler();
        if (storyboardHandler.isStoryboardExisted(itemId)) {
            viewPager.setAdapter(new StoryboardFragmentAdapter(getSupportFragmentManager(), itemId, scale, storyboardHandler.getStoryboardFiles(itemId)));
        }
        final ImageView imageView = (ImageView) findViewById(R.id.preview_imageview);
        params = imageView.getLayoutParams();
        params.width = (int) (width * PREVIEW_SCALE);
        params.height = (int) (height * PREVIEW_SCALE);
        imageView.setLayoutParams(params);

        // When a drag starts, the preview is shown after 100 ms only if the user is still
        // dragging. When it stops, the preview is hidden after 100 ms and firstShowing is reset,
        // so the first page jump of the next drag is not animated.
        mediaController.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean firstShowing = true;
            private final Handler handler = new Handler();

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                handler.postDelayed(() -> findViewById(R.id.preview_container).setVisibility(View.GONE), DELAY);
                firstShowing = true;
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                handler.postDelayed(() -> {
                    if (mediaController.isDragging()) {
                        findViewById(R.id.preview_container).setVisibility(View.VISIBLE);
                    }
                }, DELAY);
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (!mediaController.isDragging()) {
                    return;
                }
                final int max = seekBar.getMax();
                final StoryboardFragmentAdapter adapter = (StoryboardFragmentAdapter) viewPager.getAdapter();
                if (adapter != null) {
                    // Maps seek progress to a frame index. Progress 500 of max 1000 with 40 frames
                    // gives 20. Progress equal to max gives 40, which the next check drops.
                    int current = (int) ((float) progress / max * adapter.getFramesCount());
                    if (current < adapter.getFramesCount()) {
                        setupPage(current);
                    }
                }
            }

            // Moves the pager, animating every jump except the first of a drag, and loads the full
            // frame bitmap in the background. The image is set only if the activity is still alive
            // and the bitmap exists.
            private void setupPage(final int current) {
                viewPager.setCurrentItem(current, !firstShowing);
                firstShowing = false;
                final StoryboardFragmentAdapter storyboardFragmentAdapter = (StoryboardFragmentAdapter) viewPager.getAdapter();
                new WeakAsyncTask<Void, Void, Bitmap>(PlayerActivity.this) {

                    @Override
                    protected Bitmap doInBackground(final Void... arg0) {
                        final String frameFileName = storyboardFragmentAdapter.getFrameFileName(current);
                        return storyboardHandler.getFrameBitmap(itemId, frameFileName);
                    }

                    @Override
                    protected void onPostExecute(final Bitmap bitmap) {
                        Activity activity = this.activity.get();
                        if (activity == null || activity.isFinishing() || bitmap == null) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }.execute();
            }
        });
    }

    /**
     * A fully watched entry has its bookmark set to 0, so the next start plays from the beginning.
     * This blocks on the MediaEntry future.
     */
    private void tuneBookmark() {
        MediaEntry mediaEntry = getMediaEntry();
        if (mediaEntry != null && mediaEntry.getExperiencedStatus() == MediaEntry.ExperiencedStatus.FULL) {
            mediaEntry.setBookmark(0);
        }
    }

    /**
     * Shows the loading dialog and registers the receivers that onStop unregisters. It also
     * removes any share bitmap left from a previous send and stops the screensaver presentation
     * before choosing the video source.
     */
    @Override
    protected void onStart() {
        super.onStart();

        showVideoLoading();
        audioCapabilitiesReceiver.register();
        if (bitmapSender != null) {
            bitmapSender.cleanup();
        }

        stopService(new Intent(this, ScreensaverPresentationService.class));
        presentationHelper.onResume();

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // The high priority lets this receiver see media button broadcasts before lower-priority
        // receivers.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(mediaButtonIntentReceiver, intentFilter);
        setupVideoSource();
    }

    /**
     * Watermarks paused in onStop are resumed and shown again when the activity returns.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        resumeWatermarks();

    }

    private void resumeWatermarks() {
        watermarkController.resume();
        watermarkController.setWatermarkVisible(true);
    }

    /**
     * Blocks until the background lookup finishes. A failed task is logged, a toast is shown on
     * each call, and null is returned; callers treat null as nothing to do.
     */
    public MediaEntry getMediaEntry() {
        try {
            return futureMediaEntry.get();
        } catch (final ExecutionException | InterruptedException e) {
            handleError(e);
            return null;
        }
    }

    private Episode getEpisode() {
        try {
            return futureEpisode.get();
        } catch (final ExecutionException | InterruptedException e) {
            handleError(e);
            return null;
        }
    }

    private void handleError(final Exception e) {
        L.e(e);
        Toast.makeText(this, getString(R.string.error_playing_video), Toast.LENGTH_LONG).show();

    }

    /**
     * Returns early when a local streaming session is already open. A downloaded entry with no URL
     * is mapped to a local source at once: HLS and MPD each get a local server session (MPD also
     * sets offline DRM), and any other type is treated as MP4. An MP4 plays through a file
     * provider URI when the store allows file access, else through a local session. All other
     * cases go through LoadingTask.
     */
    private void setupVideoSource() {
        if (currentStreamingSession != null) {
            return;
        }

        final MediaEntry mediaEntry = getMediaEntry();
        if (mediaEntry == null) {
            return;
        }

        if (url == null && mediaEntry.isDownloaded()) {
            try {
                final MediaStore mediaStore = app.getMediaStore(mediaEntry.getStoreType());
                if (mediaEntry.isVideoOfType(ContainerType.HLS)) {
                    currentStreamingSession = app.getStreamingServer().createHlsSession(mediaStore, mediaEntry);
                    contentUri = Uri.parse(currentStreamingSession.getLocalUrl());
                    containerType = ContainerType.HLS;
                } else if (mediaEntry.isVideoOfType(ContainerType.MPD)) {
                    currentStreamingSession = app.getStreamingServer().createMpdSession(mediaStore, mediaEntry);
                    contentUri = Uri.parse(currentStreamingSession.getLocalUrl());
                    containerType = ContainerType.MPD;
                    useOfflineDrm = true;
                } else {
                    // The file-provider path opens no streaming session, so the early return at
                    // the top does not apply on a later onStart.
                    if (mediaStore.supportsFileAccess()) {
                        final File mediaFile = mediaStore.getMediaStoreItem(mediaEntry.getItemId()).getFile();
                        contentUri = ZenveriaFileProvider.getUri(this, mediaFile);
                        containerType = ContainerType.MP4;
                    } else {
                        final MediaStore.MediaStoreItem item = mediaStore.getMediaStoreItem(mediaEntry.getItemId());
                        currentStreamingSession = app.getStreamingServer().createMediaSession(item);
                        contentUri = Uri.parse(currentStreamingSession.getLocalUrl());
                        containerType = ContainerType.MP4;
                    }
                }
            } catch (final Exception e) {
                // Any failure while opening the store item or session shows the removed dialog and
                // leaves the player unprepared.
                showVideoRemovedDialog();
                L.e(e);
                return;
            }
        } else {
            // Here isStreaming is true only for entries that are not downloaded. LoadingTask later
            // sets it to true in every case that reaches a URL.
            PlayerActivity.this.isStreaming = !mediaEntry.isDownloaded();
            usingAsyncLoading = true;
            loadingTask = new LoadingTask();
            // The task writes a nonzero bookmark back into the entry just before it calls
            // seekAndStart.
            long bookmark = mediaEntry.getBookmark();
            if (bookmark != 0) {
                loadingTask.setEpisodeBookmark(bookmark);
            }
            loadingTask.execute();
        }

        // Only the synchronous local-source path starts here; the async path calls seekAndStart
        // from LoadingTask.onPostExecute.
        if (!usingAsyncLoading) {
            seekAndStart();
        }
    }

    /**
     * Picks the start position. Entries known to be shorter than two minutes drop their bookmark;
     * for example, a duration of 90000 ms is below 120000, so playback starts at 0, while a
     * duration of 0 counts as unknown and skips this rule. A bookmark of at least 1000 ms with
     * loadBookmark set opens the resume dialog and prepares nothing here. Otherwise the bookmark
     * becomes the start position.
     */
    private void seekAndStart() {

        final MediaEntry mediaEntry = getMediaEntry();
        if (mediaEntry == null) {
            return;
        }

        if (!playFromBeginning) {
            if (mediaEntry.getDuration() != 0 && mediaEntry.getDuration() < 120 * 1000) {
                mediaEntry.setBookmark(0);
            }
            final long bookmark = mediaEntry.getBookmark();
            if (bookmark >= 1000 && loadBookmark) {
                showDialog(DIALOG_RESUME_PLAYER_VIDEO);
            } else {
                playerPosition = bookmark;
                preparePlayer();
            }
        } else {
            playerPosition = 0;
            preparePlayer();
        }
    }

    /**
     * The value is applied only on the first STATE_READY after preparePlayer, and releasePlayer
     * overwrites it with the current position.
     */
    public void setPlayerPosition(final long playerPosition) {
        this.playerPosition = playerPosition;
    }

    @Override
    public void onClick(final View target) {
    }

    /**
     * Keeps the holder's surface and gives its frame size to the watermark. If the player does not
     * exist yet, preparePlayer attaches the surface later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        watermarkController.onContentSizeChanged(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        watermarkController.onContentSizeChanged(width, height);
    }

    /**
     * blockingClearSurface waits until the player has detached from the surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surface.release();
        surface = null;
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    /**
     * A new capability set is stored. A repeat of the stored one clears the player's backgrounded
     * flag.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (!audioCapabilities.equals(this.audioCapabilities)) {
            this.audioCapabilities = audioCapabilities;
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    /**
     * Undoes what onStart set up. Releasing the player first stores its position and sets player
     * to null, so commitMediaEntry then saves the bookmark last written by the poller and posts
     * "stop". The local session is closed so the next onStart builds a new one. While an
     * annotation is open, watermarks keep running and the storyboard cache is kept.
     */
    @Override
    protected void onStop() {
        super.onStop();
        presentationHelper.onPause();

        super.onPause();
        audioCapabilitiesReceiver.unregister();
        unregisterReceiver(mediaButtonIntentReceiver);
        releasePlayer();
        if (currentStreamingSession != null) {
            currentStreamingSession.close();
            currentStreamingSession = null;
        }
        shutdownPollingExecutor();
        commitMediaEntry(true, false);
        if (isAnnotationShown) {
            return;
        }

        watermarkController.pause();
        watermarkController.setWatermarkVisible(false);

        storyboardHandler.clearCache();
    }

    /**
     * Keys match createIntent, so onCreate restores from either bundle the same way. getEpisode
     * blocks here, and a null episode is stored as null.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("slug", episodeSlug);
        outState.putString("contentsource", contentSource);
        outState.putString("user", userName);
        outState.putString("url", url);
        outState.putParcelable("episode", getEpisode());
        outState.putBoolean("PAUSE_AFTER_INIT", pauseAfterInit);
        outState.putBoolean(USE_SURFACE_EXTRA, useSurface);
        outState.putBoolean("PLAY_FROM_BEGIN", playFromBeginning);
        outState.putBoolean("LOAD_BOOKMARK", loadBookmark);

        super.onSaveInstanceState(outState);
    }

    /**
     * After onStop has already released the player, this only cancels a leftover loading task,
     * because player is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();

    }

    /**
     * contentUri and containerType must already have been set by setupVideoSource or LoadingTask.
     */
    private VideoPlayer.RendererBuilder getRendererBuilder() throws UnknownVideoFormatException, IOException {
        return getRendererBuilder((Zenveria) getApplication(), getEpisode(), contentUri.toString(), containerType, useOfflineDrm);
    }

    /**
     * Chooses a renderer builder by container: HLS and MP4 take the URL directly, and MPD adds a
     * DRM callback for the episode plus an optional key string. Any other container throws
     * UnknownVideoFormatException, which preparePlayer turns into the removed dialog.
     */
    public static VideoPlayer.RendererBuilder getRendererBuilder(final Zenveria zenveria, final Episode episode, final String url,
                                                                 final ContainerType containerType, final boolean isOfflineDrm)
        throws UnknownVideoFormatException, IOException {
        String userAgent = PlayerUtil.getUserAgent(zenveria);
        switch (containerType) {
            case HLS:
                return new HlsRendererBuilder(zenveria, userAgent, url);
            case MPD:
                String keyLic = null;
                // The key string is read only for offline DRM, from a per-episode file in the
                // app's internal content directory; a missing file leaves it null.
                if (isOfflineDrm) {
                    final File keyLicFile = new File(zenveria.getContentInternalDirectory(), episode.slug + "keylic.txt");
                    if (keyLicFile.exists()) {
                        keyLic = FileUtils.readFileToString(keyLicFile, Charset.defaultCharset());
                    }
                }
                return new DashRendererBuilder(zenveria, userAgent, url, new WidevineDrmCallback(episode), keyLic);
            case MP4:
                return new ExtractorRendererBuilder(zenveria, userAgent, Uri.parse(url));
            default:
                throw new UnknownVideoFormatException();
        }

    }

    /**
     * After a call to this method a call to {@link #onStateChanged(boolean, int)} should be
     * received with {@code playbackState==ExoPlayer.STATE_ENDED} when playback has ended.
     */
    public synchronized void preparePlayer() {
        // Resetting isReady makes the next STATE_READY seek to playerPosition and record the
        // duration.
        isReady = false;
        // A player is built only when none exists. After onError the same player is kept and
        // re-prepared through playerNeedsPrepare.
        if (player == null) {
            try {
                player = new VideoPlayer(getRendererBuilder());
            } catch (UnknownVideoFormatException e) {
                L.e(e);
                showVideoRemovedDialog();
                return;
            } catch (IOException e) {
                L.e(e);
                showVideoErrorDialog();
                return;
            }
            player.addListener(this);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
            // Covers the case where the surface callback fired before the player existed.
            if (surface != null && !player.hasSurface()) {
                player.setSurface(surface);
            }
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // Runs on the UI timer. It registers the player with the player manager and starts
        // playback unless an annotation or the notes drawer is open.
        Zenveria.getUiTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                Zenveria.getPlayerManager().setVideoPlayer(player);
                player.setPlayWhenReady(!isAnnotationShown && !isDrawerOpen());
            }
        }, 0);
    }

    /**
     * Cancels a pending URL lookup, then stores the current position before releasing, so the next
     * preparePlayer resumes from it.
     */
    private synchronized void releasePlayer() {
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player.removeListener(this);
            player.removeListener(eventLogger);
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    // VideoPlayer.Listener implementation

    @Override
    public void onStateChanged(final boolean playWhenReady, final int playbackState) {

        // Player callbacks can arrive off the main thread, so all UI and state handling is moved
        // onto it.
        runOnUiThread(() -> {
            mediaController.updatePausePlay();

            switch (playbackState) {
                // showVideoLoading does nothing if the loading dialog is already up.
                case ExoPlayer.STATE_BUFFERING:
                    showVideoLoading();
                    break;
                // Stops the poller, clears the bookmark and commits with an "end" report. It then
                // tells the player manager the episode finished and closes the activity.
                case ExoPlayer.STATE_ENDED:
                    isReady = false;
                    showControls();
                    shutdownPollingExecutor();
                    final MediaEntry mediaEntry = getMediaEntry();
                    if (mediaEntry != null) {
                        mediaEntry.setBookmark(0);
                    }
                    commitMediaEntry(false, false);
                    Zenveria.getPlayerManager().playbackFinished(getEpisode(), PlayerActivity.this);
                    finishPlayback();
                    break;
                case ExoPlayer.STATE_READY:
                    // Only the first ready state after prepare seeks and reads the duration; ready
                    // states after rebuffering skip the seek.
                    if (!isReady) {
                        duration = player.getDuration();
                        player.seekTo(playerPosition);
                        isReady = true;
                    }
                    dismissVideoLoading();
                    // The old poller is shut down before a new one starts, so at most one poller
                    // is scheduled at a time. It first runs immediately, then 5 s after each run
                    // ends.
                    shutdownPollingExecutor();
                    pollingExecutor = Executors.newScheduledThreadPool(1);
                    pollingExecutor.scheduleWithFixedDelay(updateRunnable, 0, 5, TimeUnit.SECONDS);

                    final Episode episode = getEpisode();
                    if (episode != null) {
                        watermarkController.setupWatermark(episode, user);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Closes the local session and marks the player for re-preparing. It also stops polling, saves
     * the entry without a normal report, and posts an "error" action with zero progress. The
     * streaming server is then shut down and reset.
     */
    @Override
    public void onError(final Exception e) {
        dismissVideoLoading();
        if (currentStreamingSession != null) {
            currentStreamingSession.close();
            currentStreamingSession = null;
        }
        playerNeedsPrepare = true;
        shutdownPollingExecutor();
        commitMediaEntry(false, true);
        postPlaybackAction(episodeSlug, "error", url, 0, 0, getIntentReferrer());
        showControls();

        // reset the streaming server
        app.getStreamingServer().shutdown();
        app.resetStreamingServer();
        // A decoder start failure in TextureView mode offers a switch to the SurfaceView player.
        // In SurfaceView mode, and for every other error, the plain error dialog is shown.
        if (e.getCause() instanceof  MediaCodecTrackRenderer.DecoderInitializationException) {
            if (useSurface) {
                showVideoErrorDialog();
            } else {
                showSwitchPlayersDialog();
            }
        } else {
            showVideoErrorDialog();
        }
    }

    /**
     * With no player, touches do not change the controls.
     */
    private void toggleControlsVisibility() {
        if (player == null) {
            return;
        }
        if (mediaController.isShowing()) {
            mediaController.hide();
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            showControls();
        }
    }

    private void showControls() {
        if (player == null) {
            return;
        }
        mediaController.show(0);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
                                   final float pixelWidthHeightRatio) {
    }

    // TextureView.SurfaceTextureListener implementation

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // Wraps the texture in a Surface. The texture's own size goes to the watermark.
        surface = new Surface(textureView.getSurfaceTexture());
        watermarkController.onContentSizeChanged(width, height);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
        watermarkController.onContentSizeChanged(width, height);
    }

    /**
     * Returning false tells TextureView that this code releases the SurfaceTexture itself, which
     * happens on the first line.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        surfaceTexture.release();
        surface = null;
        if (player != null) {
            player.blockingClearSurface();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
    }

    /**
     * The MediaButtonIntentReceiver registered in onStart calls this to toggle play and pause.
     */
    @Override
    public void onMediaButtonPlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Annotation is offered only when the device settings allow it, no annotation is open, and the
     * TextureView is in use, since showAnnotation grabs a TextureView bitmap. Share appears only
     * while annotating. invalidateOptionsMenu rebuilds the menu when that state changes.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (deviceSettings.isShowRichAnnotations() && !isAnnotationShown && textureView != null) {
            menu.add(MENU_ANNOTATIONS, MENU_ANNOTATIONS, 0, R.string.annotation)
                    .setIcon(R.drawable.ic_edit_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (isAnnotationShown) {
            menu.add(MENU_SHARE, MENU_SHARE, 0, R.string.share)
                    .setIcon(R.drawable.ic_share_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * The menu built in onCreateOptionsMenu is shown as it is.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    /**
     * A repeated tap raises DoubleTapException and is swallowed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            DoubleTapHandler.avoid();
        } catch (DoubleTapException e) {
            L.d("Ignoring double tap on menu item");
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == MENU_ANNOTATIONS) {
            showAnnotation();
        } else if (itemId == MENU_SHARE) {
            final AnnotationsFragment fragment = (AnnotationsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.annotation_container);
            final Episode episode = getEpisode();
            if (fragment != null && episode != null) {
                // The bitmap sender is kept in a field so onStart can clean up its data when the
                // user comes back from sharing. The file title combines the episode title with the
                // current time in UTC.
                bitmapSender = new BitmapSender(fragment.getBitmap(),
                        getString(R.string.annotation_file_title, episode.getTitle(), Utils.timestampToUtc(System.currentTimeMillis())));
                bitmapSender.send(this, getString(R.string.annotation_email_title, episode.getTitle()));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While annotating, back opens the annotation dialog instead of leaving the player.
     */
    @Override
    public void onBackPressed() {
        if (isAnnotationShown) {
            new AnnotationDialog().show(getSupportFragmentManager(), "annotationDialog");
            return;
        }
        super.onBackPressed();
    }

    // internal methods

    @Override
    public void finishPlayback() {
        Zenveria.getPlayerManager().setNowPlaying(null);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onFinish() {
        finishPlayback();
    }

    /**
     * isStop picks a "stop" or "end" report, and error suppresses the report. The bookmark is
     * taken from the player only while one exists. An IllegalStateException from the player is
     * logged, and the entry is still saved to the database.
     */
    private void commitMediaEntry(boolean isStop, boolean error) {
        final MediaEntry mediaEntry = getMediaEntry();
        if (mediaEntry != null) {
            try {
                if (player != null) {
                    mediaEntry.setBookmark(player.getCurrentPosition());
                }
                final long duration = mediaEntry.getDuration();
                final long bookmark = mediaEntry.getBookmark();
                if (!error) {
                    postPlaybackAction(mediaEntry.slug, isStop ? "stop" : "end", url, bookmark, duration, getIntentReferrer());
                }
            } catch (IllegalStateException e) {
                L.e("PlayerManager.stop: error on setting bookmark: " + e);
            }
            mediaEntry.saveToDatabase();
        }
    }

    /**
     * Sent on the network timer after 100 ms. contentSource and userName are read when the task
     * runs, not when it is scheduled.
     */
    private void postPlaybackAction(final String slug, final String action, final String url, final long progress,
                                    final long duration, final Referrer referrer) {
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                networkManager.postAction(ItemId.make(slug, contentSource, userName), "video", action, url, progress, duration, referrer);
            }
        }, DELAY);
    }

    /**
     * shutdown lets a run already in progress finish but schedules no more runs.
     */
    private void shutdownPollingExecutor() {
        if (pollingExecutor != null) {
            pollingExecutor.shutdown();
            pollingExecutor = null;
        }
    }

    /**
     * Pauses and grabs the current frame. If no bitmap comes back, playback resumes and nothing
     * changes. Setting isAnnotationShown keeps the action bar visible, stops preparePlayer from
     * auto-playing, and stops onStop from pausing watermarks.
     */
    private void showAnnotation() {
        if (textureView == null) {
            return;
        }
        player.pause();
        final Bitmap bitmap = textureView.getBitmap();
        if (bitmap != null) {
            isAnnotationShown = true;
            mediaController.hide();

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            final AnnotationsFragment f = AnnotationsFragment.newInstance(bitmap);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.annotation_container, f)
                    .commitAllowingStateLoss();
            invalidateOptionsMenu();
        } else {
            player.start();
        }
    }

    /**
     * Does nothing unless an annotation fragment is present. Otherwise it removes the fragment,
     * resumes playback and brings the normal menu and controls back.
     */
    @Override
    public void hideAnnotation() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.annotation_container);
        if (fragment != null) {
            isAnnotationShown = false;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            player.start();
            invalidateOptionsMenu();
            mediaController.show();
        }
    }

    /**
     * Resolves the best streaming URL off the main thread, then picks the container type and
     * starts playback on the main thread. releasePlayer cancels it.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        private long episodeBookmark = 0;

        public void setEpisodeBookmark(long episodeBookmark) {
            this.episodeBookmark = episodeBookmark;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Episode episode = getEpisode();
                if (episode != null) {
                    url = networkManager.getContentBestUrl(ItemId.of(episode), false).getUrl();
                }
            } catch (final AuthenticationException | IOException e) {
                L.w(e);
                url = null;
            } catch (final NoBindingException e) {
                L.e(e);
                if (contentSourceValue != null) {
                    contentSourceValue.removeUser(userName);
                    runOnUiThread(() -> app.onAccountChanged(PlayerActivity.this));
                }
            }
            L.d("VideoActivity: streaming url=%s", url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Checked twice because releasePlayer may cancel the task between these steps.
            if (isCancelled()) {
                return;
            }

            if (TextUtils.isEmpty(url)) {
                if (app.isOffline()) {
                    showStreamingOfflineDialog();
                } else {
                    showVideoRemovedDialog();
                }
                return;
            }
            try {
                // Any URL that is not MPD is treated as HLS. Offline DRM applies only to
                // downloaded entries with a DASH URL, and a null entry throws here and shows the
                // removed dialog.
                final boolean isDash = new MediaUtils().isVideoUrlOfType(url, ContainerType.MPD);
                final MediaEntry mediaEntry = getMediaEntry();
                useOfflineDrm = mediaEntry.isDownloaded() && isDash;
                containerType = isDash ? ContainerType.MPD : ContainerType.HLS;
                contentUri = Uri.parse(url);
                PlayerActivity.this.isStreaming = true;
            } catch (final Exception e) {
                showVideoRemovedDialog();
                L.e(e);
                return;
            }
            if (isCancelled()) {
                return;
            }
            // Writes back the bookmark captured before loading, so seekAndStart sees the same
            // start position.
            if (episodeBookmark != 0) {
                MediaEntry mediaEntry = getMediaEntry();
                if (mediaEntry != null) {
                    mediaEntry.setBookmark(episodeBookmark);
                }
            }
            seekAndStart();
            // Cleared only after seekAndStart, so setupVideoSource never starts playback a second
            // time for this load.
            usingAsyncLoading = false;
        }
    }

    private void showVideoRemovedDialog() {
        SingleButtonAlertDialogFragment.newInstance(getString(R.string.video_removed)).
                show(getSupportFragmentManager(), DIALOG_VIDEO_REMOVED);
    }

    private void showStreamingOfflineDialog() {
        SingleButtonAlertDialogFragment.newInstance(getString(R.string.video_offline)).
                show(getSupportFragmentManager(), DIALOG_VIDEO_OFFLINE);
    }

    /**
     * The detail message depends on whether the source was streamed.
     */
    private void showVideoErrorDialog() {
        SingleButtonAlertDialogFragment.newInstance(
                getString(R.string.video_cannot_play),
                getString(isStreaming ? R.string.video_cannot_stream : R.string.video_not_supported))
                .show(getSupportFragmentManager(), DIALOG_VIDEO_ERROR);
    }

    /**
     * The tag lookup prevents a second loading dialog. Nothing is shown if the episode failed to
     * load.
     */
    private void showVideoLoading() {
        DialogFragment dialog = (DialogFragment) UiUtils.findFragmentByTag(getSupportFragmentManager(), DIALOG_VIDEO_LOADING);
        if (dialog != null) {
            return;
        }
        final Episode episode = getEpisode();
        if (episode != null) {
            StartupDialogFragment.newStartupDialogFragment(episode.getTitle(), episode.getImageUrl(), isStreaming)
                    .show(getSupportFragmentManager(), DIALOG_VIDEO_LOADING);
        }
    }

    /**
     * Allowing state loss lets this run from callbacks that arrive after the state has been saved.
     */
    private void dismissVideoLoading() {
        DialogFragment dialog = (DialogFragment) UiUtils.findFragmentByTag(getSupportFragmentManager(), DIALOG_VIDEO_LOADING);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void showSwitchPlayersDialog() {
        AlertDialogFragment.newInstance(getString(R.string.video_switch_players_dialog_message))
                .show(getSupportFragmentManager(), DIALOG_SWITCH_PLAYERS);
    }

    private void showPlayerSwitchedDialog() {
        SingleButtonAlertDialogFragment.newInstance(getString(R.string.video_player_switched_dialog_message))
                .show(getSupportFragmentManager(), DIALOG_PLAYER_SWITCHED);
    }

    /**
     * Error, removed and offline dialogs close the player. In the switch dialog, the negative
     * button closes the player, and any other button saves surface mode and shows the
     * confirmation. The confirmation relaunches with useSurface set and the current URL and flags.
     */
    @Override
    public void onAlertDialogClick(final AlertDialogFragment dialog, final int button) {
        String tag = dialog.getTag();
        if (tag == null) {
            return;
        }
        switch (tag) {
            case DIALOG_VIDEO_ERROR:
            case DIALOG_VIDEO_REMOVED:
            case DIALOG_VIDEO_OFFLINE:
                finishPlayback();
                dialog.dismissAllowingStateLoss();
                break;
            case DIALOG_SWITCH_PLAYERS:
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    finishPlayback();
                    dialog.dismissAllowingStateLoss();
                } else {
                    settingsManager.setPlayerMode(PlayerMode.EXO_PLAYER_SURFACE);
                    showPlayerSwitchedDialog();
                }
                break;
            case DIALOG_PLAYER_SWITCHED:
                if (getEpisode() != null) {
                    startActivity(createIntent(PlayerActivity.this, getEpisode(), pauseAfterInit, url, true, playFromBeginning, loadBookmark));
                    finishPlayback();
                }
                dialog.dismissAllowingStateLoss();
                break;
        }

    }

    /**
     * Cancelling any alert dialog ends playback.
     */
    @Override
    public void onAlertDialogCancel(final AlertDialogFragment dialog) {
        finishPlayback();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Null before preparePlayer and after releasePlayer; callbacks check it before use.
     */
    private VideoPlayer player;
    /**
     * Set when a new player is built or after an error, and cleared once prepare() has been
     * called.
     */
    private boolean playerNeedsPrepare;
    private EventLogger eventLogger;

    private AudioCapabilities audioCapabilities;

    /**
     * Non-null while a local streaming server session feeds the player. It is closed in onStop and
     * onError.
     */
    private StreamingHttpServer.StreamingSession currentStreamingSession;
    private VideoViewPresentationFragment videoPresentationFragment;

    private CompatiblePresentationHelper presentationHelper;

    /**
     * Source handed to the renderer builder; set by setupVideoSource or LoadingTask.
     */
    private Uri contentUri;

    /**
     * Milliseconds to seek to on the first ready state after prepare.
     */
    private long playerPosition;
    /**
     * While true, the action bar stays visible, auto-play is suppressed and onStop leaves
     * watermarks running.
     */
    private boolean isAnnotationShown;
    private boolean isStreaming;
    /**
     * False until the first ready state after preparePlayer, and false again at the end of
     * playback.
     */
    private boolean isReady;

    /**
     * Wall-clock time of the last play or playing report; 0 means none yet.
     */
    private long timestamp;
    private Referrer referrer;
    /**
     * Read from the player on the first ready state and copied into the entry by the poller.
     */
    private long duration;

    private ScheduledExecutorService pollingExecutor;

    private MediaMode bestMediaMode;
    /**
     * Layout params of the video view, saved in showPreso and reused when clearPreso puts the view
     * back.
     */
    private ViewGroup.LayoutParams layoutParams;

    /**
     * True while LoadingTask owns the start of playback.
     */
    private boolean usingAsyncLoading;
    private boolean playFromBeginning;

    private WatermarkController watermarkController;

    /**
     * Opening the notes drawer pauses playback and hides the controls.
     */
    @Override
    protected void onNotesDrawerOpened() {
        if (player != null) {
            player.pause();
        }
        mediaController.hide();
    }

    /**
     * Resumes through playWhenReady; with no player nothing happens.
     */
    @Override
    protected void onNotesDrawerClosed() {
        if (player != null) {
            player.setPlayWhenReady(true);
            mediaController.show();
        }
    }

    @Override
    public View getContainer() {
        return findViewById(R.id.root);
    }

    private LoadingTask loadingTask;

    /**
     * Runs only while a presentation is active. The video view is taken back from the fragment and
     * added as the root's first child with its saved params, and the local watermark is shown
     * again.
     */
    @Override
    public void clearPreso(boolean animate) {
        if (videoPresentationFragment != null) {
            videoPresentationFragment.tearVideoView();
            videoPresentationFragment.dismiss();
            videoPresentationFragment = null;

            final ViewGroup container = findViewById(R.id.root);
            container.addView((useSurface) ? surfaceView : textureView, 0, layoutParams);
            watermarkController.setWatermarkVisible(true);
        }
    }

    /**
     * Moves the video view out of the root into a fragment on the external display. That fragment
     * draws the watermark for the episode and user, so the local one is hidden. The presentation
     * uses the framework fragment manager, not the support one.
     */
    @Override
    public void showPreso(Display display) {
        videoPresentationFragment = new VideoViewPresentationFragment();
        videoPresentationFragment.setDisplay(this, display);

        View view = (useSurface) ? surfaceView : textureView;
        layoutParams = view.getLayoutParams();

        final ViewGroup container = findViewById(R.id.root);
        container.removeView(view);

        videoPresentationFragment.setVideoView(view);
        videoPresentationFragment.setWatermarkProperties(getEpisode(), user);
        watermarkController.setWatermarkVisible(false);

        videoPresentationFragment.show(getFragmentManager(), "preso");
    }

    /**
     * Thrown by getRendererBuilder for containers other than HLS, MPD or MP4.
     */
    static class UnknownVideoFormatException extends Exception {}
}
