package com.zenveria.android.video.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The video view of the MediaPlayer video screen: tells a {@link VideoViewListener} when the user starts, pauses
 * and seeks (for the playback reports), and can wait a little before opening a video that follows another.
 */
public class CustomVideoView extends VideoView2 {

    /**
     * Told of the user's playback actions.
     */
    public interface VideoViewListener {
        void onPause(CustomVideoView vv);

        void onSeek(CustomVideoView vv, int oldPosMS, int newPosMS);

        void onStart(CustomVideoView vv);

        void onSeekFinished();
    }

    /** How long opening waits when a video follows another at once, so the previous decoder is freed first. */
    private static final long NEXT_VIDEO_OPEN_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedOpen = this::openVideoNow;

    private VideoViewListener videoViewListener;
    private boolean nextVideoCompatibility;

    public CustomVideoView(final Context context) {
        super(context);
        init();
    }

    public CustomVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnSeekCompleteListener(mp -> {
            if (videoViewListener != null) {
                videoViewListener.onSeekFinished();
            }
        });
    }

    public void setVideoViewListener(final VideoViewListener listener) {
        videoViewListener = listener;
    }

    /**
     * Whether this video follows another one played just before: then it is opened after a short delay.
     */
    public void setNextVideoCompatibility(final boolean nextVideoCompatibility) {
        this.nextVideoCompatibility = nextVideoCompatibility;
    }

    @Override
    protected void openVideo() {
        handler.removeCallbacks(delayedOpen);
        if (nextVideoCompatibility) {
            handler.postDelayed(delayedOpen, NEXT_VIDEO_OPEN_DELAY_MS);
        } else {
            super.openVideo();
        }
    }

    private void openVideoNow() {
        nextVideoCompatibility = false;
        super.openVideo();
    }

    @Override
    public void start() {
        super.start();
        if (videoViewListener != null) {
            videoViewListener.onStart(this);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (videoViewListener != null) {
            videoViewListener.onPause(this);
        }
    }

    @Override
    public void seekTo(final int msec) {
        final int oldPosition = getCurrentPosition();
        super.seekTo(msec);
        if (videoViewListener != null) {
            videoViewListener.onSeek(this, oldPosition, msec);
        }
    }

    /**
     * Stops the playback of the given video: the one set by path, or (for null) whichever is playing.
     */
    public void stopPlayback(final String url) {
        final Uri uri = getVideoUri();
        if (url == null || uri == null || TextUtils.equals(url, uri.toString())) {
            handler.removeCallbacks(delayedOpen);
            stopPlayback();
        }
    }
}
