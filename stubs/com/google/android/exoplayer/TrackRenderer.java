/*
 * Stand-in for com.google.android.exoplayer.TrackRenderer of ExoPlayer r1.x: one track (video, audio)
 * of the media an ExoPlayer plays. In this stand-in a renderer only opens its media to learn its
 * duration; it renders nothing.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** A time or duration that is not known. */
    public static final long UNKNOWN_TIME_US = -1;

    private long durationUs = UNKNOWN_TIME_US;

    /**
     * Opens the renderer's media, on the player's preparing thread.
     *
     * @return the duration of the track in microseconds, or UNKNOWN_TIME_US
     */
    protected abstract long doPrepare() throws ExoPlaybackException;

    final void prepare() throws ExoPlaybackException {
        durationUs = doPrepare();
    }

    /** Duration of the track in microseconds, or UNKNOWN_TIME_US. */
    protected long getDurationUs() {
        return durationUs;
    }

    @Override
    public void handleMessage(final int messageType, final Object message) throws ExoPlaybackException {
    }
}
