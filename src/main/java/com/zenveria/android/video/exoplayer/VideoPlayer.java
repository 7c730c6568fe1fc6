package com.zenveria.android.video.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video player over {@link ExoPlayer}: a {@link RendererBuilder} makes the renderers for the kind of stream
 * (HLS, DASH, a plain file), the player hands them the surface to draw on and tells its listeners of the state,
 * errors and video size.
 */
public class VideoPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {

    /**
     * Builds the renderers of a player and hands them to {@link VideoPlayer#onRenderers(TrackRenderer[])}, or
     * reports why it could not with {@link VideoPlayer#onRenderersError(Exception)}.
     */
    public interface RendererBuilder {
        /**
         * Starts building; may finish later, on any thread.
         */
        void buildRenderers(VideoPlayer player);

        /**
         * Stops a build in progress and releases what the builder holds.
         */
        void cancel();
    }

    /**
     * Told of the player's state, errors and video size, on the main thread.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Told of what happens inside the player, for logging.
     */
    public interface InfoListener {
        /**
         * The licence keys of a protected stream were loaded.
         */
        void onDrmKeysLoaded();
    }

    /**
     * Told of errors the player recovers from or reports through {@link Listener#onError(Exception)}, for logging.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onDrmSessionManagerError(Exception e);
    }

    public static final int RENDERER_COUNT = 2;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private static final int MIN_BUFFER_MS = 1000;
    private static final int MIN_REBUFFER_MS = 5000;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;

    private Surface surface;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private boolean backgrounded;
    private boolean muted;

    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    public VideoPlayer(final RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mainHandler = new Handler(Looper.getMainLooper());
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, MIN_BUFFER_MS, MIN_REBUFFER_MS);
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(final InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(final InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    // ---- surface ----

    public void setSurface(final Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean hasSurface() {
        return surface != null;
    }

    /**
     * Takes the surface from the video renderer before returning (the surface is about to be destroyed).
     */
    public void blockingClearSurface() {
        surface = null;
        pushSurface(true);
    }

    /**
     * In the background the video is not drawn (the audio goes on); back in the foreground it is drawn again on
     * the surface set.
     */
    public void setBackgrounded(final boolean backgrounded) {
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        pushSurface(false);
    }

    private void pushSurface(final boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        final Surface target = backgrounded ? null : surface;
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    // ---- preparing ----

    /**
     * Builds the renderers and prepares the player with them; builds them anew when called again.
     */
    public void prepare() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        rendererBuilder.cancel();
        videoRenderer = null;
        audioRenderer = null;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder with the renderers, indexed by {@link #TYPE_VIDEO} and {@link #TYPE_AUDIO}.
     */
    void onRenderers(final TrackRenderer[] renderers) {
        if (Looper.myLooper() != mainHandler.getLooper()) {
            mainHandler.post(() -> onRenderers(renderers));
            return;
        }
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILDING) {
            // released or rebuilt meanwhile
            return;
        }
        videoRenderer = renderers[TYPE_VIDEO];
        audioRenderer = renderers[TYPE_AUDIO];
        pushSurface(false);
        if (muted) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
        }
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the renderer builder when the renderers could not be built.
     */
    void onRenderersError(final Exception e) {
        if (Looper.myLooper() != mainHandler.getLooper()) {
            mainHandler.post(() -> onRenderersError(e));
            return;
        }
        if (rendererBuildingState != RENDERER_BUILDING_STATE_BUILDING) {
            return;
        }
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (final Listener listener : listeners) {
            listener.onError(e);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    /**
     * Called by the renderer builder when the licence keys of a protected stream are loaded.
     */
    void onDrmKeysLoaded() {
        if (infoListener != null) {
            mainHandler.post(() -> {
                if (infoListener != null) {
                    infoListener.onDrmKeysLoaded();
                }
            });
        }
    }

    /**
     * Called by the renderer builder when the licence of a protected stream could not be had; the build fails.
     */
    void onDrmSessionManagerError(final Exception e) {
        mainHandler.post(() -> {
            if (internalErrorListener != null) {
                internalErrorListener.onDrmSessionManagerError(e);
            }
        });
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    // ---- playback ----

    public void setPlayWhenReady(final boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void start() {
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Whether the video plays or is about to (buffering) rather than paused, ended or not prepared.
     */
    public boolean isPlaying() {
        final int state = getPlaybackState();
        return player.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    /**
     * Plays without sound.
     */
    public void mute() {
        muted = true;
        if (audioRenderer != null) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
        }
    }

    public void seekTo(final long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        final int playerState = player.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // the player was stopped to be prepared again: still preparing
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    // ---- ExoPlayer.Listener ----

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int state) {
        maybeReportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(final ExoPlaybackException exception) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (final Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    // ---- MediaCodecVideoTrackRenderer.EventListener ----

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
                                   final float pixelWidthHeightRatio) {
        for (final Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private void maybeReportPlayerState() {
        final boolean playWhenReady = player.getPlayWhenReady();
        final int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (final Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }
}
