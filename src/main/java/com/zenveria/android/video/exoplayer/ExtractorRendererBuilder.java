package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Renderers for a plain media file (MP4 and the like), local or remote: the video and the audio track of the
 * file at the Uri.
 */
public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(final Context context, final String userAgent, final Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(final VideoPlayer player) {
        final TrackRenderer[] renderers = new TrackRenderer[VideoPlayer.RENDERER_COUNT];
        renderers[VideoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, uri, userAgent,
                player.getMainHandler(), player);
        renderers[VideoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(context, uri, userAgent);
        player.onRenderers(renderers);
    }

    @Override
    public void cancel() {
        // built at once: nothing in progress
    }
}
