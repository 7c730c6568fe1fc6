package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;


import com.squareup.otto.Subscribe;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.PostActionEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.PlaybackActionListener;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.presentation.ScreensaverPresentationService;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.ui.dialog.ContextAuthDialog;
import com.zenveria.android.ui.dialog.PinSetAuthDialog;
import com.zenveria.android.ui.listener.ZenveriaNextListener;
import com.zenveria.android.ui.listener.ZenveriaPrevListener;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.video.exoplayer.PlayerActivity;
import com.zenveria.android.video.mediaplayer.VideoActivity;

import java.util.ArrayList;
import java.util.TimerTask;


/**
 * Base of the screens of the application. The injected managers (contentSourceManager, app, networkManager,
 * databaseManager, settingsManager, mediaManager, mediaUtils, channelsManager) and the registration on the event
 * bus while the screen is shown come from {@link ZenveriaKotlinActivity}, the base of the Kotlin screens; they are
 * injected here already when the screen is constructed, since field initializers of the screens use them.
 * This class adds the audio player bar (media controller),
 * playing of episodes (audio here, video handed over to the video players), downloads and erasing,
 * the banner of the content source, the options menu entry for the settings, the managed dialogs and
 * the bus and broadcast hooks the screens override.
 */
public abstract class ZenveriaActivity extends ZenveriaKotlinActivity implements View.OnClickListener, PlaybackActionListener,
        ContextAuthDialog.Listener {

    private static final Logger L = Logger.getLogger(ZenveriaActivity.class);

    /** Options menu id of the settings entry; the screens add it themselves where they offer it. */
    protected static final int MENU_SETTINGS = 6;

    /** Message of {@link #handler}: refresh the options menu. */
    protected static final int MSG_INVALIDATE_MENU = 7;

    /** Managed dialog: the action is not available offline. */
    protected static final int DIALOG_NOT_AVAILABLE_OFFLINE = 2;
    /** Managed dialog: busy, please wait. */
    protected static final int DIALOG_BUSY = 10;
    /** Managed dialog: an audio episode is being loaded into the player. */
    protected static final int DIALOG_LOADING_EPISODE = 11;
    /** Managed dialog: resume an audio episode from its bookmark? */
    protected static final int DIALOG_RESUME = 12;

    private static final String EXTRA_REFERRER = "referrer";
    private static final String STATE_PENDING_EPISODE = "zenveria:pendingEpisode";

    /** Lets a screen or fragment consume the back key before the activity does. */
    public interface OnBackPressedInterceptor {
        /**
         * @return true if the back press was consumed
         */
        boolean onBackPressed();
    }

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE_MENU) {
                if (!isFinished()) {
                    supportInvalidateOptionsMenu();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    protected int screenWidth;
    protected int screenHeight;

    /** Banner request of the screen, built by {@link #createBannerCallObject}. */
    protected DrawableManager.SetBannerCall callObject;

    protected OnBackPressedInterceptor onBackPressedInterceptor;

    /** Screensaver shown on a second (presentation) display while this screen has nothing to present. */
    protected Intent screensaverService;

    private AsyncTask<Void, Void, DrawableManager.BannerResult> bannerLoadingTask;
    private MediaController mediaController;
    private Episode pendingEpisode;
    private boolean receiversRegistered;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String slug = intent.getStringExtra("slug");
            if (Zenveria.BROADCAST_ONPLAYER_STARTED.equals(action)) {
                onPlayerStarted(getPlayingContentSourceSlug(intent), slug);
            } else if (Zenveria.BROADCAST_ONPLAYER_STOPPED.equals(action)
                    || Zenveria.BROADCAST_ONPLAYER_ERROR.equals(action)) {
                onPlayerStopped(getPlayingContentSourceSlug(intent));
            } else if (Zenveria.BROADCAST_PRELOAD_STARTED.equals(action)) {
                onPreloadStarted(intent.getStringExtra("contentsource"), slug, intent.getStringExtra("user"));
            } else if (Zenveria.BROADCAST_PRELOAD_STOPPED.equals(action)) {
                onPreloadStopped(intent.getStringExtra("contentsource"), slug, intent.getStringExtra("user"));
            } else if (Zenveria.BROADCAST_SHOW_INFORMATION_FOR_EPISODE.equals(action)) {
                onShowInfoForEpisode();
            } else if (Zenveria.BROADCAST_DO_CHANNEL_SYNC_ENDING.equals(action)) {
                onDoFullUpdateSaved();
            }
        }
    };

    public ZenveriaActivity() {
        // the managers are needed by field initializers of the screens, so inject before they run
        Zenveria.getComponent().inject(this);
    }

    /**
     * Starts the channel browser at the root channel of the content source for the given user.
     */
    public static void startChannelActivity(final Context context, final String contentSourceSlug,
                                            final String accountName, final String displayName) {
        final Intent intent = IntentHelper.createRunChannelActivityIntent(context, contentSourceSlug, "__root__",
                new UserName(accountName, displayName), false);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected void startChannelActivity(final String contentSourceSlug, final UserName userName) {
        startChannelActivity(this, contentSourceSlug, userName.accountName, userName.displayName);
    }

    /**
     * @return the user whose content this screen shows, or null if it shows no user's content
     */
    protected abstract User getActiveUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        screensaverService = new Intent(this, ScreensaverPresentationService.class);

        if (savedInstanceState != null) {
            pendingEpisode = savedInstanceState.getParcelable(STATE_PENDING_EPISODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();

        if (hasPresentationDisplay()) {
            startService(screensaverService);
        }

        checkOfflineExpiration();
        checkAuthentication();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingEpisode != null) {
            outState.putParcelable(STATE_PENDING_EPISODE, pendingEpisode);
        }
    }

    @Override
    protected void onDestroy() {
        if (bannerLoadingTask != null) {
            bannerLoadingTask.cancel(true);
            bannerLoadingTask = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedInterceptor != null && onBackPressedInterceptor.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void setOnBackPressedInterceptor(OnBackPressedInterceptor interceptor) {
        this.onBackPressedInterceptor = interceptor;
    }

    /**
     * @return true once the screen is finishing or destroyed, so no more UI work should be done
     */
    public boolean isFinished() {
        return isFinishing() || (Build.VERSION.SDK_INT >= 17 && isDestroyed());
    }

    /**
     * @return the referrer the screen was opened with (for the playback actions posted to the server)
     */
    public Referrer getIntentReferrer() {
        final Intent intent = getIntent();
        return intent == null ? null : Referrer.decodeFromString(intent.getStringExtra(EXTRA_REFERRER));
    }

    // ---------------------------------------------------------------- options menu

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // the screens rebuild their items on every preparation
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the settings; in restricted mode only the settings that do not need a signed-in user are shown.
     */
    protected void openSettings() {
        startActivity(PreferencesActivity.createIntent(this, forceRestrictedSettingsMode()));
    }

    /**
     * @return true if the screen is shown while no user is signed in, so the settings must be restricted
     */
    protected boolean forceRestrictedSettingsMode() {
        return false;
    }

    // ---------------------------------------------------------------- managed dialogs

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NOT_AVAILABLE_OFFLINE:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.not_available_offline)
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            case DIALOG_BUSY: {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.loading));
                return dialog;
            }
            case DIALOG_LOADING_EPISODE:
                return new LoadingDialog(this);
            case DIALOG_RESUME:
                return new ResumeDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_LOADING_EPISODE:
                ((LoadingDialog) dialog).setEpisode(pendingEpisode);
                break;
            case DIALOG_RESUME:
                if (pendingEpisode != null) {
                    ((ResumeDialog) dialog).setEpisode(pendingEpisode);
                }
                break;
        }
    }

    /**
     * Shows a managed dialog unless the screen is going away (a dialog on a finished window crashes).
     */
    protected void showDialogSafe(final int id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialogSafe(id);
                }
            });
            return;
        }
        if (isFinished()) {
            return;
        }
        try {
            showDialog(id);
        } catch (WindowManager.BadTokenException e) {
            L.w("Can't show dialog " + id, e);
        }
    }

    /**
     * Dismisses a managed dialog if it is shown.
     */
    protected void _dismissDialog(int id) {
        try {
            dismissDialog(id);
        } catch (IllegalArgumentException e) {
            // was not shown
        }
    }

    /**
     * Dismisses the managed dialogs of the screen (before its state is saved or it is paused).
     */
    protected void dismissDialogs() {
        _dismissDialog(DIALOG_NOT_AVAILABLE_OFFLINE);
        _dismissDialog(DIALOG_BUSY);
        _dismissDialog(DIALOG_LOADING_EPISODE);
        _dismissDialog(DIALOG_RESUME);
    }

    @Override
    public void onClick(View v) {
        // the views of the screens are handled by the screens; nothing is shared here
    }

    // ---------------------------------------------------------------- user change

    /**
     * Result code the screen sets when the user changed while it was shown.
     *
     * @param slug the slug the screen was opened for
     */
    protected int getOnUserChangedResultAction(String slug) {
        return RESULT_OK;
    }

    /**
     * Sets the result of the screen after a user was signed in, so that the opener shows that user.
     */
    protected void setUserChangedResult(String accountName, String displayName, Bundle extras) {
        final String slug = extras != null ? extras.getString("slug") : null;
        final Intent data = new Intent()
                .putExtra("activeusername", accountName)
                .putExtra("activeuserdisplayname", displayName);
        if (extras != null) {
            data.putExtra("contentsource", extras.getString("contentsource"));
            data.putExtra("slug", slug);
        }
        setResult(getOnUserChangedResultAction(slug), data);
    }

    /**
     * Signs the active user out: unbinds the user from the content source (or every bound user when the source
     * itself is signed out of) and routes to the sign-in of the default content source.
     */
    protected void logoutActiveUser() {
        if (app.isOffline()) {
            showDialogSafe(DIALOG_NOT_AVAILABLE_OFFLINE);
            return;
        }
        showDialogSafe(DIALOG_BUSY);
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                final ContentSource contentSource = contentSourceManager.getDefaultContentSource();
                final ContextId contextId = settingsManager.getLastActiveContextId();
                if (contentSource != null) {
                    final String userName = contextId != null ? contextId.getUserId()
                            : contentSource.suggestActiveUserName().accountName;
                    final User user = userName != null ? contentSource.getUserByName(userName) : null;
                    if (user != null && contentSource.canLogoutUser(userName)) {
                        contentSource.unlinkBoundUser(user);
                    } else if (contentSource.canLogoutSource()) {
                        for (User boundUser : new ArrayList<>(contentSource.getBoundUsers())) {
                            contentSource.unlinkBoundUser(boundUser);
                        }
                    }
                    contentSource.fillBoundUsers();
                }
                settingsManager.setActiveContextId(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _dismissDialog(DIALOG_BUSY);
                    }
                });
                app.onAccountChanged(ZenveriaActivity.this);
            }
        }, 0);
    }

    // ---------------------------------------------------------------- banner

    /**
     * Builds the banner request of a content source for the given width and orientation.
     */
    protected DrawableManager.SetBannerCall createBannerCallObject(String contentSourceSlug, int width,
                                                                   boolean isPortrait, String userName) {
        return new DrawableManager.SetBannerCall(contentSourceSlug, width, isPortrait, userName);
    }

    /**
     * Keeps the banner loading task so that it is cancelled when the screen goes away.
     */
    protected void setBannerLoadingTask(AsyncTask<Void, Void, DrawableManager.BannerResult> task) {
        if (bannerLoadingTask != null && bannerLoadingTask != task) {
            bannerLoadingTask.cancel(true);
        }
        bannerLoadingTask = task;
    }

    // ---------------------------------------------------------------- media controller

    /**
     * Connects the player bar of the layout (if it has one) to the player and shows it while an episode is loaded.
     */
    protected void setupMediaController() {
        final View view = findViewById(R.id.media_controller);
        if (!(view instanceof MediaController)) {
            return;
        }
        mediaController = (MediaController) view;
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        if (playerManager == null || !playerManager.isEpisodeLoaded() || !playerManager.isPlayerInitialized()) {
            mediaController.setVisibility(View.GONE);
            return;
        }
        mediaController.setMediaPlayer(playerManager.new ZenveriaMediaPlayerControl());
        mediaController.setPrevNextListeners(new ZenveriaNextListener(this), new ZenveriaPrevListener(this));
        mediaController.setVisibility(View.VISIBLE);
        mediaController.show();
    }

    /**
     * Hides the player bar.
     */
    public void hideMediaControls() {
        if (mediaController == null) {
            final View view = findViewById(R.id.media_controller);
            if (view instanceof MediaController) {
                mediaController = (MediaController) view;
            }
        }
        if (mediaController != null) {
            mediaController.hide();
            mediaController.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- playing

    /**
     * Plays the selected episode; the base screen has no selection and resumes the episode loaded in the player.
     */
    @Override
    public void playSelected() {
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        if (playerManager != null && playerManager.isEpisodeLoaded() && !playerManager.isPlayerPlaying()) {
            playerManager.resume();
        }
    }

    /**
     * Plays an episode; when an audio episode has a bookmark the user is asked whether to resume from it
     * (the video players ask that themselves).
     */
    @Override
    public void play(final Episode episode) {
        if (episode == null) {
            return;
        }
        if (!episode.isAudio()) {
            play(episode, false, false);
            return;
        }
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                final MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(episode);
                if (mediaEntry == null) {
                    return 0L;
                }
                final long duration = mediaEntry.getDuration();
                final long bookmark = mediaEntry.getBookmark();
                // a bookmark at the very end means the episode was played through
                return duration > 0 && bookmark >= duration - 1000 ? 0L : bookmark;
            }

            @Override
            protected void onPostExecute(Long bookmark) {
                if (isFinished()) {
                    return;
                }
                if (bookmark != null && bookmark > 0) {
                    pendingEpisode = episode;
                    showDialogSafe(DIALOG_RESUME);
                } else {
                    play(episode, false, false);
                }
            }
        }.execute();
    }

    /**
     * Plays an episode from the given position.
     */
    @Override
    public void play(final Episode episode, final long progress) {
        if (episode == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final MediaEntry mediaEntry = mediaManager.getEpisodeMediaEntry(episode, true);
                if (mediaEntry != null) {
                    mediaEntry.setBookmark(progress);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (!isFinished()) {
                    play(episode, progress <= 0, false);
                }
            }
        }.execute();
    }

    /**
     * Plays an episode in the player; a video is handed over to the video player by {@link #startVideo}.
     *
     * @param fromBeginning ignore the bookmark and start at the beginning
     * @param pause         load the episode without starting playback
     */
    public void play(final Episode episode, final boolean fromBeginning, final boolean pause) {
        if (episode == null) {
            return;
        }
        pendingEpisode = episode;
        if (episode.isAudio() && !pause) {
            showDialogSafe(DIALOG_LOADING_EPISODE);
        }
        final Referrer referrer = getIntentReferrer();
        Zenveria.getUiTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                final PlayerManagerService playerManager = Zenveria.getPlayerManager();
                playerManager.setReferrer(referrer);
                if (fromBeginning && !pause) {
                    playerManager.playFromBeginning(episode, ZenveriaActivity.this);
                } else {
                    playerManager.play(episode, false, pause, fromBeginning, false, ZenveriaActivity.this);
                }
            }
        }, 0);
    }

    /**
     * Opens the video player for a video episode, the one chosen in the settings.
     *
     * @param pause         open the video paused
     * @param fromBeginning ignore the bookmark
     * @param isAutoPlay    the video was started without the user asking (e.g. the next one); it must play
     */
    public void startVideo(final Episode episode, final boolean pause, final boolean fromBeginning, final boolean isAutoPlay) {
        if (episode == null) {
            return;
        }
        final boolean pauseAfterInit = pause && !isAutoPlay;
        final PlayerMode playerMode = settingsManager.getPlayerMode();
        final Intent intent;
        if (playerMode != PlayerMode.MEDIA_PLAYER) {
            final boolean useSurface = mediaUtils.isVideoOfType(episode, ContainerType.MPD)
                    || playerMode == PlayerMode.EXO_PLAYER_SURFACE;
            intent = PlayerActivity.createIntent(this, episode, pauseAfterInit, useSurface, fromBeginning, !fromBeginning);
        } else {
            intent = VideoActivity.createIntent(this, episode, pauseAfterInit);
        }
        final Referrer referrer = getIntentReferrer();
        if (referrer != null) {
            intent.putExtra(EXTRA_REFERRER, referrer.encodeToString());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                _dismissDialog(DIALOG_LOADING_EPISODE);
                if (!isFinished()) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void playbackFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideMediaControls();
                supportInvalidateOptionsMenu();
            }
        });
    }

    // ---------------------------------------------------------------- downloads

    /**
     * Starts the download of an item unless the device is offline; runs {@code onStarted} on the UI thread after.
     *
     * @param popupDownloadOptions ask the user before downloads over the cellular network etc.
     */
    protected void startDownloadIfPossible(final AbstractDocumentEpisode item, final boolean popupDownloadOptions,
                                           final Runnable onStarted) {
        if (item == null) {
            return;
        }
        if (app.isOffline()) {
            showDialogSafe(DIALOG_NOT_AVAILABLE_OFFLINE);
            return;
        }
        if (!mediaManager.canStartDownload(item) && !mediaManager.canRestartDownload(item)) {
            return;
        }
        mediaManager.startDownload(this, item, popupDownloadOptions, null);
        if (onStarted != null) {
            handler.post(onStarted);
        }
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
    }

    /**
     * Erases the downloaded file of an entry (and takes it out of the downloads).
     */
    protected void eraseFile(final MediaEntry mediaEntry) {
        if (mediaEntry == null) {
            return;
        }
        Zenveria.executeAsync(new Runnable() {
            @Override
            public void run() {
                mediaEntry.removeFromDownloaderAndErase();
                app.postEvent(new PostActionEvent(PostActionEvent.Action.ERASED,
                        new android.util.Pair<>("response", "user")));
                handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
            }
        });
    }

    // ---------------------------------------------------------------- hooks

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
    }

    @Subscribe
    public void onStatusEvent(StatusEvent event) {
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
        if (!event.isOnline()) {
            checkOfflineExpiration();
        }
    }

    /**
     * An episode started playing in the player.
     */
    public void onPlayerStarted(String contentSlug, String slug) {
        _dismissDialog(DIALOG_LOADING_EPISODE);
        setupMediaController();
        supportInvalidateOptionsMenu();
    }

    /**
     * The player stopped.
     */
    public void onPlayerStopped(String contentSlug) {
        _dismissDialog(DIALOG_LOADING_EPISODE);
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        if (playerManager == null || !playerManager.isEpisodeLoaded()) {
            hideMediaControls();
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * The automatic download of an item started.
     */
    protected void onPreloadStarted(String contentSlug, String slug, String userName) {
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
    }

    /**
     * The automatic download of an item stopped.
     */
    protected void onPreloadStopped(String contentSlug, String slug, String userName) {
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
    }

    /**
     * A full update of the channels was saved.
     */
    protected void onDoFullUpdateSaved() {
        handler.sendEmptyMessage(MSG_INVALIDATE_MENU);
    }

    /**
     * The player bar asked for the information of the playing episode.
     */
    protected void onShowInfoForEpisode() {
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        final Episode episode = playerManager == null ? null : playerManager.getLoadedEpisode();
        if (episode != null) {
            startActivity(IntentHelper.createIntent(this, EpisodeShowActivity.class, episode.contentSourceSlug,
                    episode.slug, episode.getUser(), null));
        }
    }

    // ---------------------------------------------------------------- internals

    private String getPlayingContentSourceSlug(Intent intent) {
        final String contentSlug = intent.getStringExtra("contentsource");
        if (contentSlug != null) {
            return contentSlug;
        }
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        final Episode episode = playerManager == null ? null : playerManager.getLoadedEpisode();
        return episode == null ? null : episode.contentSourceSlug;
    }

    private void registerReceivers() {
        if (receiversRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Zenveria.BROADCAST_ONPLAYER_STARTED);
        filter.addAction(Zenveria.BROADCAST_ONPLAYER_STOPPED);
        filter.addAction(Zenveria.BROADCAST_ONPLAYER_ERROR);
        filter.addAction(Zenveria.BROADCAST_PRELOAD_STARTED);
        filter.addAction(Zenveria.BROADCAST_PRELOAD_STOPPED);
        filter.addAction(Zenveria.BROADCAST_SHOW_INFORMATION_FOR_EPISODE);
        filter.addAction(Zenveria.BROADCAST_DO_CHANNEL_SYNC_ENDING);
        registerReceiver(playerReceiver, filter);
        receiversRegistered = true;
    }

    private void unregisterReceivers() {
        if (receiversRegistered) {
            unregisterReceiver(playerReceiver);
            receiversRegistered = false;
        }
    }

    private boolean hasPresentationDisplay() {
        if (Build.VERSION.SDK_INT < 17) {
            return false;
        }
        final DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        return displayManager != null
                && displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    /**
     * Asks for the PIN of the active user when the user must authenticate with one first, or for a new PIN when the
     * user has none set yet. Cancelling leaves the screen.
     */
    private void checkAuthentication() {
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                final User user;
                try {
                    user = getActiveUser();
                } catch (RuntimeException e) {
                    L.w("Can't get the active user", e);
                    return null;
                }
                return user != null && user.getAuthenticationModel() == User.AuthenticationModel.PIN
                        && user.requiresAuthentication()
                        && (!user.isAuthenticated() || user.getPinSetStatus() == User.PinSetStatus.FALSE) ? user : null;
            }

            @Override
            protected void onPostExecute(User user) {
                if (user != null && !isFinished() && !getSupportFragmentManager().isStateSaved()) {
                    if (user.getPinSetStatus() == User.PinSetStatus.FALSE) {
                        PinSetAuthDialog.show(user.getContextId(), getSupportFragmentManager());
                    } else {
                        ContextAuthDialog.show(user.getContextId(), getSupportFragmentManager());
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onContextAuthSuccess(ContextAuthDialog dialog) {
    }

    @Override
    public void onContextAuthCancel(ContextAuthDialog dialog) {
        finish();
    }

    /**
     * Shows the offline-expiration dialog when the user has been offline longer than the content source allows.
     */
    private void checkOfflineExpiration() {
        if (!app.isOffline()) {
            return;
        }
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                try {
                    return getActiveUser();
                } catch (RuntimeException e) {
                    L.w("Can't get the active user", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(User user) {
                if (!isFinished() && !getSupportFragmentManager().isStateSaved()) {
                    app.showOfflineExpiredIfNecessary(user, getSupportFragmentManager());
                }
            }
        }.execute();
    }
}
