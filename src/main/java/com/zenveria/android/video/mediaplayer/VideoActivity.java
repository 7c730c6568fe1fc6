/*
 * Plays a single episode full screen, either from a local media store or by resolving a remote URL
 * on a background task. onCreate reads slug, content source, user and episode from saved state or
 * intent extras, then builds the shared CustomVideoView, its controller and an optional storyboard
 * preview above the seek bar. onResume shows a loading dialog, picks the video source and then
 * seeks to the saved bookmark and starts; onPrepared starts a PollingThread that copies position
 * and duration into the MediaEntry and periodically posts "playing" actions. onPause, onCompletion
 * and onError stop polling, save the entry and post stop, end or error actions. An annotation mode
 * pauses on a captured frame and suspends that lifecycle handling, and a secondary display can
 * take over the video view through a presentation fragment.
 */
package com.zenveria.android.video.mediaplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.preso.PresentationHelper;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.ContainerType;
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
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.presentation.CompatiblePresentationHelper;
import com.zenveria.android.presentation.ScreensaverPresentationService;
import com.zenveria.android.receiver.MediaButtonIntentReceiver;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.storyboard.StoryboardHandler;
import com.zenveria.android.ui.DoubleTapException;
import com.zenveria.android.ui.DoubleTapHandler;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.ui.adapter.StoryboardFragmentAdapter;
import com.zenveria.android.ui.dialog.AnnotationDialog;
import com.zenveria.android.ui.dialog.ProgressDialogFragment;
import com.zenveria.android.ui.fragment.AnnotationsFragment;
import com.zenveria.android.ui.fragment.presentation.VideoViewPresentationFragment;
import com.zenveria.android.ui.watermark.WatermarkController;
import com.zenveria.android.utils.CustomThread;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.send.BitmapSender;
import com.zenveria.android.video.VideoControllerListener;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Registers itself as the media player's completion, error and prepared listener, as click handler
 * for the loading dialog's cancel button, and as media-button and presentation callback target.
 */
public class VideoActivity extends ZenveriaActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        ProgressDialogFragment.Listener, PresentationHelper.Listener, AnnotationDialog.Annotatible, VideoControllerListener {

    private static final boolean LOG = false;
    /**
     * Delay in milliseconds used for posting network actions, for showing or hiding the seek
     * preview, and before showing the buffering dialog after a seek.
     */
    final private static long DELAY = 100L;
    private static final Logger L = Logger.getLogger(VideoActivity.class);
    /**
     * Menu ids serve as both group id and item id in onCreateOptionsMenu and are matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_SHARE = 14;
    private static final int MENU_ANNOTATIONS = 13;
    /**
     * Multiplier for the preview image relative to the pager frame: a 160x90 dp frame at density 2
     * gives a 320x180 px pager and a 480x270 px image.
     */
    private static final float PREVIEW_SCALE = 1.5f; ;
    @Inject transient IZenveria app;

    /**
     * Ids for the legacy showDialog/onCreateDialog mechanism; each dialog is built once in
     * onCreateDialog and refreshed in onPrepareDialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_LOADING = 2;
    private static final int DIALOG_CANT_PLAY_VIDEO = 3;

    /**
     * Tag used to look up the buffering fragment so at most one is shown at a time.
     */
    private static final String BUFFERING_DIALOG_TAG = "bufferingDialogTag";

    /**
     * Saved-state key for whether the video was paused when the activity was paused or its state
     * was saved.
     */
    private static final String EXTRA_EPISODE_PAUSED = "zenveria:episode-paused";

    @Inject transient ISettingsManager settingsManager;
    @Inject transient DrawableManager drawableManager;
    @Inject transient MediaUtils mediaUtils;

    /**
     * Static, so listeners and other code reach the current view as VideoActivity.videoView; each
     * onCreate replaces it with a new view.
     */
    public static CustomVideoView videoView;

    private String loadingPrefix;

    private String episodeSlug;
    private String url;
    private String source;
    private MediaEntry mediaEntry;

    private LoadingTask loadingTask;

    /**
     * Default user name, replaced in onCreate by the "user" extra when one is present.
     */
    private String user = "app_context_system";

    /**
     * Set from !isPlaying() in onPause and onSaveInstanceState and restored in onCreate; when
     * true, seekAndStart pauses instead of starting.
     */
    private boolean episodePaused;
    
    /** set to true if onPause() is called */
    private boolean wasActivityPaused;

    /**
     * True while LoadingTask resolves the URL; onResume then leaves seekAndStart to
     * LoadingTask.onPostExecute, which clears this flag.
     */
    private boolean usingAsyncLoading;

    private MediaButtonIntentReceiver mediaButtonIntentReceiver;

    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseContentSourceManager contentSourceManager;
    @Inject transient BaseMediaManager mediaManager;
    @Inject transient INetworkManager networkManager;

    /**
     * Set once seekAndStart has run; media-button play/pause presses are ignored before that.
     */
    private boolean wasInitialized;

    /**
     * While true, onResume, onPause and onStop skip their playback handling, and the menu offers
     * Share instead of Annotation.
     */
    private boolean isAnnotationShown;

