/*
 * Stand-in for com.google.android.exoplayer.MediaCodecVideoTrackRenderer of ExoPlayer r1.x: the video
 * track. It takes the surface it is sent (MSG_SET_SURFACE) and reports the video size from the track's
 * format; it draws nothing on the surface.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Told of the video's size, on the event handler's thread. */
    public interface EventListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Message type: the Surface (or null) to render to. */
    public static final int MSG_SET_SURFACE = 1;

    private final Handler eventHandler;
    private final EventListener eventListener;
    private volatile Surface surface;

    public MediaCodecVideoTrackRenderer(final Context context, final Uri uri, final String userAgent,
                                        final Handler eventHandler, final EventListener eventListener) {
        super(context, uri, userAgent);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected String getMimeTypePrefix() {
        return "video/";
    }

    @Override
    protected void onTrackFormat(final MediaFormat format) {
        if (eventHandler == null || eventListener == null
                || !format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) {
            return;
        }
        final int width = format.getInteger(MediaFormat.KEY_WIDTH);
        final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        final int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        eventHandler.post(() -> eventListener.onVideoSizeChanged(width, height, rotation, 1f));
    }

    @Override
    public void handleMessage(final int messageType, final Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
