/*
 * Stand-in for com.google.android.exoplayer.ExoPlaybackException of ExoPlayer r1.x: an error that stops
 * playback, given to ExoPlayer.Listener.onPlayerError.
 */
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(final String message) {
        super(message);
    }

    public ExoPlaybackException(final Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