    private ContentSource contentSource;
    private User currentUser;
    /**
     * True when the activity was created in any orientation other than landscape; onStop only
     * finishes the activity itself when this is false.
     */
    private boolean willBeKilledBySystem;
    /**
     * Read from the "PAUSE_AFTER_INIT" extra; when true, seekAndStart seeks to the bookmark
     * without starting playback.
     */
    private boolean pauseAfterInit;
    /**
     * Local HTTP session created in onResume for HLS videos or stores without file access; onPause
     * closes it and clears the reference.
     */
    private StreamingHttpServer.StreamingSession currentStreamingSession;
    private VideoController controller;
    private View streamingV;
    private PollingThread pollingThread;
    private Episode episode;
    /**
     * Chooses between the "cannot stream" and "not supported" messages in the error dialog and
     * shows the streaming indicator in the loading dialog.
     */
    private boolean isStreaming;

    /**
     * Extras written here use the same keys that onCreate and onSaveInstanceState read, so both
     * the first creation and a restore take the same path.
     */
    public static Intent createIntent(final Context context, final String contentSourceSlug, final String slug, final String userName, final String externalUrl) {
        return new Intent(context, VideoActivity.class).putExtra("contentsource", contentSourceSlug).putExtra("slug", slug).putExtra("user", userName)
                .putExtra("url", externalUrl);
    }

    /**
     * With no external URL, onResume plays from the local store when the entry is downloaded,
     * otherwise LoadingTask resolves a URL.
     */
    public static Intent createIntent(final Context context, final Episode episode, final boolean pauseAfterInit) {
        return createIntent(context, episode, pauseAfterInit, null);
    }

    /**
     * Injection must run first because the final storyboardHandler and deviceSettings fields are
     * taken from the injected app and settingsManager.
     */
    public VideoActivity() {
        Zenveria.getComponent().inject(this);
        storyboardHandler = app.getStoryboardHandlerResized();
        deviceSettings = settingsManager.getLastActiveDeviceSettings();
    }

    /**
     * Also puts the episode as a parcel so onCreate can skip the database lookup.
     */
    public static Intent createIntent(final Context context, final Episode episode, final boolean pauseAfterInit, final String externalUrl) {
        return createIntent(context, episode.contentSourceSlug, episode.slug, episode.getUser(), externalUrl).putExtra("episode", episode).putExtra("PAUSE_AFTER_INIT",
                pauseAfterInit);
    }

    /**
     * Used here only to clear its cache in onStop; the preview pager uses its own
     * StoryboardHandler.
     */
    private final StoryboardHandler storyboardHandler;
    private ViewPager previewPager;

    private WatermarkController watermarkController;
    private final DeviceSettings deviceSettings;
    private BitmapSender bitmapSender;
    /**
     * Created with the activity on the main thread; PollingThread posts UI work through it.
     */
    private final Handler handler = new Handler();
    /**
     * Lock held while the buffering dialog is shown or dismissed, so the two seek callbacks don't
     * interleave the fragment operations.
     */
    private final Object bufferProgressSync = new Object();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        L.d("onCreate()");

        // Captured once at creation; later orientation changes do not update it.
        willBeKilledBySystem = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        wasActivityPaused = false;

        // Routes media-button broadcasts to onMediaButtonPlayPause; registered in onResume and
        // unregistered in onPause.
        mediaButtonIntentReceiver = new MediaButtonIntentReceiver((VideoControllerListener) this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.video);

