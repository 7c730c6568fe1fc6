/*
 * Stand-in for com.google.android.exoplayer.MediaCodecTrackRenderer of ExoPlayer r1.x: a renderer of the
 * first track of one kind (video/..., audio/...) in the media at a Uri. On prepare it opens the media with
 * android.media.MediaExtractor, takes the track's format (duration, size) and checks that the device has a
 * decoder for it (MediaCodecList), failing with a DecoderInitializationException otherwise. It decodes nothing.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** No decoder on the device could be set up for the track's format. */
    public static class DecoderInitializationException extends Exception {

        /** The MIME type of the track that has no decoder. */
        public final String mimeType;

        public DecoderInitializationException(final MediaFormat format) {
            super("Decoder init failed: " + format);
            this.mimeType = format.getString(MediaFormat.KEY_MIME);
        }
    }

    private final Context context;
    private final Uri uri;
    private final String userAgent;

    /**
     * @param userAgent sent as User-Agent when the media is fetched over HTTP; may be null
     */
    protected MediaCodecTrackRenderer(final Context context, final Uri uri, final String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.userAgent = userAgent;
    }

    /** The kind of track this renderer renders, as a MIME type prefix ("video/", "audio/"). */
    protected abstract String getMimeTypePrefix();

    /** Called on the preparing thread with the format of the rendered track. */
    protected void onTrackFormat(final MediaFormat format) {
    }

    @Override
    protected long doPrepare() throws ExoPlaybackException {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            final Map<String, String> headers = new HashMap<>();
            if (userAgent != null) {
                headers.put("User-Agent", userAgent);
            }
            extractor.setDataSource(context, uri, headers);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                final MediaFormat format = extractor.getTrackFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith(getMimeTypePrefix())) {
                    continue;
                }
                // Only a decoder's presence is checked and no MediaCodec is made, unlike
                // ExoPlayer, whose renderer also throws this when the codec fails to be created or
                // configured.
                if (new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) == null) {
                    throw new ExoPlaybackException(new DecoderInitializationException(format));
                }
                onTrackFormat(format);
                return format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) : UNKNOWN_TIME_US;
            }
            // The media has no track of this kind: nothing to render.
            return UNKNOWN_TIME_US;
        } catch (final IOException | RuntimeException e) {
            throw new ExoPlaybackException(e);
        } finally {
            extractor.release();
        }
    }
}
