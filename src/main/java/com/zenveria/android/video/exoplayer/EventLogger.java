/*
 * Turns player callbacks into debug and warning log lines, stamped with the seconds since
 * startSession. startSession records an elapsed-realtime start, and every later stamp subtracts it
 * from the current time. endSession and the callbacks only read that start. States are reduced to
 * one letter, and the video size line carries no time.
 */
package com.zenveria.android.video.exoplayer;

import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.zenveria.android.logger.Logger;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Logs what a {@link VideoPlayer} does during a session: state changes, video size, licence keys and errors,
 * each with the time since the session started.
 */
public class EventLogger implements VideoPlayer.Listener, VideoPlayer.InfoListener, VideoPlayer.InternalErrorListener {

    private static final Logger L = Logger.getLogger(EventLogger.class);

    /**
     * A single static formatter that always prints two decimals with US separators, so 1234.5
     * seconds prints as "1,234.50".
     */
    private static final NumberFormat TIME_FORMAT;

    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }

    /**
     * Stays zero until startSession is called, so messages before that show time since device
     * boot.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        // The start line logs a literal 0 rather than computing it.
        L.d("start [0]");
    }

    public void endSession() {
        L.d("end [%s]", getSessionTimeString());
    }

    // VideoPlayer.Listener

    @Override
    public void onStateChanged(final boolean playWhenReady, final int state) {
        L.d("state [%s, %b, %s]", getSessionTimeString(), playWhenReady, getStateString(state));
    }

    @Override
    public void onError(final Exception e) {
        // Errors are logged at warning level with the exception attached.
        L.w("playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(final int width, final int height, final int unappliedRotationDegrees,
                                   final float pixelWidthHeightRatio) {
        L.d("videoSizeChanged [%d, %d, %d, %s]", width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    // VideoPlayer.InfoListener

    @Override
    public void onDrmKeysLoaded() {
        L.d("drmKeysLoaded [%s]", getSessionTimeString());
    }

    // VideoPlayer.InternalErrorListener

    @Override
    public void onRendererInitializationError(final Exception e) {
        L.w("rendererInitError [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onDrmSessionManagerError(final Exception e) {
        L.w("drmSessionManagerError [" + getSessionTimeString() + "]", e);
    }

    /**
     * One letter for each ExoPlayer state keeps each line short; any other value prints "?".
     */
    private String getStateString(final int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }

    private String getSessionTimeString() {
        // Milliseconds divided by 1000f give seconds; for example, 2537 ms becomes about 2.537 and
        // prints as "2.54".
        return TIME_FORMAT.format((SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
