/*
 * Stand-in for com.google.android.exoplayer.MediaCodecAudioTrackRenderer of ExoPlayer r1.x: the audio
 * track. It opens the track as MediaCodecTrackRenderer says and keeps the volume it is sent
 * (MSG_SET_VOLUME); it plays no sound.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Message type: the volume, a Float from 0 (silent) to 1. */
    public static final int MSG_SET_VOLUME = 1;

    /** The volume last sent, from 0 to 1; nothing is played at it. */
    private volatile float volume = 1f;

    public MediaCodecAudioTrackRenderer(final Context context, final Uri uri, final String userAgent) {
        super(context, uri, userAgent);
    }

    @Override
    protected String getMimeTypePrefix() {
        return "audio/";
    }

    @Override
    public void handleMessage(final int messageType, final Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