        Toolbar toolbar = (Toolbar) findViewById(R.id.video_toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        // On first creation the intent extras stand in for the saved bundle; both carry the same
        // keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        episodeSlug = savedInstanceState.getString("slug");
        source = savedInstanceState.getString("contentsource");
        user = savedInstanceState.getString("user");
        url = savedInstanceState.getString("url");

        // Guarantees a non-null user for ItemId.make and the posted network actions.
        if (user == null) {
            user = "app_context_system";
        }

        // A parceled episode is preferred; otherwise it is looked up in the database by slug,
        // content source and user.
        episode = savedInstanceState.getParcelable("episode");
        if (episode == null) {
            episode = databaseManager.getEpisode(ItemId.make(episodeSlug, source, user));
        }
        episodePaused = savedInstanceState.getBoolean(EXTRA_EPISODE_PAUSED, false);
        pauseAfterInit = savedInstanceState.getBoolean("PAUSE_AFTER_INIT", false);
        // The default user maps to NULL_USER without looking up a content source, so contentSource
        // stays null; LoadingTask checks for that before removing a user.
        if (user == null || UserName.isDefault(user)) {
            currentUser = User.NULL_USER;
        } else {
            contentSource = contentSourceManager.getContentSource(source);
            currentUser = contentSource.getUserByName(user);
        }

        setupActionBar(episode.getTitle());
        
        // Stops whatever the player manager service is playing before the video starts, when the
        // service is available.
        final PlayerManagerService playerManagerService = Zenveria.getPlayerManager(false);
        if (playerManagerService != null) {
            playerManagerService.stop();
        }
        loadingPrefix = getString(R.string.loading_prefix);
        // A fresh view per creation; it becomes the new value of the static videoView.
        videoView = new CustomVideoView(this);
        
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        final RelativeLayout rt = (RelativeLayout) findViewById(R.id.video_container);
        // Inserted at index 0 so it is drawn behind the container's other children.
        rt.addView(videoView, 0, layoutParams);

        // Flags the next-video case when play() was called from a previous instance less than 3000
        // ms ago; a call at t and creation at t+1200 gives 1200 < 3000, so the flag is true.
        videoView.setNextVideoCompatibility(System.currentTimeMillis() - lastPlayCallFromThisActivity < 3000);
        mediaEntry = mediaManager.getEpisodeMediaEntry(episode, true);
        // Without a running service, the now-playing episode is set later on the UI timer through
        // getPlayerManager() with no argument.
        if (playerManagerService != null) {
            playerManagerService.setNowPlaying(episode);
        } else {
            Zenveria.getUiTimer().schedule(new TimerTask() {

                @Override
                public void run() {
                    Zenveria.getPlayerManager().setNowPlaying(episode);
                }
            }, 0);
        }
        // The controller must exist before initPreviewPager, which adds a seek bar listener to it.
        initController();
        initPreviewPager();
        videoView.setVideoViewListener(new VideoListener());

        // Lets an app-wide "Exit" broadcast end playback; unregistered in onDestroy.
        registerReceiver(onExit, new IntentFilter("com.zenveria.android.intent.Exit"));

        watermarkController = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));

        // Must be created here because onResume and onPause call into it.
        presentationHelper = new CompatiblePresentationHelper(this, this);
        // Runs after mediaEntry is loaded so a fully watched episode starts from 0.
        tuneBookmark();
        // Every touch on the container is forwarded to the controller and consumed by returning
        // true.
        findViewById(R.id.video_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected User getActiveUser() {
        return currentUser;
    }

    /**
     * Shows an up arrow without the app icon; the home item then leads to onBackPressed through
     * onOptionsItemSelected.
     */
    private void setupActionBar(String title) {
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(title);
    }

    /**
     * Sizes the pager height to the storyboard frame height times density and derives a fragment
     * scale of frame width / display width × density; a 160 wide frame, density 2 and a 1080 px
     * display give about 0.296.
     */
    private void initPreviewPager() {
        final ItemId itemId;
        if (episode != null) {
            itemId = episode.getItemId();
        } else {
            itemId = ItemId.make(episodeSlug, source, user);
        }
        // A separate handler from the resized one in storyboardHandler; the seek listener below
        // reads frames through it.
        final StoryboardHandler previewStoryboardHandler = new StoryboardHandler();
        // Without a storyboard there is no preview and no seek listener is added, so previewPager
        // stays null.
        if (!previewStoryboardHandler.isStoryboardExisted(itemId)) {
            return;
        }
        final Rect rect = previewStoryboardHandler.getFrameRect(itemId);
        previewPager = (ViewPager) findViewById(R.id.preview_pager);
        final float density = getResources().getDisplayMetrics().density;
        final int previewPagerWidth = (int) (rect.width() * density);
        final int previewPagerHeight = (int) (rect.height() * density);
        final ViewGroup.LayoutParams pagerLayoutParams = previewPager.getLayoutParams();
        pagerLayoutParams.height = previewPagerHeight;
        previewPager.setLayoutParams(pagerLayoutParams);
        final int displayWidth = app.getDisplaySize().x;
        final float scale = (float) rect.width() / displayWidth * density;
        if (previewStoryboardHandler.isStoryboardExisted(itemId)) {
            previewPager.setAdapter(new StoryboardFragmentAdapter(getSupportFragmentManager(), itemId, scale, previewStoryboardHandler.getStoryboardFiles(itemId)));
        }
        final ImageView imageView = (ImageView) findViewById(R.id.preview_imageview);
        final ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        imageLayoutParams.width = (int) (previewPagerWidth * PREVIEW_SCALE);
        imageLayoutParams.height = (int) (previewPagerHeight * PREVIEW_SCALE);
        imageView.setLayoutParams(imageLayoutParams);

        controller.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The listener's own handler delays showing and hiding the preview container.
            private final Handler handler = new Handler();
            // The first page jump after a drag starts is not animated; reset to true when tracking
            // stops.
            private boolean firstShowing = true;

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Hides the preview container DELAY ms after the finger lifts.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.preview_container).setVisibility(View.GONE);
                    }
                }, DELAY);
                firstShowing = true;
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Shows the preview only if a drag is still in progress after DELAY, so a short
                // tap on the bar does not show it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (controller.isDragging()) {
                            findViewById(R.id.preview_container).setVisibility(View.VISIBLE);
                        }
                    }
                }, DELAY);
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (controller.isDragging()) {
                    final int max = seekBar.getMax();
                    final int count = ((StoryboardFragmentAdapter) previewPager.getAdapter()).getFramesCount();
                    // Maps seek progress to a frame index: progress 500 of max 1000 with 40 frames
                    // gives 20; progress equal to max gives 40, which the check below skips.
                    final int fragmentId = (int) (progress / (float) max * count);
                    if (fragmentId < count) {
                        previewPager.setCurrentItem(fragmentId, !firstShowing);
                        firstShowing = false;
                        final Bitmap bitmap = previewStoryboardHandler
                                .getFrameBitmap(itemId, ((StoryboardFragmentAdapter) previewPager.getAdapter()).getFrameFileName(fragmentId));
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        });

    }

    /**
     * A fully watched entry gets bookmark 0, so seekAndStart starts from the beginning instead of
     * the end.
     */
    private void tuneBookmark() {
        if (mediaEntry == null) {
            mediaEntry = mediaManager.getEpisodeMediaEntry(episode, true);
        }
        if (mediaEntry != null && mediaEntry.getExperiencedStatus() == MediaEntry.ExperiencedStatus.FULL) {
            mediaEntry.setBookmark(0);
        }
    }

    /**
     * Wires next/previous buttons, player listeners, watermark sizing and controller visibility;
     * the next button gets a null listener when there is no next episode.
     */
    private void initController() {
        controller = new VideoController(this, (ViewGroup) findViewById(R.id.media_controll_holder));
        final com.zenveria.android.utils.MediaUtils utils = new MediaUtils();
        final Episode nextEp = utils.getNextEpisode(episode, false);
        final Episode prevEp = utils.getPrevEpisode(episode);
        controller.setPrevNextListeners(nextEp != null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(nextEp);
            }
        } : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous plays the previous episode only within the first 10000 ms: a bookmark
                // of 8000 plays it, one of 25000 seeks to 0; the bookmark is kept current by
                // PollingThread.
                if (mediaEntry.getBookmark() <= 10000 && prevEp != null) {
                    play(prevEp);
                } else {
                    videoView.seekTo(0);
                }
            }
        });
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        // Keeps the watermark sized to the rectangle the video is actually drawn in.
        videoView.setOnVideoSizeChangedListener(new VideoView2.VideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, Rect videoRect) {
                watermarkController.onContentSizeChanged(videoRect.width(), videoRect.height());
            }
        });
        // Showing the controls also shows the action bar and system UI; hiding dims the system UI
        // and hides the bar only while playing, and keeps the bar while annotating so its Share
        // item stays reachable.
        controller.setVisibilityListener(new VideoController.VisibilityListener() {
            @SuppressLint("NewApi")
            @Override
            public void onShow() {
                getSupportActionBar().show();
                VideoActivity.videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            @SuppressLint("NewApi")
            @Override
            public void onHide() {
                if (videoView.isPlaying()) {
                    VideoActivity.videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    if (!isAnnotationShown) {
                        getSupportActionBar().hide();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the sender clean up what it prepared for a share once the user returns.
        if (bitmapSender != null) {
            bitmapSender.cleanup();
        }

        // Stops the screensaver presentation while the video is in front.
        final Intent idleIntent = new Intent(this, ScreensaverPresentationService.class);
        stopService(idleIntent);

        L.d("onResume()");
        presentationHelper.onResume();

        // Returning from annotation reloads nothing; the video stays where showAnnotation paused
        // it.
        if (isAnnotationShown) {
            return;
        }

        // The loading dialog is dismissed by PollingThread on the first positive position, or by
        // dismissDialogs in onPause.
        showDialogSafe(DIALOG_LOADING);

        currentStreamingSession = null;

        // An external URL or a not-downloaded entry is resolved on LoadingTask; a downloaded HLS
        // entry plays through a local HLS session; other downloaded entries play from a file when
        // the store allows file access, otherwise through a local media session.
        if (url != null || !mediaEntry.isDownloaded()) {
            // Only a not-downloaded entry counts as streaming here; LoadingTask sets the flag
            // again once a URL is set on the view.
            isStreaming = !mediaEntry.isDownloaded();
            // Loading External Video
            usingAsyncLoading = true;
            loadingTask = new LoadingTask();
            loadingTask.execute();
        } else {
            try {
                MediaStore mediaStore = app.getMediaStore(mediaEntry.getStoreType());
                if (mediaEntry.isVideoOfType(ContainerType.HLS)) {
                    currentStreamingSession = app.getStreamingServer().createHlsSession(mediaStore, mediaEntry);
                    final String playingVideoURL = currentStreamingSession.getLocalUrl();
                    videoView.setVideoPath(playingVideoURL);
                } else {
                    if (mediaStore.supportsFileAccess()) {
                        File videoFile = mediaStore.getMediaStoreItem(mediaEntry.getItemId()).getFile();
                        videoView.setVideoFile(videoFile);
                    } else {
                        MediaStore.MediaStoreItem video = mediaStore.getMediaStoreItem(mediaEntry.getItemId());
                        currentStreamingSession = app.getStreamingServer().createMediaSession(video);
                        final String playingVideoURL = currentStreamingSession.getLocalUrl();
                        videoView.setVideoPath(playingVideoURL);
                    }
                }
            } catch (Exception e) {
                // probably file couldn't be opened
                showDialog(DIALOG_CANT_PLAY_VIDEO);
            }
        }
        IntentFilter fi = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // A high priority for the ordered media-button broadcast lets this receiver get it before
        // receivers with lower priority.
        fi.setPriority(60000);
        registerReceiver(mediaButtonIntentReceiver, fi);

        if (!usingAsyncLoading) {
            // If we're using background thread for loading, then this logic will be called on complete of it
            seekAndStart();
        }
    }

    /**
     * Starts playback unless the episode was paused or pauseAfterInit is set, then seeks to the
     * stored bookmark, clamping negative values to 0.
     */
    private void seekAndStart() {
        // when activity is re-created start button stops to work - reshow dialog to unblock UI
        if (wasActivityPaused) {
            showDialogSafe(DIALOG_LOADING);
        }

        videoView.requestFocus();
        // With pauseAfterInit but not episodePaused, the video is neither started nor paused, only
        // seeked.
        if (!episodePaused && !pauseAfterInit) {
            videoView.start();
        } else {
            if (episodePaused) {
                try {
                    // this call can throw when the video surface isn't ready yet
                    videoView.pause();
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }

        // From here on media-button presses toggle play and pause.
        wasInitialized = true;

        // The millisecond bookmark is cast to int for seekTo.
        int bookmark = (int) mediaEntry.getBookmark();
        videoView.seekTo(bookmark <= 0 ? 0 : bookmark);
    }

    /**
     * Captures paused state, stops polling, pauses, saves the entry with a "stop" action and
     * closes any local streaming session, in that order.
     */
    @Override
    protected void onPause() {
        presentationHelper.onPause();
        super.onPause();

        if (isAnnotationShown) {
            return;
        }

        // Read before videoView.pause() below so it reflects whether the user had paused, not the
        // pause made here.
        episodePaused = !videoView.isPlaying();

        unregisterReceiver(mediaButtonIntentReceiver);

        // The loading task is cancelled only when the activity is finishing; otherwise it keeps
        // running across the pause.
        if (isFinishing() && loadingTask != null) {
            loadingTask.cancel(true);
        }

        // Polling stops before the entry is committed so the loop no longer updates it.
        if (pollingThread != null) {
            pollingThread.stopThread();
            pollingThread = null;
        }
        videoView.pause();

        commitMediaEntry(true);

        dismissDialogs();
        // Makes the next seekAndStart show the loading dialog again.
        wasActivityPaused = true;
        // Close the local streaming session, if any.
        if (currentStreamingSession != null) {
            currentStreamingSession.close();
            currentStreamingSession = null;
        }
    }

    /**
     * Unregistering the exit receiver is wrapped so an exception there is only logged and the
     * loading task and player release still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(onExit);
        } catch (Exception e) {
            L.w(e);
        }

        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        videoView.releaseMediaPlayerAsync();
    }

    @SuppressLint("Override")
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with watermarkController.pause() in onStop.
        this.watermarkController.resume();
    }

    @SuppressLint("Override")
    @Override
    protected void onStop() {
        super.onStop();
        if (!isAnnotationShown) {
            if (videoView != null) {
                // Passes the current URL to the view's stopPlayback overload.
                videoView.stopPlayback(url);
            }
            // An activity created in landscape finishes itself when stopped; one created in
            // another orientation is left to the system.
            if (!willBeKilledBySystem && !isFinishing()) {
                finish();
            }
        }
        this.watermarkController.pause();
        storyboardHandler.clearCache();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ERROR: {
                // In debug mode the current URL is copied to the clipboard and a toast announces
                // it.
                if (Zenveria.isDebugInfoEnabled) {
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(url);
                    Toast.makeText(this, getString(R.string.url_copied), Toast.LENGTH_LONG).show();
                }

                StringBuilder msg = new StringBuilder(150);
                if (isStreaming) {
                    msg.append(getString(R.string.video_cannot_stream));
                } else {
                    msg.append(getString(R.string.video_not_supported));
                }

                // Both the OK button and cancelling the error dialog end playback.
                return new AlertDialog.Builder(this).setTitle(getString(R.string.video_cannot_play)).setMessage(msg.toString()).setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishPlayback();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishPlayback();
                            }
                        }).create();
            }

            // The cancel button (via onClick) and back-cancel both go through onCancel; touching
            // outside does not cancel.
            case DIALOG_LOADING: {
                final android.app.Dialog loadDialog = new android.app.Dialog(this);
                loadDialog.setContentView(R.layout.loading_media);
                loadDialog.setTitle(R.string.loading);
                loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        VideoActivity.this.onCancel();
                    }
                });
                loadDialog.findViewById(R.id.cancel).setOnClickListener(this);
                loadDialog.setCanceledOnTouchOutside(false);
                return loadDialog;
            }

            // Only the OK button ends playback here; no cancel listener is set.
            case DIALOG_CANT_PLAY_VIDEO:
                return new AlertDialog.Builder(this).setMessage(getString(R.string.video_removed)).setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishPlayback();
                            }
                        }).create();

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Runs on each showing, so the loading dialog always shows the current episode title,
     * thumbnail and streaming indicator.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_LOADING:
                dialog.setTitle(R.string.loading);
                TextView loadText = (TextView) dialog.findViewById(R.id.loadingtext);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                if (episode != null) {
                    loadText.setText(loadingPrefix + " '" + episode.getTitle() + "'");
                    loadText.setMinimumWidth(275);
                    final int size = (int) getResources().getDimension(R.dimen.IconSize);
                    // When fetchDrawableOnThread returns false the default thumbnail is shown
                    // instead.
                    if (!drawableManager.fetchDrawableOnThread(episode.getImageUrl(), size, imageView, false)) {
                        imageView.setImageDrawable(DrawableManager.getDefautThumb());
                    }
                } else {
                    loadText.setText(R.string.loading);
                    imageView.setImageDrawable(DrawableManager.getDefautThumb());

                }
                streamingV = dialog.findViewById(R.id.streaming);
                streamingV.setVisibility(isStreaming ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            onCancel();
        }
    }

    /**
     * Used by both cancel paths of the loading dialog and by the progress fragment's cancel
     * callback.
     */
    void onCancel() {
        _dismissDialog(DIALOG_LOADING);
        videoView.stopPlayback();
        finishPlayback();
    }

    /**
     * Writes the keys that createIntent uses so onCreate restores from either source;
     * episodePaused is recomputed from the view at this moment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (episodeSlug != null) {
            outState.putString("slug", episodeSlug);
        }
        if (url != null) {
            outState.putString("url", url);
        }
        outState.putString("contentsource", source);
        outState.putString("user", user);
        outState.putParcelable("episode", episode);
        episodePaused = !videoView.isPlaying();
        outState.putBoolean(EXTRA_EPISODE_PAUSED, episodePaused);
    }

    /**
     * A completion call arriving while a previous one is still running returns at once.
     */
    private boolean inCompletionRestart;

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (inCompletionRestart) {
            return;
        }
        inCompletionRestart = true;

        if (pollingThread != null) {
            pollingThread.stopThread();
            pollingThread = null;
        }
        commitMediaEntry(false);
        // Counts playback as finished within 5000 ms of the end: with duration 600000, a bookmark
        // of 596000 (≥ 595000) finishes, 590000 leaves the activity open.
        if (mediaEntry.getBookmark() >= (mediaEntry.getDuration() - 5000L)) {
            // general play end, finish playback UI
            Zenveria.getPlayerManager().playbackFinished(episode, this);
            finishPlayback();
        }
        inCompletionRestart = false;
    }

    /**
     * Once set, commitMediaEntry stops posting stop/end actions, so an error is reported only as
     * "error".
     */
    private boolean isError;

    /**
     * Returning true marks the error as handled, which per the MediaPlayer contract means
     * onCompletion is not called for it.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isError = true;

        showDialogSafe(DIALOG_ERROR);
        if (pollingThread != null) {
            pollingThread.stopThread();
            pollingThread = null;
        }
        commitMediaEntry(false);

        final Time nowTime = new Time(Time.TIMEZONE_UTC);
        nowTime.setToNow();
        // The error action carries zero position and duration.
        postPlaybackAction(episodeSlug, "error", url, 0, 0, getIntentReferrer());
        return true;
    }

    /**
     * Schedules the network call on the network timer after DELAY, so callers on the UI or polling
     * thread don't block; the item id uses the activity's source and user at the time the task
     * runs.
     */
    protected void postPlaybackAction(final String slug, final String action, final String url, final long currentMediaTime, final long durationMedia,
            final Referrer referrer) {
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                networkManager.postAction(ItemId.make(slug, source, user), "video", action, url, currentMediaTime, durationMedia, referrer);
            }
        }, DELAY);

    }

    /**
     * Any earlier polling thread is stopped and replaced by a new one for the current episode.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (pollingThread != null) {
            pollingThread.stopThread();
        }
        pollingThread = new PollingThread(episode.slug);
        pollingThread.start();
    }

    /**
     * Posts "stop" when pausing and "end" otherwise, unless an error occurred; the entry is saved
     * to the database in every case, even when reading it throws IllegalStateException.
     */
    private void commitMediaEntry(boolean pause) {

        if (mediaEntry != null) {
            try {
                final long bookmarkInMS = mediaEntry.getBookmark();
                final long durationInMS = mediaEntry.getDuration();
                // isComplete is only logged.
                final boolean isComplete = bookmarkInMS >= durationInMS;

                L.d("VideoActivity.commitMediaEntry: bookmarkInMS=%d durationInMS=%d isComplete=%b", bookmarkInMS, durationInMS, isComplete);
                if (!isError) {
                    postPlaybackAction(mediaEntry.slug, pause ? "stop" : "end", url, bookmarkInMS, durationInMS, getIntentReferrer());
                }
            } catch (IllegalStateException e) {
                L.e("PlayerManager.stop: error on setting bookmark: " + e);
            }
            mediaEntry.saveToDatabase();
        }
    }

    /**
     * The tag lookup keeps a second buffering dialog from being added.
     */
    private void showBufferingDialog() {
        if (getSupportFragmentManager().findFragmentByTag(BUFFERING_DIALOG_TAG) == null) {
            ProgressDialogFragment dialog = ProgressDialogFragment.newIndeterminateDialog(getString(R.string.buffering));
            synchronized (bufferProgressSync) {
                dialog.show(this, BUFFERING_DIALOG_TAG);
            }
        }
    }

    private void dismissBufferingDialog() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(BUFFERING_DIALOG_TAG);
        // The instanceof check also covers the case where no fragment is found.
        if (fragment instanceof ProgressDialogFragment) {
            synchronized (bufferProgressSync) {
                ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Static so it survives into the activity started by play(); onCreate compares it with the
     * current time.
     */
    private static long lastPlayCallFromThisActivity;

    /**
     * Ends the current playback before the base class plays the next episode, and records the time
     * for the next instance's 3000 ms check.
     */
    @Override
    public void play(Episode episode) {
        finishPlayback();
        lastPlayCallFromThisActivity = System.currentTimeMillis();
        super.play(episode);
    }

    /**
     * Clears the now-playing episode; the isFinishing guard stops repeated finish() calls from the
     * several paths that end playback.
     */
    @Override
    public void finishPlayback() {
        Zenveria.getPlayerManager().setNowPlaying(null);
        if (!isFinishing()) {
            this.finish();
        }
    }

    protected final BroadcastReceiver onExit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishPlayback();
        }
    };

    @Override
    public void onMediaButtonPlayPause() {
        if (wasInitialized) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
    }

    /**
     * Decoded from the "referrer" extra on every call.
     */
    @Override
    public Referrer getIntentReferrer() {
        return Referrer.decodeFromString(getIntent().getStringExtra("referrer"));
    }

    @Override
    public void onDialogCancel(ProgressDialogFragment instance) {
        onCancel();
    }

    /**
     * Turns view events into network actions; started makes sure only one "play" is posted per
     * start after a pause.
     */
    private class VideoListener implements CustomVideoView.VideoViewListener {
        private boolean started;

        @Override
        public void onPause(CustomVideoView vv) {
            started = false;
            postPlaybackAction(episodeSlug, "stop", url, videoView.getCurrentPosition(), videoView.getDuration(), getIntentReferrer());
        }

        private final AtomicBoolean isSeeking = new AtomicBoolean();
        private final Handler handler = new Handler();
        private int lastSeekPosition = -1;

        @Override
        public void onSeek(CustomVideoView vv, int oldPosMS, int newPosMS) {
            // "seekstart" is posted when the new position is earlier and "seekend" when it is
            // later: 60000 to 30000 posts "seekstart"; equal positions post nothing.
            if (started && oldPosMS != newPosMS) {
                postPlaybackAction(episodeSlug, oldPosMS > newPosMS ? "seekstart" : "seekend", url, newPosMS, videoView.getDuration(), getIntentReferrer());
            }
            // The first seek, such as the bookmark seek in seekAndStart, shows no buffering
            // dialog; later seeks show it if still seeking after DELAY and dismiss it after 2000
            // ms if the seek has finished.
            if (lastSeekPosition != -1) {
                isSeeking.set(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Synchronized on isSeeking to pair with onSeekFinished, so the check and
                        // the show cannot interleave with the flag being cleared.
                        synchronized (isSeeking) {
                            if (isSeeking.get()) {
                                showBufferingDialog();
                            }
                        }
                    }
                }, DELAY);
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        synchronized (isSeeking) {
                            if (!isSeeking.get()) {
                                dismissBufferingDialog();
                            }
                        }
                    }
                }, 2 * 1000);
            }
            lastSeekPosition = newPosMS;
        }

        @Override
        public void onStart(CustomVideoView vv) {
            if (!started) {
                started = true;
                postPlaybackAction(episodeSlug, "play", url, videoView.getCurrentPosition(), videoView.getDuration(), getIntentReferrer());
            }
        }

        @Override
        public void onSeekFinished() {
            synchronized (isSeeking) {
                isSeeking.set(false);
                dismissBufferingDialog();
            }
        }
    };

    /**
     * Posts an initial "play", then every 750 ms copies position and duration into mediaEntry;
     * more than 30000 ms after the last post it posts "playing" and saves the entry.
     */
    private class PollingThread extends CustomThread {

        private final String slug;

        public PollingThread(String slug) {
            super("PollingThread");
            this.slug = slug;
        }

        @Override
        protected void perform() throws InterruptedException {
            int currentMediaTime = videoView.getCurrentPosition();
            int durationMedia = videoView.getDuration();
            final Time lastRunTime = new Time(Time.TIMEZONE_UTC);
            lastRunTime.setToNow();
            final Referrer referrer = getIntentReferrer();
            postPlaybackAction(slug, "play", url, currentMediaTime, durationMedia, referrer);
            long lastActionTime = System.currentTimeMillis();
            // 15 × 2 × 1000 = 30000 ms between "playing" actions.
            final long POST_DELAY = (long) (15 * 2 * 1000);
            isRun = true;
            boolean isFirstTime = true;
            // Run once on the UI thread via the activity's handler, when playback first reports a
            // positive position.
            final Runnable setupWatermarkRunnable = new Runnable() {

                @Override
                public void run() {
                    watermarkController.setupWatermark(episode, currentUser);
                    _dismissDialog(DIALOG_LOADING);
                }
            };
            while (isRun && !isFinishing()) {
                if (videoView != null) {
                    currentMediaTime = videoView.getCurrentPosition();
                    durationMedia = videoView.getDuration();
                    // A zero position is skipped so a not-yet-started player does not overwrite
                    // the bookmark.
                    if (currentMediaTime > 0) {
                        if (isFirstTime) {
                            VideoActivity.this.handler.post(setupWatermarkRunnable);
                            isFirstTime = false;
                        }
                        mediaEntry.setDuration(durationMedia);
                        mediaEntry.setBookmark(currentMediaTime);
                        L.d("PollingThread: saving bookmark=%d duration=%d", currentMediaTime, durationMedia);
                    }

                    if (System.currentTimeMillis() - lastActionTime > POST_DELAY) {
                        lastActionTime = System.currentTimeMillis();
                        lastRunTime.setToNow();
                        postPlaybackAction(slug, "playing", url, currentMediaTime, durationMedia, referrer);
                        mediaEntry.saveToDatabase();
                    }
                    this.waitFor(3 * 250);
                }
            }
        }
    }

    /**
     * Resolves the best URL off the UI thread and then sets it on the view and calls seekAndStart
     * on the UI thread.
     */
    class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Overwrites url even when an external URL was passed in.
                url = networkManager.getContentBestUrl(ItemId.of(episode), false).getUrl();
            } catch (AuthenticationException | IOException e) {
                L.w(e);
                url = null;
            } catch (NoBindingException e) {
                L.e(e);
                if (contentSource != null) {
                    contentSource.removeUser(user);
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        app.onAccountChanged(VideoActivity.this);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Null or empty url shows the "can't play" dialog; seekAndStart still runs afterwards
            // in both branches.
            if (TextUtils.isEmpty(url)) {
                showDialog(DIALOG_CANT_PLAY_VIDEO);
            } else {
                try {
                    videoView.setVideoPath(url);
                    L.d("*** Playing external video, URL=%s", url);
                    isStreaming = true;
                } catch (Exception e) {
                    showDialog(DIALOG_CANT_PLAY_VIDEO);
                    L.w("setVideo %s", e, url);
                }
            }
            seekAndStart();
            usingAsyncLoading = false;
        }

    }

    /**
     * Only when a presentation fragment exists: tears it down and puts videoView back at index 0
     * with the centered full-size params used in onCreate, then shows the local watermark again.
     */
    @Override
    public void clearPreso(boolean restoreController) {
        if (videoPresentationFragment != null) {
            videoPresentationFragment.tearVideoView();
            videoPresentationFragment.dismiss();
            videoPresentationFragment = null;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            final RelativeLayout rt = (RelativeLayout) findViewById(R.id.video_container);
            rt.addView(videoView, 0, layoutParams);
            watermarkController.setWatermarkVisible(true);
        }
    }

    private CompatiblePresentationHelper presentationHelper;
    private VideoViewPresentationFragment videoPresentationFragment;

    /**
     * The view is removed from its container before being handed to the fragment, since an Android
     * view can have only one parent; the fragment draws its own watermark, so the local one is
     * hidden.
     */
    @Override
    public void showPreso(Display display) {
        videoPresentationFragment = new VideoViewPresentationFragment();
        videoPresentationFragment.setDisplay(this, display);
        final RelativeLayout rt = (RelativeLayout) findViewById(R.id.video_container);
        rt.removeView(videoView);
        videoPresentationFragment.setVideoView(videoView);
        videoPresentationFragment.setWatermarkProperties(episode, currentUser);
        watermarkController.setWatermarkVisible(false);
        // Uses the framework fragment manager, not the support one used elsewhere.
        videoPresentationFragment.show(getFragmentManager(), "preso");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Annotation needs the device setting and normal mode; Share appears only in annotation
        // mode, and invalidateOptionsMenu rebuilds the menu after each switch.
        if (deviceSettings.isShowRichAnnotations() && !isAnnotationShown) {
            menu.add(MENU_ANNOTATIONS, MENU_ANNOTATIONS, 0, R.string.annotation).setIcon(R.drawable.ic_edit_white)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (isAnnotationShown) {
            menu.add(MENU_SHARE, MENU_SHARE, 0, R.string.share).setIcon(R.drawable.ic_share_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A repeated tap within DoubleTapHandler's window throws, and the tap is consumed without
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            DoubleTapHandler.avoid();
        } catch (DoubleTapException e) {
            L.d("Ignoring double tap on menu item");
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case MENU_ANNOTATIONS:
                showAnnotation();
                break;
            case MENU_SHARE:
                // Shares the annotated bitmap under a title built from the episode title and a UTC
                // timestamp; bitmapSender is kept so onResume can clean it up.
                AnnotationsFragment fragment = (AnnotationsFragment) getSupportFragmentManager().findFragmentById(R.id.annotation_container);
                bitmapSender = new BitmapSender(fragment.getBitmap(), getString(R.string.annotation_file_title, episode.getTitle(), Utils.timestampToUtc(System
                        .currentTimeMillis())));
                bitmapSender.send(this, getString(R.string.annotation_email_title, episode.getTitle()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In annotation mode back shows the AnnotationDialog instead of leaving; otherwise playback
     * ends before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isAnnotationShown) {
            AnnotationDialog dialog = new AnnotationDialog();
            dialog.show(getSupportFragmentManager(), "annotationDialog");
        } else {
            finishPlayback();
            super.onBackPressed();
        }
    }

    /**
     * Pauses first so the captured frame matches the paused position; with no frame, playback
     * resumes and annotation mode is not entered.
     */
    private void showAnnotation() {
        VideoActivity.videoView.pause();
        Bitmap frame = VideoActivity.videoView.getBitmap();
        if (frame != null) {
            // Set before invalidateOptionsMenu so the rebuilt menu shows Share.
            isAnnotationShown = true;
            controller.hide();
            getSupportActionBar().show();
            AnnotationsFragment fragment = AnnotationsFragment.newInstance(frame);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.annotation_container, fragment).commitAllowingStateLoss();
            invalidateOptionsMenu();
        } else {
            VideoActivity.videoView.start();
        }
    }

    /**
     * Does nothing when no annotation fragment is attached; otherwise removes it, resumes the
     * video and shows the controls again.
     */
    @Override
    public void hideAnnotation() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.annotation_container);
        if (fragment != null) {
            isAnnotationShown = false;
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).remove(fragment)
                    .commitAllowingStateLoss();
            VideoActivity.videoView.start();
            invalidateOptionsMenu();
            controller.show();
        }
    }
}
