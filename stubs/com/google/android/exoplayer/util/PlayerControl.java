/*
 * Stand-in for com.google.android.exoplayer.util.PlayerControl of ExoPlayer r1.x: an ExoPlayer seen as
 * the android.widget.MediaController.MediaPlayerControl that media controllers drive.
 */
package com.google.android.exoplayer.util;

import android.widget.MediaController.MediaPlayerControl;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl implements MediaPlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(final ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /** The player has no audio session of its own. */
    @Override
    public int getAudioSessionId() {
        // Returns 0 in this stub; ExoPlayer's PlayerControl throws UnsupportedOperationException
        // here.
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        final long duration = exoPlayer.getDuration();
        final long position = exoPlayer.getCurrentPosition();
        return (int) (duration == ExoPlayer.UNKNOWN_TIME ? position : Math.min(position, duration));
    }

    @Override
    public int getDuration() {
        final long duration = exoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(final int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }
}
