/*
 * Stand-in for com.google.android.exoplayer.ExoPlayer of ExoPlayer r1.x (not served by Maven Central).
 * A plain player: it keeps the playback state (prepared, playWhenReady, a position that advances with
 * time up to the media's duration, seeks, release) and tells its listeners of each change, but it
 * decodes and renders nothing. The duration comes from the renderers' media (see MediaCodecTrackRenderer).
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    /** Not prepared. */
    int STATE_IDLE = 1;
    /** Being prepared: the media is being opened. */
    int STATE_PREPARING = 2;
    /** Prepared, but not able to play at once from the current position. */
    int STATE_BUFFERING = 3;
    /** Able to play from the current position (playing if playWhenReady). */
    int STATE_READY = 4;
    /** Played to the end. */
    int STATE_ENDED = 5;

    /** A time or duration that is not known. */
    long UNKNOWN_TIME = -1;

    /** Creates players. */
    final class Factory {

        private Factory() {
        }

        /**
         * A player for the given number of renderers. The buffer sizes are taken for what they are:
         * the stand-in buffers nothing.
         */
        public static ExoPlayer newInstance(final int rendererCount, final int minBufferMs, final int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }

        public static ExoPlayer newInstance(final int rendererCount) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /**
     * Told of changes of the player's state, on the thread that created the player (or the main thread
     * if that thread has no Looper).
     */
    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something messages can be sent to through the player (renderers are). */
    interface ExoPlayerComponent {

        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    /** Opens the renderers' media; the state goes PREPARING, then BUFFERING and READY (or IDLE on an error). */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isPlayWhenReadyCommitted();

    void seekTo(long positionMs);

    void stop();

    void release();

    /** Delivers the message to the component on the player's thread. */
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    /** Delivers the message to the component before returning. */
    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    /** Duration in ms, or UNKNOWN_TIME. */
    long getDuration();

    long getCurrentPosition();

    /** How far the media is buffered in ms, or UNKNOWN_TIME. */
    long getBufferedPosition();

    int getBufferedPercentage();
}
