/*
 * Plays one Uri through a MediaPlayer that is made only once both the Uri and the TextureView's
 * Surface exist: setVideoURI and onSurfaceTextureAvailable each call openVideo, and whichever
 * comes second opens it. currentState follows what the MediaPlayer has reached, and targetState
 * what callers asked for. While preparing, start, pause and seekTo only record the request, and
 * the prepared callback replays the pending seek and start. When the surface is destroyed, the
 * player is released and its position is kept in seekWhenPrepared, so the next surface reopens the
 * video at that point.
 */
package com.zenveria.android.video.mediaplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController.MediaPlayerControl;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.video.exoplayer.VideoController;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * A video view over {@link MediaPlayer}, drawn on a {@link TextureView} (so a frame can be taken with
 * {@link #getBitmap()} and the view can be moved to a presentation display). It keeps the video's aspect ratio,
 * opens the media once its surface is there, and can be driven by a {@link VideoController}.
 */
public class VideoView2 extends TextureView implements MediaPlayerControl {

    private static final Logger L = Logger.getLogger(VideoView2.class);

    /**
     * Told of the size of the video, as the area it takes in the view.
     */
    public interface VideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, Rect videoRect);
    }

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states where
     * the player may be driven. ERROR, IDLE and PREPARING are the states where calls are only
     * recorded or answered with defaults.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Filled in the constructor before any surface exists, so openVideo can read app.getContext()
     * for setDataSource.
     */
    @Inject
    transient IZenveria app;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Position in ms to seek to once prepared, or 0 for none; a real seek to 0 while preparing is
     * therefore the same as no seek.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private int videoWidth;
    private int videoHeight;

    private VideoController mediaController;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private VideoSizeChangedListener onVideoSizeChangedListener;

    public VideoView2(final Context context) {
        this(context, null);
    }

    public VideoView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Injection comes first so that app is set before the surface listener can trigger
        // openVideo.
        Zenveria.getComponent().inject(this);
        setSurfaceTextureListener(surfaceTextureListener);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    // ---- the media ----

    public void setVideoPath(final String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoFile(final File file) {
        setVideoURI(Uri.fromFile(file));
    }

    public void setVideoURI(final Uri uri) {
        this.uri = uri;
        // A new video starts at its beginning, not at a position saved from the previous one.
        seekWhenPrepared = 0;
        // Returns at once if the surface does not exist yet; the video then opens from
        // onSurfaceTextureAvailable.
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * The Uri of the video set, or null.
     */
    protected Uri getVideoUri() {
        return uri;
    }

    /**
     * Stops the playback and releases the player; the video is opened again when a new one is set.
     */
    public void stopPlayback() {
        // stop() throws IllegalStateException in states where stopping is not allowed (for example
        // before preparation ends), so it is logged and the player is still released.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (final IllegalStateException e) {
                L.w(e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Releases the player on a worker thread (releasing may block until the decoders are freed).
     */
    public void releaseMediaPlayerAsync() {
        // The fields are cleared here before the release is handed to Zenveria.executeAsync, so
        // this view never calls into a player that is being released.
        final MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        if (player != null) {
            Zenveria.executeAsync(player::release);
        }
    }

    public void setMediaController(final VideoController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            // Controls stay disabled until the player is prepared; the prepared callback enables
            // them.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(final VideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * Opens the video set when the surface is there; overridden to delay or skip opening.
     */
    protected void openVideo() {
        if (uri == null || surface == null) {
            // opened later, when both are there
            return;
        }
        // Passes false so that a start() asked for before opening survives in targetState and is
        // carried out once the new player is prepared.
        release(false);
        try {
            mediaPlayer = new MediaPlayer();
            // Every callback is set before prepareAsync so that none of them is missed.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // Resets the buffer percentage so that getBufferPercentage does not report the
            // previous video's buffering.
            bufferPercentage = 0;
            mediaPlayer.setDataSource(app.getContext(), uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation finishes asynchronously in preparedListener, which moves the state from
            // PREPARING to PREPARED.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            if (mediaController != null) {
                mediaController.setEnabled(false);
            }
        } catch (final IOException | IllegalArgumentException | IllegalStateException e) {
            L.w("Unable to open video %s", e, uri);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Opening failures go through the same callback as player errors, so the caller's
            // OnErrorListener hears of both; the callback's return value is ignored here.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release(final boolean clearTargetState) {
        if (mediaPlayer != null) {
            // Only acts when a player exists, so with no player the states are left as they are.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    // ---- MediaPlayerControl ----

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so the prepared callback starts playback
        // later; the same applies to pause below.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 while there is nothing to play and 0 for the position; neither asks the
        // player for a value it cannot give.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(final int msec) {
        if (isInPlaybackState()) {
            // A seek done now cancels any pending one. Otherwise msec waits in seekWhenPrepared
            // until preparedListener calls seekTo again.
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Holds the last percent from onBufferingUpdate, reset to 0 on each opening.
        return mediaPlayer != null ? bufferPercentage : 0;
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

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    // ---- layout: keep the video's aspect ratio ----

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Until the video size is known, this measures as an empty content size would, so
        // getDefaultSize gives the size the parent offers.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED width takes the video width; an UNSPECIFIED height follows from the
            // width and the aspect ratio. Example: a 1920x1080 video at width 1000 gives a height
            // of 1000*1080/1920 = 562.
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? videoWidth : widthSpecSize;
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? (int) ((long) width * videoHeight / videoWidth) : heightSpecSize;
            // Compares the aspect ratios by cross-multiplying in long, so that large sizes cannot
            // overflow int. Example: a 1920x1080 video in an exact 1000x1000 spec gives 1920000 >
            // 1080000, so the height shrinks to 562 and the width stays 1000.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // wider than the view: full width, less height
                height = (int) ((long) width * videoHeight / videoWidth);
            } else if ((long) videoWidth * height < (long) width * videoHeight) {
                // taller than the view: full height, less width
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyVideoSize();
    }

    private void notifyVideoSize() {
        if (onVideoSizeChangedListener != null && videoWidth > 0 && videoHeight > 0 && getWidth() > 0) {
            // Sends the view's own bounds after layout; it is sent only once the video and the
            // view both have a size.
            onVideoSizeChangedListener.onVideoSizeChanged(mediaPlayer, new Rect(0, 0, getWidth(), getHeight()));
        }
    }

    // ---- player and surface callbacks ----

    private final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
            // The Surface wraps the TextureView's SurfaceTexture; it is released in
            // onSurfaceTextureDestroyed.
            surface = new Surface(surfaceTexture);
            openVideo();
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
            // Resumes a start that was asked for and is waiting on a prepared player.
            if (mediaPlayer != null && targetState == STATE_PLAYING && currentState == STATE_PREPARED) {
                start();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
            if (mediaController != null) {
                mediaController.hide();
            }
            // keep where we were, the video is opened again on the next surface
            if (isInPlaybackState()) {
                // Saves the position before release so that the reopened video continues from
                // there.
                seekWhenPrepared = mediaPlayer.getCurrentPosition();
            }
            release(false);
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // method returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            // The state is set first so that the seekTo and start calls below find the player in a
            // playback state and act at once instead of deferring again.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                // The caller is told before the pending seek and start run.
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            // The seek runs before start, so playback begins at the saved position.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            // Audio-only media or an unknown size reports 0, which leaves the layout as it is.
            if (videoWidth > 0 && videoHeight > 0) {
                requestLayout();
            }
            if (targetState == STATE_PLAYING) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            } else if (mediaController != null && !isPlaying() && getCurrentPosition() > 0) {
                // paused somewhere in the video: show where
                mediaController.show(0);
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // A size of 0 is ignored, so the last known aspect ratio stays in use.
            if (videoWidth > 0 && videoHeight > 0) {
                requestLayout();
                notifyVideoSize();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            // PLAYBACK_COMPLETED still counts as a playback state, so the controls can call
            // start() again on this player.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.updatePausePlay();
                mediaController.show(0);
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            L.w("Video error %d,%d", what, extra);
            currentState = STATE_ERROR;
            // Both states become ERROR, so start() and seekTo() are only recorded until a new
            // video is opened.
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            // Returns false when no caller handles the error; MediaPlayer then calls the
            // OnCompletionListener as well.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            bufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            // Forwards each completed seek to the caller, who may set a listener at any time, even
            // before a player exists.
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };
}
