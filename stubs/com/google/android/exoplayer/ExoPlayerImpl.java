/*
 * Part of the stand-in for ExoPlayer r1.x (com.google.android.exoplayer): the player ExoPlayer.Factory
 * makes. It keeps the state and a clock for the position; nothing is decoded. The renderers' media is
 * opened on a thread of its own; listeners and messages are served on the thread that made the player
 * (the main thread if that thread has no Looper).
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMediaCheck = this::checkEnded;

    private TrackRenderer[] renderers;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    /** Bumped by prepare, stop and release, so that a preparation that finishes late is dropped. */
    private int generation;
    private long durationMs = UNKNOWN_TIME;
    /** Position at clockStartMs; the position advances from there while playing. */
    private long basePositionMs;
    private long clockStartMs;

    ExoPlayerImpl(final int rendererCount) {
        this.rendererCount = rendererCount;
        final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
    }

    @Override
    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized void prepare(final TrackRenderer... renderers) {
        if (released) {
            throw new IllegalStateException("Player released");
        }
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("Expected " + rendererCount + " renderers, got " + renderers.length);
        }
        this.renderers = renderers.clone();
        final int preparation = ++generation;
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        final TrackRenderer[] toPrepare = this.renderers;
        // Each prepare call starts a new thread that only opens the media to learn each track's
        // duration. Nothing is decoded, unlike in ExoPlayer, which renders the media on its
        // playback thread.
        final Thread thread = new Thread(() -> {
            try {
                for (final TrackRenderer renderer : toPrepare) {
                    renderer.prepare();
                }
                eventHandler.post(() -> onRenderersPrepared(preparation));
            } catch (final ExoPlaybackException e) {
                eventHandler.post(() -> onPrepareFailed(preparation, e));
            } catch (final RuntimeException e) {
                eventHandler.post(() -> onPrepareFailed(preparation, new ExoPlaybackException(e)));
            }
        }, "ExoPlayerStandIn:Prepare");
        thread.start();
    }

    private synchronized void onRenderersPrepared(final int preparation) {
        if (released || preparation != generation) {
            return;
        }
        long longestUs = TrackRenderer.UNKNOWN_TIME_US;
        for (final TrackRenderer renderer : renderers) {
            longestUs = Math.max(longestUs, renderer.getDurationUs());
        }
        durationMs = longestUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : longestUs / 1000;
        if (durationMs != UNKNOWN_TIME && basePositionMs > durationMs) {
            basePositionMs = durationMs;
        }
        // Goes straight from buffering to ready as soon as the durations are known. In ExoPlayer,
        // ready waits until enough media has been loaded.
        setState(STATE_BUFFERING);
        setState(STATE_READY);
        scheduleEndCheck();
    }

    private void onPrepareFailed(final int preparation, final ExoPlaybackException error) {
        synchronized (this) {
            if (released || preparation != generation) {
                return;
            }
            setState(STATE_IDLE);
        }
        for (final Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public synchronized void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = currentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        final int state = playbackState;
        eventHandler.post(() -> {
            for (final Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            for (final Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
        scheduleEndCheck();
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlayWhenReadyCommitted() {
        // Play-when-ready takes effect at once: there is no playback thread to hand it to.
        return true;
    }

    @Override
    public synchronized void seekTo(final long positionMs) {
        long position = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME) {
            position = Math.min(position, durationMs);
        }
        basePositionMs = position;
        clockStartMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && (durationMs == UNKNOWN_TIME || position < durationMs)) {
            setState(STATE_READY);
        }
        scheduleEndCheck();
    }

    @Override
    public synchronized void stop() {
        generation++;
        basePositionMs = currentPosition();
        eventHandler.removeCallbacks(endOfMediaCheck);
        setState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        generation++;
        basePositionMs = currentPosition();
        released = true;
        eventHandler.removeCallbacks(endOfMediaCheck);
        playbackState = STATE_IDLE;
        renderers = null;
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        // Delivered later on the event thread here, whereas ExoPlayer handles messages on its
        // playback thread.
        eventHandler.post(() -> deliver(target, messageType, message));
    }

    @Override
    public void blockingSendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        // Runs at once on the caller's thread here, whereas ExoPlayer passes the message to its
        // playback thread and blocks until it is handled.
        deliver(target, messageType, message);
    }

    private void deliver(final ExoPlayerComponent target, final int messageType, final Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (final ExoPlaybackException e) {
            synchronized (this) {
                setState(STATE_IDLE);
            }
            for (final Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    @Override
    public synchronized long getBufferedPosition() {
        // Nothing is buffered ahead: the media is taken as there in whole once it has been opened.
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            return durationMs == UNKNOWN_TIME ? currentPosition() : durationMs;
        }
        return UNKNOWN_TIME;
    }

    @Override
    public synchronized int getBufferedPercentage() {
        final long buffered = getBufferedPosition();
        if (buffered == UNKNOWN_TIME || durationMs == UNKNOWN_TIME || durationMs == 0) {
            return 0;
        }
        return (int) Math.min(100, buffered * 100 / durationMs);
    }

    private boolean isAdvancing() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /**
     * The position comes from the wall clock, not from rendered media as in ExoPlayer. For
     * example, a base of 1000 ms plus 500 ms of playing time gives 1500, capped at the duration.
     */
    private long currentPosition() {
        long position = basePositionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        if (durationMs != UNKNOWN_TIME) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /** Posts the check for the end of the media at the time playback will reach it. */
    private void scheduleEndCheck() {
        eventHandler.removeCallbacks(endOfMediaCheck);
        if (isAdvancing() && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endOfMediaCheck, Math.max(0, durationMs - currentPosition()));
        }
    }

    private synchronized void checkEnded() {
        if (!isAdvancing() || durationMs == UNKNOWN_TIME) {
            return;
        }
        if (currentPosition() >= durationMs) {
            basePositionMs = durationMs;
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    /** Sets the state; listeners are told on the event thread. Called with the lock held. */
    private void setState(final int state) {
        if (playbackState == state) {
            return;
        }
        if (playbackState == STATE_READY && isAdvancing()) {
            basePositionMs = currentPosition();
        }
        playbackState = state;
        clockStartMs = SystemClock.elapsedRealtime();
        final boolean whenReady = playWhenReady;
        eventHandler.post(() -> {
            for (final Listener listener : listeners) {
                listener.onPlayerStateChanged(whenReady, state);
            }
        });
    }
}
